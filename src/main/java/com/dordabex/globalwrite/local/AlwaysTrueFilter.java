/*
 * Node matcher that accepts every accessibility node, whatever its content.
 */
package com.dordabex.globalwrite.local;

import android.view.accessibility.AccessibilityNodeInfo;

public class AlwaysTrueFilter extends NodeMatcher {
    @Override
    public boolean matches(AccessibilityNodeInfo accessibilityNodeInfo) {
        return true;
    }
}
