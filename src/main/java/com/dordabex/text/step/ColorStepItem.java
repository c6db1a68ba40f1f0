/*
 * A text colour applied over a range.
 */
package com.dordabex.text.step;

public class ColorStepItem extends Step {
    public int color;

    public ColorStepItem(int start, int end, int color) {
        super(start, end);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
