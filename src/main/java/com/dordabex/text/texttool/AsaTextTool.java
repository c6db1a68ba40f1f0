/*
 * Static helpers for the text objects of the canvas: copying and scaling their styled text, and
 * turning it into HTML and back for the note files (android.text.Html does the encoding: bold,
 * italic, underline, colour, size and paragraph alignment).
 */
package com.dordabex.text.texttool;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.dordabex.text.IndentSpan;

public class AsaTextTool {
    /** Set by AsaDrawEngine.setTextParams (deprecated); nothing reads it. */
    public static boolean enableDraw = true;

    /** A copy of the text with its spans, so that later changes to either leave the other alone. */
    public static Spanned getNewSpanned(Spanned spanned) {
        if (spanned == null) {
            return null;
        }
        return new SpannableStringBuilder(spanned);
    }

    /**
     * A copy whose text sizes and indents are multiplied by ratio, for a text object drawn or
     * stored at another scale; a size never drops below 1.
     */
    public static Spanned getRatioSpanned(Spanned spanned, float ratio) {
        if (spanned == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (AbsoluteSizeSpan span : builder.getSpans(0, builder.length(), AbsoluteSizeSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            int size = Math.max(1, Math.round(span.getSize() * ratio));
            builder.setSpan(new AbsoluteSizeSpan(size, span.getDip()), start, end, flags);
        }
        for (IndentSpan span : builder.getSpans(0, builder.length(), IndentSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new IndentSpan(Math.round(span.getLeadingMargin(true) * ratio),
                    Math.round(span.getLeadingMargin(false) * ratio), span.getLeadingType()), start, end, flags);
        }
        return builder;
    }

    public static String toHtml(Spanned spanned) {
        if (spanned == null) {
            return "";
        }
        return Html.toHtml(spanned, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
    }

    public static Spanned fromHtml(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
