/*
 * An immutable rectangle of integer edges with an enabled flag; values are stored as given, with
 * no check that left ≤ right or top ≤ bottom.
 */
package app.handwriting.guide;

public class Bounds {
    public final int left, top, right, bottom;
    public final boolean enabled;

    public Bounds(int left, int top, int right, int bottom, boolean enabled) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.enabled = enabled;
    }
}
