/*
 * A text size (AbsoluteSizeSpan size, already scaled) applied over a range.
 */
package com.dordabex.text.step;

public class SizeStep extends Step {
    public int size;

    public SizeStep(int start, int end, int size) {
        super(start, end);
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
