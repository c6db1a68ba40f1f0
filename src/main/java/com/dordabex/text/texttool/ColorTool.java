/*
 * Applies and tracks the foreground colour in the tool's EditText. setColor stores a colour and
 * applies it to a non-empty selection; applyColor merges spans of the same colour and trims spans
 * of other colours out of the range. onSelectionChanged reads the colour at the caret or selection
 * into the shared color field, and notifyStyleChanged always reports the tool as active with that
 * colour. Redo replays ColorStepItem entries through applyColorStep.
 */
package com.dordabex.text.texttool;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.step.ColorStepItem;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.Step;

public class ColorTool extends TextToolBase {

    /**
     * Holds the colour used by applyColor and sent to the listener; both setColor and
     * onSelectionChanged overwrite it.
     */
    public int color = Color.BLACK;

    public ColorTool(int color) {
        this.color = color;
    }

    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener styleChangedListener = getStyleListener();
        if (styleChangedListener != null) {
            TextItemInfo itemInfo = new TextItemInfo(TextSpannedType.TEXT_COLOR, true);
            itemInfo.setColodId(color);
            styleChangedListener.onTextStyleChanged(itemInfo);
        }
    }

    @Override
    public void applyStyle(int start, int end) {
        if (start == end) return;
        applyColor(start, end);
    }


    @Override
    public void undoStep(Editable editable, EditStep step) {

    }

    /**
     * Sets the current colour and notifies before applying it, so the listener sees the replayed
     * colour.
     */
    public void applyColorStep(int selStart, int selEnd, int curcolor, Editable editable) {
        this.color = curcolor;
        notifyStyleChanged();
        applyColor(selStart, selEnd);
    }

    public void selectColor(int color) {
        setColor(color);
    }

    @Override
    public void onBeforeDelete(int start, int count) {

    }

    @Override
    public void redoStep(Editable editable, EditStep step) {
        for (Step item :
                step.getSteps()) {
            if (item instanceof ColorStepItem) {
                applyColorStep(((ColorStepItem) item).getStart(), ((ColorStepItem) item).getEnd(),
                        ((ColorStepItem) item).getColor(), editable);
            }
        }
    }

    /**
     * If no span matches, color keeps its earlier value; if several match, the last one wins. With
     * a caret, any non-empty span on the character before it counts; a selection needs a span that
     * covers all of it.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) return;

        Editable editable = getEditText().getEditableText();
        if (selStart > 0 && selStart == selEnd) {
            ForegroundColorSpan[] spans = editable.getSpans(selStart - 1, selStart, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                if (editable.getSpanStart(span) != editable.getSpanEnd(span)) {
                    color = span.getForegroundColor();
                }
            }
        } else if (selStart != selEnd) {
            ForegroundColorSpan[] spans = editable.getSpans(selStart, selEnd, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd
                        && editable.getSpanStart(span) != editable.getSpanEnd(span)) {
                    color = span.getForegroundColor();
                }
            }
        }

        notifyStyleChanged();
    }

    /**
     * Expects getEditText to be set, since the selection is read from it; a caret-only selection
     * only updates and reports the colour.
     */
    public void setColor(int color) {
        this.color = color;
        EditText edit = getEditText();
        int selStart = edit.getSelectionStart();
        int selEnd = edit.getSelectionEnd();
        if (selStart < selEnd) {
            applyColor(selStart, selEnd);
        }
        notifyStyleChanged();
    }

    /**
     * The query reaches one character past each edge, so touching spans of the same colour join
     * the new span. Spans of other colours that overlap are cut back to the parts outside the
     * range. Example: red at 0..10 with blue applied at 4..6 becomes red at 0..4, blue at 4..6 and
     * red at 6..10.
     */
    public void applyColor(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();

        ForegroundColorSpan[] foregroundspans = editable.getSpans(selStart - 1, selEnd + 1, ForegroundColorSpan.class);
        int start = selStart;
        int end = selEnd;
        //主要用于调整span，比如当前已有颜色样式如果与需要合并区域相交，如果颜色不相等，则需要调整这部分位置的原有span
        for (ForegroundColorSpan span : foregroundspans) {
            int itemstart = editable.getSpanStart(span);
            int itemend = editable.getSpanEnd(span);
            if (span.getForegroundColor() == color) {
                // A zero-length span of the same colour still widens start and end before the
                // continue skips it.
                if (itemstart < selStart) start = itemstart;
                if (itemend > selEnd) end = itemend;
                if (itemstart == itemend) continue;
                if (itemstart <= selStart && itemend >= selEnd) {
                    return;
                } else {
                    editable.removeSpan(span);
                }
            } else if (itemend > selStart && itemstart < selEnd) {
                editable.removeSpan(span);
                if (itemstart < selStart) editable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), itemstart, selStart,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (itemend > selEnd) editable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), selEnd, itemend,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // A span of the same colour can push end past the text, so end is clamped to the text
        // length before the new span is set.
        if (end > editable.length()) end = editable.length();
        editable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
