/*
 * Abstract test that decides whether an accessibility node meets a selector rule.
 */
package com.dordabex.globalwrite.local;

import android.view.accessibility.AccessibilityNodeInfo;

public abstract class NodeMatcher {
    public abstract boolean matches(AccessibilityNodeInfo node);
}
