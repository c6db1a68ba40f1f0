/*
 * Holder for an input text, a hint text, a flag for whether the hint is showing, and start and end
 * integers, with a labelled toString for logging.
 */
package com.dordabex.globalwrite.local;

public class UndoRedoNote {
    public CharSequence inputText;
    public CharSequence hintText;

    public boolean isShowingHint;
    public int start;
    public int end;

    @Override
    public String toString() {
        return "StepBean{" +
                "inputText=" + inputText +
                ", hintText=" + hintText +
                ", isShowingHint=" + isShowingHint +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
