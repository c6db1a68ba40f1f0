/*
 * Applies, removes and reports italic StyleSpans in the tool's EditText, in the same way as bold.
 * toggleItalic acts on a non-empty selection and flips the active flag. applyStyle then merges
 * spans through applyItalic or splits them through removeItalic, depending on that flag.
 * onSelectionChanged works the flag out again from the spans at the caret or selection, and
 * notifyStyleChanged reports it as ITATIC. Redo replays BulletStep items of type 2 with the same
 * merge logic written inline.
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

public class ItalicTool extends TextToolBase {

    /**
     * BulletStep items with type 2 are the italic steps. Each is merged the same way as in
     * applyItalic, but a covering span sets a flag instead of returning, so later items in the
     * step are still processed.
     */
    @Override
    public void redoStep(Editable editable, EditStep step) {
        for (Step item :
                step.getSteps()) {
            if (item instanceof BulletStep) {
                int type = ((BulletStep) item).getType();
                if (type == 2) {//斜体
                    int start = ((BulletStep) item).getStart();
                    int end = ((BulletStep) item).getEnd();

                    //取出当前选中区域相关的样式信息
                    StyleSpan[] styleSpans = editable.getSpans(start - 1, end + 1, StyleSpan.class);
                    int selStart = start;
                    int selEnd = end;
                    //已被现有斜体span覆盖时不再添加
                    boolean covered = false;
                    for (StyleSpan span : styleSpans) {
                        if (span.getStyle() == Typeface.ITALIC) {
                            int curspanstart = editable.getSpanStart(span);
                            int curspanend = editable.getSpanEnd(span);
                            if (curspanstart == curspanend) continue;
                            if (curspanstart < start) {
                                selStart = curspanstart;
                            }
                            if (curspanend > end) {
                                selEnd = curspanend;
                            }
                            if (curspanstart <= start && curspanend >= end) {
                                covered = true;
                                break;
                            } else {
                                editable.removeSpan(span);
                            }
                        }
                    }
                    if (!covered) {
                        editable.setSpan(new StyleSpan(Typeface.ITALIC), selStart, selEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The active flag flips once for every replayed italic item, whether or not a
                    // span was added.
                    setActive(!isActive());
                }
            }


        }


    }

    public ItalicTool() {

    }

    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener styleChangedListener = getStyleListener();
        if (styleChangedListener != null) {
            styleChangedListener.onTextStyleChanged(new TextItemInfo(TextSpannedType.ITATIC, isActive()));
        }
    }

    /**
     * An empty range is ignored; the active flag decides whether italic is added or removed.
     */
    @Override
    public void applyStyle(int start, int end) {
        if (start == end) return;
        if (isActive()) {
            applyItalic(start, end);
        } else {
            removeItalic(start, end);
        }
    }

    @Override
    public void undoStep(Editable editable, EditStep step) {

    }

    /**
     * With a real selection, the text is styled against the current state before the flag flips;
     * with only a caret, only the flag changes, for applyStyle and the listener to use later.
     */
    public void toggleItalic() {
        if (getEditText() == null) return;

        EditText edit = getEditText();
        Editable editable = edit.getEditableText();
        int selStart = edit.getSelectionStart();
        int selEnd = edit.getSelectionEnd();

        if (selStart < selEnd) {
            if (isActive()) {
                removeItalic(selStart, selEnd);
            } else {
                applyItalic(selStart, selEnd);
            }
        }
        setActive(!isActive());
    }

    @Override
    public void onBeforeDelete(int start, int count) {

    }

    /**
     * With a caret, italic counts as active when a non-empty italic span touches the character
     * before it; with a selection, a span must cover all of it. Example: italic at 0..4 with a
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
                if (span.getStyle() == Typeface.ITALIC && editable.getSpanStart(span) != editable.getSpanEnd(span)) {
                    activestate = true;
                }
            }
        } else if (selStart != selEnd) {
            //有选中区域样式的判断
            StyleSpan[] styleSpans = editable.getSpans(selStart, selEnd, StyleSpan.class);
            for (StyleSpan span : styleSpans) {
                //只有在选中区域内的才算active
                if (span.getStyle() == Typeface.ITALIC && editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd
                        && editable.getSpanStart(span) != editable.getSpanEnd(span)) {
                    activestate = true;
                }
            }
        }

        setActive(activestate);
    }


    /**
     * Builds the union of the selection and any italic spans it overlaps or touches, removes those
     * spans, and sets one span over the union. It returns early when one span already covers the
     * selection.
     */
    public final void applyItalic(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        //取出当前选中区域相关的样式信息
        StyleSpan[] styleSpans = editable.getSpans(selStart - 1, selEnd + 1, StyleSpan.class);
        int start = selStart;
        int end = selEnd;
        for (StyleSpan span : styleSpans) {
            if (span.getStyle() == Typeface.ITALIC) {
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
        editable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only an italic span that covers the whole selection is split, into the parts before and
     * after it; italic spans that only partly overlap the selection are left unchanged. Example:
     * italic at 2..12 with 5..8 removed leaves italic at 2..5 and 8..12.
     */
    public final void removeItalic(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        //取出当前选中区域相关的样式信息
        StyleSpan[] styleSpans = editable.getSpans(selStart, selEnd, StyleSpan.class);
        for (StyleSpan span : styleSpans) {
            if (span.getStyle() == Typeface.ITALIC) {
                int curspanstart = editable.getSpanStart(span);
                int curspanend = editable.getSpanEnd(span);
                if (curspanstart == curspanend) continue;
                if (curspanstart <= selStart && curspanend >= selEnd) {
                    editable.removeSpan(span);
                    editable.setSpan(new StyleSpan(Typeface.ITALIC), curspanstart, selStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editable.setSpan(new StyleSpan(Typeface.ITALIC), selEnd, curspanend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

    }


}
