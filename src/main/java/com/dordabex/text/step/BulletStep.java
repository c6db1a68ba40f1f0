/*
 * A style or list step over start..end of an editable: type tells the style (1 bold, 2 italic,
 * or a list item), action 1 marks a step that puts text back. applyText writes the recorded text
 * over the range, and applySpans sets the recorded text's spans again at the range start.
 * getTextLead and getTextEnd give the bounds of the paragraphs the range lies in.
 */
package com.dordabex.text.step;

import android.text.Editable;
import android.text.Spanned;

public class BulletStep extends Step {
    public int type;
    public int action;
    public Editable editable;
    public CharSequence text;

    public BulletStep(Editable editable, int start, int end, int type, int action, CharSequence text) {
        super(start, end);
        this.editable = editable;
        this.type = type;
        this.action = action;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public void applyText() {
        if (editable != null && text != null) {
            editable.replace(start, Math.min(end, editable.length()), text.toString());
        }
    }

    public void applySpans() {
        if (editable == null || !(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        for (Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
            editable.setSpan(span, start + spanned.getSpanStart(span), start + spanned.getSpanEnd(span),
                    spanned.getSpanFlags(span));
        }
    }

    public int getTextLead() {
        int lead = Math.min(start, editable.length());
        while (lead > 0 && editable.charAt(lead - 1) != '\n') {
            lead--;
        }
        return lead;
    }

    public int getTextEnd() {
        int textEnd = Math.min(end, editable.length());
        while (textEnd < editable.length() && editable.charAt(textEnd) != '\n') {
            textEnd++;
        }
        return textEnd;
    }
}
