/*
 * Empty class that declares no fields or methods.
 */
package com.dordabex.text;

public class TextPlaceholder {

}
