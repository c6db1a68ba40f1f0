/*
 * Item mark of NumberedBulletTool's lists, set on the zero-width placeholder that starts each
 * item: draws "n." in the leading margin, n counting this list's items from the first one, a
 * list running as long as each paragraph starts with such a span.
 */
package com.dordabex.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class NumberListSpan implements LeadingMarginSpan {
    public static final int MARGIN = 48;

    public NumberListSpan() {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return MARGIN;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        c.drawText(getNumber((Spanned) text, start) + ".", x + dir * MARGIN / 4f, baseline, p);
    }

    /** 1 for the first item of a list, counting back over paragraphs that start with this span. */
    public static int getNumber(Spanned text, int start) {
        int number = 1;
        int paragraphStart = start;
        while (paragraphStart > 0) {
            int previous = paragraphStart - 1;
            while (previous > 0 && text.charAt(previous - 1) != '\n') {
                previous--;
            }
            boolean item = false;
            for (NumberListSpan span : text.getSpans(previous, previous + 1, NumberListSpan.class)) {
                if (text.getSpanStart(span) == previous) {
                    item = true;
                }
            }
            if (!item) {
                break;
            }
            number++;
            paragraphStart = previous;
        }
        return number;
    }
}
