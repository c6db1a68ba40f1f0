/*
 * Square bullet of BlockBulletTool, set on the placeholder that starts a paragraph: a filled
 * square in the leading margin of its first line.
 */
package com.dordabex.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BlockBulletSpan implements LeadingMarginSpan {
    public static final int MARGIN = 40;

    public BlockBulletSpan() {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return MARGIN;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            float half = p.getTextSize() / 6f;
            float cx = x + dir * MARGIN / 2f;
            float cy = (top + bottom) / 2f;
            c.drawRect(cx - half, cy - half, cx + half, cy + half, p);
        }
    }
}
