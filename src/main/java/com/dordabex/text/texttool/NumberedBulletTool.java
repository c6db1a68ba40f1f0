/*
 * Keeps numbered lists going as the user types, and reports whether the caret or selection lies in
 * one. It follows the same steps as the bullet tool, but with NumberListSpan. When a lone newline
 * is typed at the end of a list item, applyStyle adds a zero-width placeholder with a new span for
 * the next item. If the item held only its placeholder, it deletes that placeholder and the
 * newline, which ends the list. onSelectionChanged sets the active flag from the spans, and
 * notifyStyleChanged reports it as BULLET_NUMBER. redoStep replays recorded steps, and the
 * remaining hooks are empty.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Spannable;

import com.dordabex.text.NumberListSpan;
import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.step.BulletStep;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.Step;

/**
 * 有序列表
 */
public class NumberedBulletTool extends TextToolBase {
    @Override
    public void applyStyle(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        // Nothing was inserted, so no item can continue.
        if (selStart == selEnd) {
            return;
        }
        // A range right after a newline begins a paragraph rather than following an item.
        if (selStart > 0 && editable.charAt(selStart - 1) == '\n') {
            return;
        }
        // The last NumberListSpan touching the character before the range is the item being
        // continued.
        NumberListSpan[] spans = editable.getSpans(selStart - 1, selStart,
                NumberListSpan.class);

        if (spans != null && spans.length > 0) {
            NumberListSpan lastSpan = spans[spans.length-1];
            int start = editable.getSpanStart(lastSpan);
            int end = editable.getSpanEnd(lastSpan);
            // Requires the range to be one newline placed exactly at the span's end: span [3,8)
            // and a newline at 8 give selStart 8, selEnd 9, and end 8 equals selEnd - 1.
            if(editable.subSequence(selStart,selEnd).toString().equals("\n")&&end==selEnd-1){
                // A one-character span is just an empty item's placeholder: span [3,4) with the
                // newline at [4,5) leads to delete(3, 5), removing both and ending the list.
                if(end == start + 1){
                    editable.delete(selEnd-2,selEnd);
                    return;
                }
                // A new item starts with a zero-width character at selEnd, spanned [9,10) in the
                // example above, so it has text for its span to cover.
                editable.insert(selEnd, "\u200b");

                editable.setSpan(new NumberListSpan(), selEnd, selEnd + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void undoStep(Editable editable, EditStep step) {

    }

    @Override
    public void onBeforeDelete(int start, int end) {

    }
    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener selListener = getStyleListener();
        if (selListener != null) {
            TextItemInfo info = new TextItemInfo(
                    TextSpannedType.BULLET_NUMBER,isActive());
            selListener.onTextStyleChanged(info);
        }
    }
    @Override
    public void redoStep(Editable editable, EditStep step) {
        for(Step s:step.getSteps()){
            if(s instanceof BulletStep){
                BulletStep bs = (BulletStep) s;
                // Replays only BulletSteps with action 1, restoring text before spans; other steps
                // are skipped.
                if(bs.getAction() == 1) {
                    bs.applyText();
                    bs.applySpans();
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) {
            return;
        }
        boolean isActive = false;
        Editable editable = getEditText().getEditableText();
        NumberListSpan[] spans = editable.getSpans(
                TextSpanUtil
                        .getTextLead(selStart, getEditText()),
                TextSpanUtil.getTextEnd(selEnd, getEditText()),NumberListSpan.class);

        // Active only when each paragraph from the first paragraph's lead to the last one's end
        // has a NumberListSpan, counted as spans equal to paragraphs.
        if (spans != null
                && spans.length == TextSpanUtil
                .getParagraphCount(getEditText(),
                        selStart, selEnd)) {
            isActive = true;
        }
        setActive(isActive);
        // With the caret at the very end there is no character to read.
        if(selStart>=editable.length()){
            return;
        }
        // 光标落在零宽占位符上时跳到其后
        if(editable.charAt(selStart)=='\u200b'){
            NumberListSpan[] spans2 = editable.getSpans(selStart, selStart+1,
                    NumberListSpan.class);
            if(spans2!=null && spans2.length > 0){
                // The end is pushed to at least selStart + 1 so the new selection never runs
                // backwards.
                if(selStart+1>selEnd){
                    selEnd = selStart+1;
                }
                getEditText().setSelection(selStart+1, selEnd);
            }
        }
    }
}
