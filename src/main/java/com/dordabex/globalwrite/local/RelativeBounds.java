/*
 * Page rule steps that move edges of the bounds outward by a fixed distance in pixels: one edge
 * (ExtendTop/Left/Right/Bottom) or two opposite edges (ExpandVertical/Horizontal). They always
 * apply. GestureUtils.createStrategy picks one by code.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class RelativeBounds extends WindowFinder {
    public final int distance;
    /** Which edges move: each is 1 to move that edge outward by distance, 0 to keep it. */
    public final int top, left, right, bottom;

    public RelativeBounds(float distance, int top, int left, int right, int bottom) {
        this.distance = (int) distance;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
        outRect.top -= top * distance;
        outRect.left -= left * distance;
        outRect.right += right * distance;
        outRect.bottom += bottom * distance;
        return true;
    }

    public static class ExtendTop extends RelativeBounds {
        public ExtendTop(float distance) {
            super(distance, 1, 0, 0, 0);
        }
    }

    public static class ExtendLeft extends RelativeBounds {
        public ExtendLeft(float distance) {
            super(distance, 0, 1, 0, 0);
        }
    }

    public static class ExtendRight extends RelativeBounds {
        public ExtendRight(float distance) {
            super(distance, 0, 0, 1, 0);
        }
    }

    public static class ExtendBottom extends RelativeBounds {
        public ExtendBottom(float distance) {
            super(distance, 0, 0, 0, 1);
        }
    }

    public static class ExpandVertical extends RelativeBounds {
        public ExpandVertical(float distance) {
            super(distance, 1, 0, 0, 1);
        }
    }

    public static class ExpandHorizontal extends RelativeBounds {
        public ExpandHorizontal(float distance) {
            super(distance, 0, 1, 1, 0);
        }
    }
}
