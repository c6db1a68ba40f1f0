/*
 * Returns the starting node's parent and ignores the root. BoundsRule treats a null parent as a
 * failed rule.
 */
package com.dordabex.globalwrite.local;

import android.view.accessibility.AccessibilityNodeInfo;

public class ParentFinder extends NodeFinder {
    @Override
    public AccessibilityNodeInfo find(AccessibilityNodeInfo rootInfo, AccessibilityNodeInfo accessibilityNodeInfo)  {
        return accessibilityNodeInfo.getParent();
    }
}
