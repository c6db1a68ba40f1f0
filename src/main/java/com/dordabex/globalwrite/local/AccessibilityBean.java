/*
 * Holds one editable accessibility node with its screen rectangle, its window's bounds and the
 * window scale, and derives three progressively larger copies of that rectangle. computeRects must
 * run after rectF and scale are set. It fills rectFs and selects the largest entry, and overlap
 * handling elsewhere lowers currentIndex to pick a smaller one. Equality and hashing go through
 * nodeInfo alone, so two beans for the same node count as duplicates in list lookups.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityBean {
    public AccessibilityNodeInfo nodeInfo;
    public RectF windowRectF;
    public float scale;
    public RectF rectF;
    public RectF noScaleRectF;

    public RectF[] rectFs;
    public int currentIndex;

    public int parentWindowId;

    /**
     * Entry i grows rectF by i/2 of each extendBorder side and is then clamped to windowRect. For
     * example, extendBorder.left 20 and rectF.left 100 give lefts 100, 90 and 80 for i = 0, 1 and
     * 2, unless windowRect.left is larger.
     */
    public void computeRects(Rect extendBorder, RectF windowRect) {

        rectFs = new RectF[3];
        for (int i = 0; i < rectFs.length; i++) {

            float offsetW = extendBorder.left * i * 1.0f;
            float offsetH = extendBorder.top * i * 1.0f;
            RectF itemRect = new RectF(rectF);
            float percent = scale;
            float maxLineOffset = GestureUtils.lineOffset;
            itemRect.left -= offsetW / 2;
            itemRect.top -= offsetH / 2;
            itemRect.right += extendBorder.right * i * 1.0f / 2;
            itemRect.bottom += extendBorder.bottom * i * 1.0f / 2;
            if (itemRect.left < windowRect.left) {
                itemRect.left = windowRect.left;
            }

            // Below scale 1, the top edge is kept maxLineOffset*scale below the window top and the
            // bottom edge bottomPadding above the window bottom. At scale 1 or more, the plain
            // window edges apply.
            if (percent < 1) {
                if (itemRect.top < (windowRect.top + maxLineOffset * percent)) {
                    itemRect.top = windowRect.top + maxLineOffset * percent;
                }
            } else if (itemRect.top < windowRect.top) {
                itemRect.top = windowRect.top;
            }

            if (itemRect.right > windowRect.right) {
                itemRect.right = windowRect.right;
            }
            if (percent < 1) {
                if (itemRect.bottom > (windowRect.bottom - GestureUtils.bottomPadding)) {
                    itemRect.bottom = windowRect.bottom - GestureUtils.bottomPadding;
                }
            } else {
                if (itemRect.bottom > windowRect.bottom) {
                    itemRect.bottom = windowRect.bottom;
                }
            }
            rectFs[i] = itemRect;
        }
        currentIndex = 2;
    }


    /**
     * Requires computeRects to have filled rectFs first.
     */
    public RectF getCurrentRectF() {
        return rectFs[currentIndex];
    }


    public String getPackageName() {
        if (nodeInfo != null && nodeInfo.getPackageName() != null) {
            return nodeInfo.getPackageName().toString();
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AccessibilityBean) {
            AccessibilityBean accessibilityBean = (AccessibilityBean) other;
            return this.nodeInfo.equals(accessibilityBean.nodeInfo);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.nodeInfo.hashCode();
    }

    @Override
    public String toString() {
        return "AccessibilityBean{" +
                "nodeInfo=" + nodeInfo +
                ", windowRectF=" + windowRectF +
                ", scale=" + scale +
                ", rectF=" + rectF +
                ", noScaleRectF=" + noScaleRectF +
                ", parentWindowId=" + parentWindowId +
                '}';
    }
}
