/*
 * One recorded change of a rich-text edit, over the text range start..end; the text tools replay
 * the kinds they know in redoStep.
 */
package com.dordabex.text.step;

public class Step {
    public int start;
    public int end;

    public Step(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
