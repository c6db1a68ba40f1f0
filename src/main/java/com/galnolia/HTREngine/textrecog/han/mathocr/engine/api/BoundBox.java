/*
 * Immutable axis-aligned float rectangle with helpers to intersect, unite, test containment and
 * overlap, scale and translate. The constructor order is left, right, top, bottom. The code treats
 * top as the smaller y: union takes the minimum top, and contains requires y to lie between top
 * and bottom.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import java.util.Iterator;

public class BoundBox {

    public final float left;
    public final float right;
    public final float top;
    public final float bottom;

    public BoundBox(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public static BoundBox intersect(BoundBox a, BoundBox b) {
        // Disjoint boxes give an inverted result, such as left 5 and right 3, whose getArea is 0;
        // call isIntersect first to tell them apart.
        return new BoundBox(Math.max(a.getLeft(), b.getLeft()),
                Math.min(a.getRight(), b.getRight()),
                Math.max(a.getTop(), b.getTop()),
                Math.min(a.getBottom(), b.getBottom()));
    }

    public static boolean isContain(BoundBox container, BoundBox contained) {
        // Bounds are inclusive, so a box contains itself and shared edges count.
        return container.getLeft() <= contained.getLeft() && contained.getRight() <= container.getRight()
                && container.getTop() <= contained.getTop() && contained.getBottom() <= container.getBottom();
    }

    public static boolean isIntersect(BoundBox a, BoundBox b) {
        // Also inclusive, so boxes that only touch along an edge or at a corner count as
        // intersecting.
        return a.getLeft() <= b.getRight() && b.getLeft() <= a.getRight()
                && a.getTop() <= b.getBottom() && b.getTop() <= a.getBottom();
    }

    public static BoundBox union(BoundBox a, BoundBox b) {
        return new BoundBox(Math.min(a.getLeft(), b.getLeft()),
                Math.max(a.getRight(), b.getRight()),
                Math.min(a.getTop(), b.getTop()),
                Math.max(a.getBottom(), b.getBottom()));
    }

    /**
     * An empty iterator leaves the start values in place, giving an inverted box with left and top
     * at Float.MAX_VALUE and an area of 0.
     */
    public static BoundBox union(Iterator<? extends BoundBox> list) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;

        while (list.hasNext()) {
            BoundBox rect = list.next();
            if (rect.left < left) {
                left = rect.left;
            }

            if (rect.top < top) {
                top = rect.top;
            }

            if (rect.right > right) {
                right = rect.right;
            }

            if (rect.bottom > bottom) {
                bottom = rect.bottom;
            }
        }

        return new BoundBox(left, right, top, bottom);
    }

    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BoundBox) {
            BoundBox bbox = (BoundBox) o;
            return bbox.left == left && bbox.right == right && bbox.top == top && bbox.bottom == bottom;
        }

        return false;
    }

    public float getArea() {
        float width = getWidth();
        float height = getHeight();
        // Without this check, a box inverted on both axes would give a positive product from two
        // negative sides.
        if (width > 0 && height > 0) {
            return width * height;
        }
        return 0;
    }

    public float getBottom() {
        return bottom;
    }

    public float getCenterX() {
        return (left + right) * 0.5f;
    }

    public float getCenterY() {
        return (top + bottom) * 0.5f;
    }

    public float getHeight() {
        // The 1e-18f term only changes the result when bottom equals top or nearly so: a flat box
        // then gets a tiny positive height instead of 0, and for ordinary sizes the term vanishes
        // in float rounding.
        return bottom - top + 1e-18f;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return right - left + 1e-18f;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + Float.floatToIntBits(this.left);
        hash = 73 * hash + Float.floatToIntBits(this.right);
        hash = 73 * hash + Float.floatToIntBits(this.top);
        hash = 73 * hash + Float.floatToIntBits(this.bottom);
        return hash;
    }

    public BoundBox scale(float sf) {
        return new BoundBox(left * sf, right * sf, top * sf, bottom * sf);
    }

    @Override
    public String toString() {
        return left + "," + right + "," + top + "," + bottom;
    }

    public BoundBox translate(float dx, float dy) {
        // Returning the same instance is harmless because every field is final, but callers cannot
        // rely on getting a fresh object.
        if (dx != 0 || dy != 0) {
            return new BoundBox(left + dx, right + dx, top + dy, bottom + dy);
        }

        return this;
    }
}
