/*
 * Copies chosen edges of a found node's screen bounds onto the matching edges of outRect, or fails
 * when no node is found.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public class BoundsRule extends WindowFinder {
    public int flags;
    public NodeFinder finder;


    public BoundsRule(int flags, NodeFinder finder) {
        this.flags = flags;
        this.finder = finder;
    }

    @Override
    public boolean applyBounds(AccessibilityNodeInfo rootInfo, AccessibilityNodeInfo accessibilityNodeInfo, Rect outRect) {
        AccessibilityNodeInfo info = finder.find(rootInfo, accessibilityNodeInfo);
        // Failing here leaves outRect untouched.
        if (info == null) {
            return false;
        }
        Rect tmp = new Rect();
        info.getBoundsInScreen(tmp);
        // Each target edge has two bits, and the lower bit wins if both are set. For example,
        // flags 0x81 set left from the node's left and bottom from its bottom, and leave right and
        // top as they were.
        if ((flags & 0x01) == 0x01) {
            outRect.left = tmp.left;
        } else if ((flags & 0x02) == 0x02) {
            outRect.left = tmp.right;
        }

        if ((flags & 0x04) == 0x04) {
            outRect.right = tmp.left;
        } else if ((flags & 0x08) == 0x08) {
            outRect.right = tmp.right;
        }

        if ((flags & 0x10) == 0x10) {
            outRect.top = tmp.top;
        } else if ((flags & 0x20) == 0x20) {
            outRect.top = tmp.bottom;
        }

        if ((flags & 0x40) == 0x40) {
            outRect.bottom = tmp.top;
        } else if ((flags & 0x80) == 0x80) {
            outRect.bottom = tmp.bottom;
        }
        return true;
    }
}
