/*
 * Marker interface with no methods; GestureManager casts it to InputInkManager.
 */
package com.dordabex.globalwrite.local;

public interface InputTarget {
}
