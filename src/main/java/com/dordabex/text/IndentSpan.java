/*
 * Paragraph indent of the rich-text tools (StyleTextTool): a first-line and a rest margin plus a
 * leading type, 1 a plain indent, 2 a bullet, 3 a block bullet and 4 a numbered item. Types 2 to
 * 4 draw their marker in the first line's margin; a number counts the numbered items of the text
 * from its start up to this one.
 */
package com.dordabex.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class IndentSpan implements LeadingMarginSpan {
    public int first;
    public int rest;
    public int type;

    public IndentSpan(int first, int rest, int type) {
        this.first = first;
        this.rest = rest;
        this.type = type;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return first ? this.first : this.rest;
    }

    public int getLeadingType() {
        return type;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (!first || type < 2 || !(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        if (spanned.getSpanStart(this) != start) {
            return;
        }
        float size = p.getTextSize();
        float cx = x + dir * this.first / 2f;
        float cy = (top + bottom) / 2f;
        if (type == 2) {
            c.drawCircle(cx, cy, size / 6f, p);
        } else if (type == 3) {
            c.drawRect(cx - size / 6f, cy - size / 6f, cx + size / 6f, cy + size / 6f, p);
        } else if (type == 4) {
            int number = 0;
            for (IndentSpan span : spanned.getSpans(0, start + 1, IndentSpan.class)) {
                if (span.type == 4 && spanned.getSpanStart(span) <= start) {
                    number++;
                }
            }
            c.drawText(number + ".", x + dir * this.first / 4f, baseline, p);
        }
    }
}
