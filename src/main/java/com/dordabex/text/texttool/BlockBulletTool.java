/*
 * Keeps BlockBulletSpan markers consistent while typing and reports whether the selection is fully
 * marked. applyStyle reacts to a newline typed at the end of a marked range by either ending the
 * list or carrying a marker to the new line. onSelectionChanged sets the active flag, which
 * setActive passes to the style listener as BULLET_BLOCK through notifyStyleChanged, and steps the
 * selection past a marker character.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Spanned;

import com.dordabex.text.BlockBulletSpan;
import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.step.BulletStep;
import com.dordabex.text.step.EditStep;
import com.dordabex.text.step.Step;

public class BlockBulletTool extends TextToolBase {
    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener styleListener = getStyleListener();
        if (styleListener != null) {
            styleListener.onTextStyleChanged(new TextItemInfo(TextSpannedType.BULLET_BLOCK, isActive()));
        }
    }

    /**
     * Handles only a newline inserted right where the span before start ends. If that span covers
     * a single character, it and the new newline are deleted (end - 2 to end); otherwise a U+200B
     * is inserted after the newline and given a new BlockBulletSpan so the next line is marked
     * too.
     */
    @Override
    public void applyStyle(int start, int end) {
        Editable editable = getEditText().getEditableText();
        if (start > 0 && editable.charAt(start - 1) == '\n') {
            return;
        }
        BlockBulletSpan[] styles = editable.getSpans(start - 1, start, BlockBulletSpan.class);
        if (styles != null && styles.length > 0) {
            BlockBulletSpan indentSpan = styles[styles.length - 1];
            int spanStart = editable.getSpanStart(indentSpan);
            int spanEnd = editable.getSpanEnd(indentSpan);
            if (editable.subSequence(start, end).toString().equals("\n") && spanEnd == end - 1) {
                if (spanEnd == spanStart + 1) {
                    editable.delete(end - 2, end);
                } else {
                    editable.insert(end, "\u200B");
                    editable.setSpan(new BlockBulletSpan(), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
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
    public void redoStep(Editable editable, EditStep step) {
        for (Step step1 : step.getSteps()) {
            if (step1 instanceof BulletStep) {
                BulletStep bulletStep = (BulletStep) step1;
                if (bulletStep.getType() == 1) {
                    bulletStep.getTextLead();
                    bulletStep.getTextEnd();
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) return;
        Editable editable = getEditText().getEditableText();
        int textLead = TextSpanUtil.getTextLead(selStart, getEditText());
        int textEnd = TextSpanUtil.getTextEnd(selEnd, getEditText());

        BlockBulletSpan[] spans = editable.getSpans(textLead, textEnd, BlockBulletSpan.class);
        // Active only when the number of spans in the selected range equals the paragraph count
        // TextSpanUtil.getParagraphCount gives for the selection.
        setActive(spans != null && spans.length == TextSpanUtil.getParagraphCount(getEditText(), selStart, selEnd));

        // When the selection starts on a marked U+200B, its start moves past that character so
        // typing lands after the marker; selection 5..5 becomes 6..6 and 5..8 becomes 6..8.
        if (selStart < editable.length() && editable.charAt(selStart) == '\u200b') {
            BlockBulletSpan[] styles = editable.getSpans(selStart, selStart + 1, BlockBulletSpan.class);
            if (styles != null && styles.length > 0) {
                int textEnd2 = (selStart + 1);
                int selEnd1 = textEnd2 > selEnd ? textEnd2 : selEnd;
                getEditText().setSelection(selStart + 1, selEnd1);
            }
        }
    }
}
