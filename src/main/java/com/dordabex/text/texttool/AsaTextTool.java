/*
 * Static helpers for the text objects of the canvas: copying and scaling their styled text, and
 * turning it into HTML and back for the note files (android.text.Html does the encoding: bold,
 * italic, underline, colour, size and paragraph alignment). Html writes a text size as
 * <span style="font-size:NNpx"> (in dp) but does not read it back, so fromHtml turns each such
 * span into a tag of its own that SizeTagHandler makes an AbsoluteSizeSpan of again.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.dordabex.text.IndentSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    public static final String SIZE_TAG = "asasize";
    public static final Pattern SPAN_TAG = Pattern.compile("<span style=\"font-size:(\\d+)px\";?>|<span[^>]*>|</span>");

    public static Spanned fromHtml(String html) {
        if (html == null) {
            return null;
        }
        // size spans get their own tag, and their closing </span> the matching closing tag
        StringBuilder out = new StringBuilder();
        Deque<String> open = new ArrayDeque<>();
        Matcher matcher = SPAN_TAG.matcher(html);
        int last = 0;
        while (matcher.find()) {
            out.append(html, last, matcher.start());
            String tag = matcher.group();
            if (matcher.group(1) != null) {
                open.push(SIZE_TAG + matcher.group(1));
                tag = "<" + open.peek() + ">";
            } else if (tag.startsWith("</")) {
                String opened = open.isEmpty() ? "" : open.pop();
                if (!opened.isEmpty()) {
                    tag = "</" + opened + ">";
                }
            } else {
                open.push("");
            }
            out.append(tag);
            last = matcher.end();
        }
        out.append(html.substring(last));
        return Html.fromHtml(out.toString(), Html.FROM_HTML_MODE_LEGACY, null, new SizeTagHandler());
    }

    /** Makes an AbsoluteSizeSpan in dp over the text inside each size tag. */
    public static class SizeTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (!tag.startsWith(SIZE_TAG)) {
                return;
            }
            int size = Integer.parseInt(tag.substring(SIZE_TAG.length()));
            if (opening) {
                output.setSpan(new SizeMark(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                return;
            }
            SizeMark[] marks = output.getSpans(0, output.length(), SizeMark.class);
            if (marks.length == 0) {
                return;
            }
            SizeMark mark = marks[marks.length - 1];
            int start = output.getSpanStart(mark);
            output.removeSpan(mark);
            if (start < output.length()) {
                output.setSpan(new AbsoluteSizeSpan(size, true), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static class SizeMark {
    }
}
