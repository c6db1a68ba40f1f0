/*
 * Composes bounds rules into one rule that succeeds only when every member rule succeeds.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.LinkedList;
import java.util.List;

public class CompositeRule extends WindowFinder {
    public List<WindowFinder> rules = new LinkedList<>();

    @Override
    public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo accessibilityNodeInfo, Rect outRect) {
        // Stops at the first failing rule, but rules run before it may already have written to
        // outRect. An empty list returns true.
        for (WindowFinder rule : rules) {
            if (!rule.applyBounds(root, accessibilityNodeInfo, outRect)) {
                return false;
            }
        }
        return true;
    }
}
