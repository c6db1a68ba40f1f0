/*
 * Keeps bullet lists going as the user types, and reports whether the caret or selection lies in a
 * bullet list. applyStyle looks for a single typed newline at the end of a BulletListSpan. It
 * either starts a new item marked by a zero-width placeholder, or ends the list when the item was
 * empty. onSelectionChanged sets the active flag and moves the caret past placeholders, and
 * notifyStyleChanged reports that flag. redoStep replays recorded bullet steps; the undo and
 * pre-delete hooks do nothing.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Spannable;

import com.dordabex.text.BulletListSpan;
import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.step.BulletStep;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.Step;

/**
 * 无序列表
 */
public class BulletTool2 extends TextToolBase {

    @Override
    public void applyStyle(int selStart,int selEnd) {
        Editable editable = getEditText().getEditableText();
        // An empty range adds no text, so there is nothing to continue.
        if (selStart == selEnd) {
            return;
        }
        // The range starts a new paragraph, so it does not directly follow a list item.
        if (selStart > 0 && editable.charAt(selStart - 1) == '\n') {
            return;
        }
        // Looks at the character just before the range; the last matching span is taken as the
        // current item.
        BulletListSpan[] spans = editable.getSpans(selStart - 1, selStart,
                BulletListSpan.class);

        if (spans != null && spans.length > 0) {
            BulletListSpan lastSpan = spans[spans.length-1];
            int start = editable.getSpanStart(lastSpan);
            int end = editable.getSpanEnd(lastSpan);
            // Acts only when the range is exactly one newline typed where the item's span ends.
            // Example: span [5,10), newline at 10, so selStart 10, selEnd 11, and end 10 equals
            // selEnd - 1.
            if(editable.subSequence(selStart,selEnd).toString().equals("\n")&&end==selEnd-1){
                // An item holding only its one-character placeholder is empty: with span [5,6) and
                // the newline at [6,7), delete(5, 7) drops both, so the list ends instead of
                // growing.
                if(end == start + 1){
                    editable.delete(selEnd-2,selEnd);
                    return;
                }
                // Otherwise the new line gets a zero-width placeholder at selEnd with its own
                // span, e.g. [11,12) in the example above.
                editable.insert(selEnd, "\u200b");

                editable.setSpan(new BulletListSpan(), selEnd, selEnd + 1,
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
                    TextSpannedType.BULLET,isActive());
            selListener.onTextStyleChanged(info);
        }
    }
    @Override
    public void redoStep(Editable editable, EditStep step) {
        for(Step s:step.getSteps()){
            if(s instanceof BulletStep){
                BulletStep bs = (BulletStep) s;
                // Only BulletSteps whose action is 1 are replayed; the text is restored first,
                // then its spans.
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
        BulletListSpan[] spans = editable.getSpans(
                TextSpanUtil
                        .getTextLead(selStart, getEditText()),
                TextSpanUtil.getTextEnd(selEnd, getEditText()),BulletListSpan.class);

        // The selection counts as bulleted only when the number of BulletListSpans from the lead
        // of the first paragraph to the end of the last equals the paragraph count, e.g. two spans
        // over two paragraphs.
        if (spans != null
                && spans.length == TextSpanUtil
                .getParagraphCount(getEditText(),
                        selStart, selEnd)) {
            isActive = true;
        }
        setActive(isActive);
        // Guards charAt below: a caret at the end of the text has no character to inspect.
        if(selStart>=editable.length()){
            return;
        }
        // 光标落在零宽占位符上时跳到其后
        if(editable.charAt(selStart)=='\u200b'){
            BulletListSpan[] spans2 = editable.getSpans(selStart, selStart+1,
                    BulletListSpan.class);
            if(spans2!=null && spans2.length > 0){
                // Keeps the end at or after the new start, so a caret on the placeholder moves one
                // place right and a range starting there loses its first character.
                if(selStart+1>selEnd){
                    selEnd = selStart+1;
                }
                getEditText().setSelection(selStart+1, selEnd);
            }
        }
    }
}
