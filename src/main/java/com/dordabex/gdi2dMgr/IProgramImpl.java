/*
 * Declares an empty public class with no fields or methods.
 */
package com.dordabex.gdi2dMgr;

public class IProgramImpl {}
