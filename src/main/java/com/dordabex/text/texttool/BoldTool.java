/*
 * Applies, removes and reports bold StyleSpans in the tool's EditText. toggleBold acts on a
 * non-empty selection, then flips the tool's active flag. applyStyle later uses that flag to
 * choose between applyBold, which merges neighbouring or overlapping bold spans into one, and
 * removeBold, which cuts the selection out of a covering span. onSelectionChanged works the flag
 * out again from the spans at the caret or selection, and notifyStyleChanged reports it. Redo
 * replays BulletStep items of type 1 through mergeBoldSpans.
 */
package com.dordabex.text.texttool;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.step.BulletStep;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.Step;

public class BoldTool extends TextToolBase {

    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener styleChangedListener = getStyleListener();
        if (styleChangedListener != null) {
            styleChangedListener.onTextStyleChanged(new TextItemInfo(TextSpannedType.BOLD, isActive()));
        }
    }

    /**
     * An empty range is ignored; the active flag decides whether the range gains or loses bold.
     */
    @Override
    public void applyStyle(int start, int end) {
        if (start == end) return;
        if (isActive()) {
            applyBold(start, end);
        } else {
            removeBold(start, end);
        }

    }


    /**
     * Merges like applyBold but works on a given Editable and does not clamp the end to the text
     * length. The query is widened by one character on each side so that touching spans are found.
     * Example: bold at 2..5 with a selection of 5..9 gives a query of 4..10; the old span is
     * removed and a new span covers 2..9.
     */
    public void mergeBoldSpans(int selStart, int selEnd, Editable editable) {
        //取出当前选中区域相关的样式信息
        StyleSpan[] styleSpans = editable.getSpans(selStart - 1, selEnd + 1, StyleSpan.class);
        int start = selStart;
        int end = selEnd;
        for (StyleSpan span : styleSpans) {
            if (span.getStyle() == Typeface.BOLD) {
                int curspanstart = editable.getSpanStart(span);
                int curspanend = editable.getSpanEnd(span);
                if (curspanstart == curspanend) continue;
                if (curspanstart < selStart) {
                    start = curspanstart;
                }
                if (curspanend > selEnd) {
                    end = curspanend;
                }

                // A bold span that already covers the whole selection means nothing needs to
                // change, so the method returns before adding anything.
                if (curspanstart <= selStart && curspanend >= selEnd) {
                    return;
                } else {
                    editable.removeSpan(span);
                }
            }
        }
        editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    @Override
    public void undoStep(Editable editable, EditStep step) {

    }


    /**
     * With a real selection, the text is styled against the current state before the flag flips;
     * with only a caret, only the flag changes, for applyStyle and the listener to use later.
     */
    public void toggleBold() {
        if (getEditText() == null) return;

        //改变样式
        EditText edit = getEditText();
        int selStart = edit.getSelectionStart();
        int selEnd = edit.getSelectionEnd();
        if (selStart < selEnd) {
            if (isActive()) {
                removeBold(selStart, selEnd);
            } else {
                applyBold(selStart, selEnd);
            }
        }
        setActive(!isActive());
    }

    @Override
    public void onBeforeDelete(int start, int count) {

    }

    /**
     * BulletStep items with type 1 are the bold steps; other types and other step classes are
     * skipped.
     */
    @Override
    public void redoStep(Editable editable, EditStep step) {
        for (Step item :
                step.getSteps()) {
            if (item instanceof BulletStep) {
                int type = ((BulletStep) item).getType();
                if (type == 1) {//加粗
                    //取出当前选中区域相关的样式信息
                    mergeBoldSpans(((BulletStep) item).getStart(), ((BulletStep) item).getEnd(), editable);
                }
            }
        }
    }

    /**
     * With a caret, any non-empty bold span touching the character before it makes the tool
     * active; with a selection, a span must cover all of it. Example: bold at 0..4 with a
     * selection of 2..6 is inactive. A caret at position 0 is always inactive.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) return;

        Editable editable = getEditText().getEditableText();
        //nosel时,往前判断
        boolean activestate = false;
        if (selStart > 0 && selStart == selEnd) {
            StyleSpan[] styleSpans = editable.getSpans(selStart - 1, selStart, StyleSpan.class);

            for (StyleSpan span : styleSpans) {
                if (span.getStyle() == Typeface.BOLD) {
                    if (editable.getSpanStart(span) != editable.getSpanEnd(span)) {
                        activestate = true;
                    }
                }
            }
        } else if (selStart != selEnd) {
            //有选中区域样式的判断
            StyleSpan[] styleSpans = editable.getSpans(selStart, selEnd, StyleSpan.class);
            for (StyleSpan span : styleSpans) {
                //只有在选中区域内的才算active
                if (span.getStyle() == Typeface.BOLD) {
                    if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd
                            && editable.getSpanStart(span) != editable.getSpanEnd(span)) {
                        activestate = true;
                    }
                }
            }
        }
        setActive(activestate);
    }

    //样式的合并
    public void applyBold(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        //取出当前选中区域相关的样式信息
        StyleSpan[] styleSpans = editable.getSpans(selStart - 1, selEnd + 1, StyleSpan.class);
        int start = selStart;
        int end = selEnd;
        for (StyleSpan span : styleSpans) {
            if (span.getStyle() == Typeface.BOLD) {
                int curspanstart = editable.getSpanStart(span);
                int curspanend = editable.getSpanEnd(span);
                if (curspanstart == curspanend) continue;
                if (curspanstart < selStart) {
                    start = curspanstart;
                }
                if (curspanend > selEnd) {
                    end = curspanend;
                }

                if (curspanstart <= selStart && curspanend >= selEnd) {
                    return;
                } else {
                    editable.removeSpan(span);
                }
            }
        }
        // The end taken from a neighbouring span may lie past the text, so it is clamped to the
        // text length.
        if (end > editable.length()) end = editable.length();
        editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only a bold span that covers the whole selection is split, into the parts before and after
     * it; bold spans that only partly overlap the selection are left unchanged. Example: bold at
     * 0..10 with 3..6 removed leaves bold at 0..3 and 6..10.
     */
    public void removeBold(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        //取出当前选中区域相关的样式信息
        StyleSpan[] styleSpans = editable.getSpans(selStart, selEnd, StyleSpan.class);
        for (StyleSpan span : styleSpans) {
            if (span.getStyle() == Typeface.BOLD) {
                int curspanstart = editable.getSpanStart(span);
                int curspanend = editable.getSpanEnd(span);
                if (curspanstart == curspanend) continue;
                if (curspanstart <= selStart && curspanend >= selEnd) {
                    editable.removeSpan(span);
                    editable.setSpan(new StyleSpan(Typeface.BOLD), curspanstart, selStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editable.setSpan(new StyleSpan(Typeface.BOLD), selEnd, curspanend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

    }


}
