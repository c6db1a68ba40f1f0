/*
 * Callback that receives a maximum height derived from a style.
 */
package com.dordabex.text;

public interface TextToolListener {
    void onMaxHeightFromStyle(int maxHeight);
}
