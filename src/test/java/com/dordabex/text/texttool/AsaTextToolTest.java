/*
 * Robolectric tests for AsaTextTool. The first test builds spanned text with bold, italic,
 * underline, colour and size. It converts that text to HTML and back, then checks that each style
 * returns on the same words. The second test copies spanned text and scales the copy by a ratio.
 * It checks the scaled size and indents, while the copy and the original keep their own values.
 */
package com.dordabex.text.texttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.dordabex.text.IndentSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsaTextToolTest {

    /**
     * Fails, using the span class's simple name as the message, unless the text holds exactly one
     * span of that kind. This lets callers read spans[0] directly.
     */
    private static <T> T only(Spanned text, Class<T> kind) {
        T[] spans = text.getSpans(0, text.length(), kind);
        assertEquals(kind.getSimpleName(), 1, spans.length);
        return spans[0];
    }

    @Test
    public void htmlRoundTripKeepsTextAndStyles() {
        SpannableStringBuilder text = new SpannableStringBuilder("bold italic under red");
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.ITALIC), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0xFFFF0000), 18, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size span covers 12..21, so it overlaps both the underline (12..17) and the red run
        // (18..21). After HTML it can come back split into several runs.
        text.setSpan(new AbsoluteSizeSpan(30, false), 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String html = AsaTextTool.toHtml(text);
        assertTrue(html, html.contains("<b>bold</b>"));
        Spanned back = AsaTextTool.fromHtml(html);

        // Trimming ignores any whitespace the round trip adds around the text.
        assertEquals("bold italic under red", back.toString().trim());
        for (StyleSpan span : back.getSpans(0, back.length(), StyleSpan.class)) {
            String word = back.subSequence(back.getSpanStart(span), back.getSpanEnd(span)).toString();
            // A bold span must cover exactly "bold". Any other style span must be italic and cover
            // exactly "italic".
            assertEquals(span.getStyle() == Typeface.BOLD ? "bold" : "italic", word);
        }
        UnderlineSpan underline = only(back, UnderlineSpan.class);
        assertEquals("under", back.subSequence(back.getSpanStart(underline), back.getSpanEnd(underline)).toString());
        ForegroundColorSpan red = only(back, ForegroundColorSpan.class);
        assertEquals(0xFFFF0000, red.getForegroundColor());
        // A start of 18 shows no characters were added before the text, which the trimmed
        // comparison alone cannot show.
        assertEquals(18, back.getSpanStart(red));
        // Html writes the size once per style run; together the runs cover "under red"
        int sized = 0;
        for (AbsoluteSizeSpan size : back.getSpans(0, back.length(), AbsoluteSizeSpan.class)) {
            assertEquals(30, size.getSize());
            assertTrue(back.getSpanStart(size) >= 12 && back.getSpanEnd(size) <= 21);
            sized += back.getSpanEnd(size) - back.getSpanStart(size);
        }
        // Each piece lies inside 12..21, and the lengths must add up to 21 - 12 = 9, the length of
        // "under red".
        assertEquals(9, sized);
    }

    @Test
    public void ratioScalesSizesAndIndentsOfACopy() {
        SpannableStringBuilder text = new SpannableStringBuilder("sized");
        text.setSpan(new AbsoluteSizeSpan(30, false), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new IndentSpan(40, 20, 1), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spanned copy = AsaTextTool.getNewSpanned(text);
        // A ratio of 0.5 halves each value: size 30 becomes 15, the first-line margin 40 becomes
        // 20, and the other lines' margin 20 becomes 10. The leading type 1 stays as it is.
        Spanned scaled = AsaTextTool.getRatioSpanned(copy, 0.5f);

        assertNotSame(text, copy);
        assertEquals(15, only(scaled, AbsoluteSizeSpan.class).getSize());
        assertEquals(20, only(scaled, IndentSpan.class).getLeadingMargin(true));
        assertEquals(10, only(scaled, IndentSpan.class).getLeadingMargin(false));
        assertEquals(1, only(scaled, IndentSpan.class).getLeadingType());
        // the source keeps its size
        assertEquals(30, only(copy, AbsoluteSizeSpan.class).getSize());
        // Scaling the copy leaves the original text untouched as well.
        assertEquals(30, only(text, AbsoluteSizeSpan.class).getSize());
    }
}
