/*
 * The overlay that gestures and undo/redo write through; GestureManager casts it to InputInkManager.
 */
package com.dordabex.globalwrite.local;

public interface InputTarget {
    void release();
}
