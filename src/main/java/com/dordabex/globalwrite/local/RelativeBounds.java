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

    public RelativeBounds(float distance) {
        this.distance = (int) distance;
    }

    public static class ExtendTop extends RelativeBounds {
        public ExtendTop(float distance) {
            super(distance);
        }

        @Override
        public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
            outRect.top -= distance;
            return true;
        }
    }

    public static class ExtendLeft extends RelativeBounds {
        public ExtendLeft(float distance) {
            super(distance);
        }

        @Override
        public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
            outRect.left -= distance;
            return true;
        }
    }

    public static class ExtendRight extends RelativeBounds {
        public ExtendRight(float distance) {
            super(distance);
        }

        @Override
        public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
            outRect.right += distance;
            return true;
        }
    }

    public static class ExtendBottom extends RelativeBounds {
        public ExtendBottom(float distance) {
            super(distance);
        }

        @Override
        public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
            outRect.bottom += distance;
            return true;
        }
    }

    public static class ExpandVertical extends RelativeBounds {
        public ExpandVertical(float distance) {
            super(distance);
        }

        @Override
        public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
            outRect.top -= distance;
            outRect.bottom += distance;
            return true;
        }
    }

    public static class ExpandHorizontal extends RelativeBounds {
        public ExpandHorizontal(float distance) {
            super(distance);
        }

        @Override
        public boolean applyBounds(AccessibilityNodeInfo root, AccessibilityNodeInfo node, Rect outRect) {
            outRect.left -= distance;
            outRect.right += distance;
            return true;
        }
    }
}
