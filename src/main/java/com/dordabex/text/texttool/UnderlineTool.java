/*
 * Adds and removes underline spans on the edited text and tracks whether underline is active at
 * the caret or selection. toggleUnderline changes a selected range and flips the active flag.
 * applyStyle then underlines or clears any range it receives according to that flag.
 * onSelectionChanged recomputes the flag from the spans at the caret or selection. applyUnderline
 * joins touching or overlapping underlines into one span, removeUnderline splits a covering span
 * around the range, and redoStep repeats the join for recorded UnderlineSteps.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Spannable;
import android.widget.EditText;

import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.UnderlineTextSpan;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.Step;

/**
 * 下划线
 */
public class UnderlineTool extends TextToolBase {

    @Override
    public void redoStep(Editable editable, EditStep step) {
        for(Step s:step.getSteps()){
            if(s instanceof UnderlineTextSpan.UnderlineStep){
                int start = s.getStart();
                int end = s.getEnd();
                //判断该段是否存在下划线
                UnderlineTextSpan[] underlineSpans2 = editable.getSpans(start-1,end+1,
                        UnderlineTextSpan.class);
                int left = start;
                int right = end;
                // 已有下划线完整覆盖该段时不再添加
                boolean covered = false;
                // Non-empty overlapping spans widen [left, right) and are removed. A span that
                // already covers the step sets covered, and the spans not yet visited stay as they
                // are.
                for (UnderlineTextSpan span : underlineSpans2) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    if(spanStart == spanEnd){
                        continue;
                    }
                    if(spanStart < start){
                        left = spanStart;
                    }
                    if(spanEnd > end){
                        right = spanEnd;
                    }
                    if(spanStart <= start && spanEnd >= end){
                        covered = true;
                        break;
                    }
                    editable.removeSpan(span);
                }
                // Adds nothing when an existing span already covers the step.
                if(!covered){
                    //给选中文本加样式
                    editable.setSpan(
                            new UnderlineTextSpan(),
                            left,
                            right,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Flips the flag once per replayed step, so two underline steps in one redo leave
                // it where it was.
                setActive(!isActive());
            }
        }
    }

    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener selListener = getStyleListener();
        if (selListener != null) {
            TextItemInfo info = new TextItemInfo(
                    TextSpannedType.UNDERLINE,isActive());
            selListener.onTextStyleChanged(info);
        }
    }

    @Override
    public void applyStyle(int selStart,int selEnd) {
        if(selStart == selEnd){
            return;
        }
        // The range follows the current flag: it is underlined while the tool is active and
        // cleared otherwise.
        if (isActive()) {
            applyUnderline(selStart, selEnd);
        } else {
            removeUnderline(selStart, selEnd);
        }
    }

    @Override
    public void undoStep(Editable editable, EditStep step) {

    }

    public void toggleUnderline() {
        if (getEditText() == null) {
            return;
        }
        EditText editText = getEditText();
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();

        // The flag is read before it flips, so an active tool removes underline from the selection
        // and an inactive one adds it.
        if (selStart < selEnd) {// 当选中字体时，对选中字体设置style
            if (isActive()) {
                removeUnderline(selStart, selEnd);
            } else {
                applyUnderline(selStart, selEnd);
            }
        }

        // Flips even when there is only a caret, so the new state is what applyStyle uses for
        // later ranges.
        setActive(!isActive());
    }

    @Override
    public void onBeforeDelete(int start, int end) {

    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) {
            return;
        }
        boolean isActive = false;
        Editable editable = getEditText().getEditableText();

        // For a caret, any non-empty span touching the character before it makes the tool active;
        // a caret at 0 stays inactive.
        if(selStart > 0 && selStart == selEnd){
            UnderlineTextSpan[] spans = editable.getSpans(selStart-1,selStart,UnderlineTextSpan.class);
            for(UnderlineTextSpan span:spans){
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if(spanStart == spanEnd){
                    continue;
                }
                isActive = true;
            }
        } else if(selStart != selEnd) {
            // For a range, a span must cover the whole selection; partial underlines leave the
            // tool inactive.
            UnderlineTextSpan[] spans = editable.getSpans(selStart, selEnd, UnderlineTextSpan.class);
            for (UnderlineTextSpan span : spans) {
                if(editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd){

                } else {
                    continue;
                }
                if(editable.getSpanStart(span) == editable.getSpanEnd(span)){
                    continue;
                }
                isActive = true;
            }
        }

        setActive(isActive);
    }

    public final void applyUnderline(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        //判断该段是否存在下划线
        UnderlineTextSpan[] underlineSpans2 = editable.getSpans(selStart-1,selEnd+1,
                UnderlineTextSpan.class);
        int left = selStart;
        int right = selEnd;
        // Example: with an underline on [6,9) and [3,6) requested, getSpans(2,7) finds it, right
        // becomes 9, the old span is removed, and one span covers [3,9).
        for (UnderlineTextSpan span : underlineSpans2) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if(spanStart == spanEnd){
                continue;
            }
            if(spanStart < selStart){
                left = spanStart;
            }
            if(spanEnd > selEnd){
                right = spanEnd;
            }
            // A span already covering the range means nothing changes; spans removed earlier in
            // the loop are not restored.
            if(spanStart <= selStart && spanEnd >= selEnd){
                return;
            }
            editable.removeSpan(span);
        }
        //给选中文本加样式
        if(right > editable.length()){
            right = editable.length();
        }
        editable.setSpan(
                new UnderlineTextSpan(),
                left,
                right,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void removeUnderline(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();

        // 将现有的下划线截成2段或零段
        UnderlineTextSpan[] uSpans = editable.getSpans(selStart, selEnd,
                UnderlineTextSpan.class);

        // Only spans covering the whole range are split; spans overlapping just one side are left
        // alone.
        for (UnderlineTextSpan span : uSpans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if(spanStart == spanEnd){
                continue;
            }
            if(spanStart <= selStart && spanEnd >= selEnd){
            } else {
                continue;
            }
            // Example: an underline on [2,10) with [4,6) removed becomes [2,4) and [6,10).
            editable.removeSpan(span);
            editable.setSpan(
                    new UnderlineTextSpan(),
                    spanStart,
                    selStart,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.setSpan(
                    new UnderlineTextSpan(),
                    selEnd,
                    spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
