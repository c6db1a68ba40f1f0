/*
 * Keeps BulletSpan markers consistent while typing and reports whether the whole selection is
 * bulleted. applyStyle handles a newline typed at the end of a bulleted range, and
 * onSelectionChanged sets the active flag, which notifyStyleChanged reports to the style listener
 * as BULLET.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Spanned;

import com.dordabex.text.BulletSpan;
import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.step.EditStep;

public class BulletTool extends TextToolBase {


    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener styleListener = getStyleListener();
        if (styleListener != null) {
            styleListener.onTextStyleChanged(new TextItemInfo(TextSpannedType.BULLET, isActive()));
        }
    }



    @Override
    public void applyStyle(int start, int end) {
        Editable editable = getEditText().getEditableText();

        // An empty range is a deletion, which needs no handling here.
        if (start == end) {
            return;
        }

        if (start > 0 && editable.charAt(start - 1) == '\n') {
            return;
        }

        BulletSpan[] styles = editable.getSpans(start - 1, start, BulletSpan.class);
        if (styles != null && styles.length > 0) {
            BulletSpan indentSpan = styles[styles.length - 1];
            int spanStart = editable.getSpanStart(indentSpan);
            int spanEnd = editable.getSpanEnd(indentSpan);
            // A newline typed where the span ends either removes a one-character item together
            // with the new newline, or carries a U+200B with a new BulletSpan onto the next line.
            if (editable.subSequence(start, end).toString().equals("\n") && spanEnd == end - 1) {
                if (spanEnd == spanStart + 1) {
                    editable.delete(end - 2, end);
                } else {
                    editable.insert(end, "\u200B");
                    editable.setSpan(new BulletSpan(), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) return;

        int textLead = TextSpanUtil.getTextLead(selStart, getEditText());
        int textEnd = TextSpanUtil.getTextEnd(selEnd, getEditText());
        Editable editable = getEditText().getEditableText();
        BulletSpan[] spans = editable.getSpans(textLead, textEnd, BulletSpan.class);
        // Active only when every paragraph counted in the selection has a span, judged by
        // comparing the two counts.
        setActive(spans != null && spans.length == TextSpanUtil.getParagraphCount(getEditText(), selStart, selEnd));

        // A selection starting on a marked U+200B is moved one character forward, keeping its end
        // unless that end would fall before the new start.
        if (selStart < editable.length() && editable.charAt(selStart) == '\u200b') {
            BulletSpan[] styles = editable.getSpans(selStart, selStart + 1, BulletSpan.class);
            if (styles != null && styles.length > 0) {
                int textEnd2 = (selStart + 1);
                int selEnd1 = textEnd2 > selEnd ? textEnd2 : selEnd;
                getEditText().setSelection(selStart + 1, selEnd1);
            }
        }
    }
}
