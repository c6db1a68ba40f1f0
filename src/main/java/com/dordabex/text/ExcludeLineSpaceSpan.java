/*
 * Line height span that forces each covered line to exactly lineHeight pixels, scaling the descent
 * by the same ratio as the whole height so the baseline keeps its relative position.
 */
package com.dordabex.text;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class ExcludeLineSpaceSpan implements LineHeightSpan {

    public final int lineHeight;

    public ExcludeLineSpaceSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int v,
                             Paint.FontMetricsInt fm) {
        int h = fm.descent - fm.ascent;
        // A zero or negative height would divide by zero, so the metrics are left untouched.
        if (h <= 0) {
            return;
        }
        // Example: ascent -30 and descent 10 give h 40, and lineHeight 60 gives ratio 1.5, so
        // descent becomes 15 and ascent becomes -45.
        float ratio = (float) lineHeight * 1.0f / (float) h;
        fm.descent = Math.round(fm.descent * ratio);
        fm.ascent = fm.descent - lineHeight;
    }
}
