/*
 * One step of a page rule: adjusts the writing bounds of a node in outRect, with the window's root
 * node at hand, and answers whether the step applied.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class WindowFinder {
    public abstract boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect);
}
