/*
 * Sets an absolute text size on ranges of the edited text and reports the size at the caret or
 * selection. fontSize holds the unscaled size and sizeScale the multiplier, so each
 * AbsoluteSizeSpan written carries fontSize times sizeScale, and each size read back is divided by
 * sizeScale. setFontSize and applyStyle both go through applySize, which merges nearby spans of
 * the same size and cuts back overlapping spans of other sizes. redoStep repeats that merge for
 * recorded SizeSteps, and onSelectionChanged reads the size back into fontSize before calling
 * notifyStyleChanged.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.EditText;

import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.SizeStep;
import com.dordabex.text.step.Step;

/**
 * 字体大小
 *
 */
public class TextSizeTool extends TextToolBase {

    // 字体大小
    public float fontSize = 36.0F;

    /**
     * Multiplier between fontSize and the pixel size stored in spans; changed only through
     * setScale.
     */
    public float sizeScale = 1.0F;
    public void setFontSize(int fontSize){
        this.fontSize = fontSize;
        // The new size is reported even with no selection; applyStyle later applies the stored
        // fontSize to whatever range it is given.
        notifyStyleChanged();
        EditText editText = getEditText();
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();
        if (selStart < selEnd) {// 当选中字体时，对选中字体设置style
            applySize(selStart, selEnd);
        }
        // After the change, the bottom of the last layout line is passed to the text listener.
        int endLineBottom = TextSpanUtil
                .getEndLineBottom(getEditText().getLayout());
        if(getTextListener() != null){
            getTextListener().onMaxHeightFromStyle(endLineBottom);
        }
        // The selection is read again after the span edits; a non-empty one has the current text
        // handed to the ignore listener before the selection is set back.
        selStart = getEditText().getSelectionStart();
        selEnd = getEditText().getSelectionEnd();
        IgnoreTextListener ignoreTextListener = getIgnoreListener();
        if(selStart!=selEnd){
            if(ignoreTextListener!=null){
                ignoreTextListener.addIgnoreText(getEditText().getText());
            }
        }
        getEditText().setSelection(selStart, selEnd);
    }

    @Override
    public void redoStep(Editable editable, EditStep step) {
        // The label lets a span that already covers the step skip the rest of it and go on to the
        // next step.
        L:for(Step s:step.getSteps()){
            if(s instanceof SizeStep){
                SizeStep ss = (SizeStep) s;
                int start = ss.getStart(),end = ss.getEnd();
                // The recorded size is already scaled, so it is divided back into fontSize.
                this.fontSize = ss.getSize()/sizeScale;
                AbsoluteSizeSpan[] spans = editable.getSpans(start-1,end+1,AbsoluteSizeSpan.class);
                int left = start;
                int right = end;
                for(AbsoluteSizeSpan span:spans){
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    // Same merge as applySize, except that a covering span ends only this step
                    // rather than the whole method.
                    if(span.getSize() == (fontSize*sizeScale)){
                        if(spanStart<start){
                            left = spanStart;
                        }
                        if(spanEnd>end){
                            right = spanEnd;
                        }
                        if(spanStart == spanEnd){
                            continue;
                        }
                        if(spanStart <= start && spanEnd >= end){
                            continue L;
                        }
                        editable.removeSpan(span);
                    }else if (spanEnd > start && spanStart < end) {
                        editable.removeSpan(span);
                        if (spanStart < start) {// 左侧需要扩展
                            editable.setSpan(new AbsoluteSizeSpan(span.getSize(),
                                            false), spanStart, start,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if (spanEnd > end) {// 右侧需要扩展
                            editable.setSpan(new AbsoluteSizeSpan(span.getSize(),
                                            false), end, spanEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // Clamps the merged end to the text length.
                if(right > editable.length()){
                    right = editable.length();
                }
                editable.setSpan(
                        new AbsoluteSizeSpan((int)(fontSize*sizeScale), false),
                        left,
                        right,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener selListener = getStyleListener();
        if (selListener != null) {
            TextItemInfo info = new TextItemInfo(
                    TextSpannedType.TEXT_SIZE,true);
            // Active is always true; the size is truncated, so 36.6 is reported as 36.
            info.setSize((int)fontSize);
            selListener.onTextStyleChanged(info);
        }
    }

    public void setScale(float scale,float sizeScale){
        // Only the second argument is stored.
        this.sizeScale = sizeScale;
    }
    @Override
    public void applyStyle(int selStart,int selEnd) {
        if(selStart == selEnd){
            return;
        }
        applySize(selStart, selEnd);
    }

    @Override
    public void undoStep(Editable editable, EditStep step) {

    }

    @Override
    public void onBeforeDelete(int start, int end) {

    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) {
            return;
        }
         Editable editable = getEditText().getEditableText();
        // For a caret, a non-empty span touching the character before it gives the size. If
        // several match, the last in the array wins; if none match, fontSize keeps its earlier
        // value.
        if(selStart > 0 && selStart == selEnd){
            AbsoluteSizeSpan[] spans = editable.getSpans(selStart-1,selStart,AbsoluteSizeSpan.class);
            for(AbsoluteSizeSpan span:spans){
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if(spanStart == spanEnd){
                    continue;
                }
                // Divides by sizeScale: with sizeScale 1.5, a span of 54 gives fontSize 36.
                fontSize = span.getSize()/sizeScale;
            }
        } else if(selStart != selEnd) {
            AbsoluteSizeSpan[] spans = editable.getSpans(selStart, selEnd, AbsoluteSizeSpan.class);
            for (AbsoluteSizeSpan span : spans) {
                // For a range, only spans covering the whole selection count, so a selection with
                // mixed sizes leaves fontSize as it was.
                if(editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd){

                } else {
                    continue;
                }
                if(editable.getSpanStart(span) == editable.getSpanEnd(span)){
                    continue;
                }
                fontSize = span.getSize()/sizeScale;
            }
        }
        // Listeners are told in every case, including a caret at position 0.
        notifyStyleChanged();
    }

    public final void applySize(int selStart, int selEnd){
        Editable editable = getEditText().getEditableText();
        float size = getEditText().getTextSize();
        // Searches one character beyond each end, so spans that only touch the range are found and
        // can be merged.
        AbsoluteSizeSpan[] spans = editable.getSpans(selStart-1,selEnd+1,AbsoluteSizeSpan.class);
        int left = selStart;
        int right = selEnd;
        for(AbsoluteSizeSpan span:spans){
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            // The int span size is compared with the float product, so a product such as 39.6
            // never matches, and such spans are treated as a different size.
            if(span.getSize() == (fontSize*sizeScale)){
                // Same-size spans widen the target: with size 72 on [6,9) and 72 applied to [3,6),
                // right becomes 9, the old span is removed, and one span covers [3,9).
                if(spanStart<selStart){
                    left = spanStart;
                }
                if(spanEnd>selEnd){
                    right = spanEnd;
                }
                if(spanStart == spanEnd){
                    continue;
                }
                // An existing same-size span already covering the range leaves the text unchanged.
                if(spanStart <= selStart && spanEnd >= selEnd){
                    return;
                }
                editable.removeSpan(span);
            }else if (spanEnd > selStart && spanStart < selEnd) {
                editable.removeSpan(span);
                if (spanStart < selStart) {// 左侧需要扩展
                    editable.setSpan(new AbsoluteSizeSpan(span.getSize(),
                                    false), spanStart, selStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > selEnd) {// 右侧需要扩展
                    editable.setSpan(new AbsoluteSizeSpan(span.getSize(),
                                    false), selEnd, spanEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(
                (int)(fontSize*sizeScale), false);
        // When the range is exactly one newline, the span is stretched one character further; the
        // end is then clamped to the text length.
        if(TextUtils.equals("\n",editable.subSequence(selStart,selEnd).toString())){
            Log.v("toolsize","setStyle equals enter");
            right += 1;
        }
        editable.setSpan(span, left, right > editable.length()?editable.length():right,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
