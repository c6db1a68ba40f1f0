/*
 * Strategy that picks a node from a root and a starting node; BoundsRule reads the picked node's
 * bounds.
 */
package com.dordabex.globalwrite.local;

import android.view.accessibility.AccessibilityNodeInfo;

public abstract class NodeFinder {
    public abstract AccessibilityNodeInfo find(AccessibilityNodeInfo rootInfo, AccessibilityNodeInfo accessibilityNodeInfo);
}
