/*
 * Robolectric tests that drive the rich-text tools against one real EditText. The tools cover
 * bold, italic, underline, colour, size, alignment, bullet lists, indents and redo. Before each
 * test, setUp builds a fresh 2000x800 EditText holding "hello world\nsecond line" and lays it out.
 * tool() binds each tool to that view and records every style report in `reported`, which tests
 * read for the last entry or for any matching entry. ranges() turns span positions into
 * "start-end" strings so results can be compared as text. Several tests call setSelection and the
 * tool's onSelectionChanged with the same range before toggling.
 */
package com.dordabex.text.texttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.dordabex.text.BulletListSpan;
import com.dordabex.text.IndentSpan;
import com.dordabex.text.UnderlineTextSpan;
import com.dordabex.text.step.BulletStep;
import com.dordabex.text.step.ColorStepItem;
import com.dordabex.text.step.EditStep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextToolsTest {
    private EditText edit;
    /**
     * Collects reports from every tool made by tool() within one test, in the order they arrive.
     */
    private final List<TextItemInfo> reported = new ArrayList<>();

    @Before
    public void setUp() {
        edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setLayoutParams(new android.view.ViewGroup.LayoutParams(2000, 800));
        edit.setText("hello world\nsecond line");
        // Measuring and laying out at an exact size gives the view a real text layout before any
        // tool runs.
        edit.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 2000, 800);
    }

    private <T extends TextToolBase> T tool(T tool) {
        tool.setEditText(edit);
        tool.setStyleListener(new com.dordabex.text.OnSelStateChangedListener() {
            @Override
            public void onTextStyleChanged(TextItemInfo styleInfo) {
                reported.add(styleInfo);
            }

            @Override
            public void onTextChanged(String text, int newSelEnd, boolean isSelText) {
            }
        });
        return tool;
    }

    /** Ranges of the non-empty spans of a kind, as "start-end" strings. */
    private <S> List<String> ranges(Class<S> kind, Object style) {
        Editable text = edit.getText();
        List<String> out = new ArrayList<>();
        for (S span : text.getSpans(0, text.length(), kind)) {
            // Only StyleSpans are filtered, and only when a style is given; a null style lists
            // every span of the kind. The (int) cast unboxes the style, which tests pass as a
            // Typeface constant.
            if (style != null && span instanceof StyleSpan && ((StyleSpan) span).getStyle() != (int) style) continue;
            // Empty spans are skipped, so a run shrunk to nothing does not appear as a range.
            if (text.getSpanStart(span) < text.getSpanEnd(span)) {
                out.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span));
            }
        }
        return out;
    }

    @Test
    public void boldItalicUnderlineToggleOnAndOff() {
        BoldTool bold = tool(new BoldTool());
        ItalicTool italic = tool(new ItalicTool());
        UnderlineTool underline = tool(new UnderlineTool());
        edit.setSelection(0, 5);
        bold.toggleBold();
        italic.toggleItalic();
        underline.toggleUnderline();
        assertEquals("[0-5]", ranges(StyleSpan.class, Typeface.BOLD).toString());
        assertEquals("[0-5]", ranges(StyleSpan.class, Typeface.ITALIC).toString());
        assertEquals("[0-5]", ranges(UnderlineTextSpan.class, null).toString());
        assertTrue(bold.isActive());

        // a caret inside bold text reads as bold; typing there extends the bold run
        bold.onSelectionChanged(3, 3);
        assertTrue(bold.isActive());
        // This mimics typing "XY" right after the bold run and letting the tool style the new
        // characters, so the run grows from 0-5 to 0-7.
        edit.getText().insert(5, "XY");
        bold.applyStyle(5, 7);
        assertEquals("[0-7]", ranges(StyleSpan.class, Typeface.BOLD).toString());

        // removing from the middle splits the run
        edit.setSelection(2, 4);
        bold.onSelectionChanged(2, 4);
        bold.toggleBold();
        // Removing bold from 2..4 out of the run 0..7 leaves two pieces, 0-2 and 4-7.
        assertEquals("[0-2, 4-7]", ranges(StyleSpan.class, Typeface.BOLD).toString());
        assertFalse(bold.isActive());

        edit.setSelection(0, 5);
        underline.onSelectionChanged(0, 5);
        underline.toggleUnderline();
        // The underline covered exactly 0..5, so removing it there leaves no non-empty range.
        assertTrue(ranges(UnderlineTextSpan.class, null).isEmpty());
    }

    @Test
    public void colourSplitsOtherColourAndSizeIsSet() {
        ColorTool color = tool(new ColorTool(Color.BLACK));
        edit.setSelection(0, 10);
        color.setColor(Color.RED);
        edit.setSelection(4, 6);
        color.setColor(Color.BLUE);
        Editable text = edit.getText();
        List<String> got = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Any colour other than red is written as "b"; only red and blue are expected here.
            got.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span) + (span.getForegroundColor() == Color.RED ? "r" : "b"));
        }
        // Sorting makes the comparison independent of the order getSpans returns.
        java.util.Collections.sort(got);
        // Blue over 4..6 inside red 0..10 splits the red span into 0-4 and 6-10.
        assertEquals("[0-4r, 4-6b, 6-10r]", got.toString());
        assertEquals(Color.BLUE, reported.get(reported.size() - 1).colorId);

        // This second tool shares the same view and report list.
        TextSizeTool size = tool(new TextSizeTool());
        size.setFontSize(20);
        size.applyStyle(0, 5);
        AbsoluteSizeSpan[] sizes = text.getSpans(0, 5, AbsoluteSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(20, sizes[0].getSize());
    }

    @Test
    public void alignmentCoversTheParagraph() {
        AlignmentTool align = tool(new AlignmentTool());
        edit.setSelection(2, 2);
        align.applyAlignment(TextSpannedType.ALIGN_CENTER);
        Editable text = edit.getText();
        AlignmentSpan.Standard[] spans = text.getSpans(0, 3, AlignmentSpan.Standard.class);
        assertEquals(1, spans.length);
        assertEquals(Layout.Alignment.ALIGN_CENTER, spans[0].getAlignment());
        // A caret at 2 still aligns the whole first paragraph, so the span starts at 0, the
        // paragraph start.
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(TextSpannedType.ALIGN_CENTER, reported.get(reported.size() - 1).type);
    }

    @Test
    public void bulletListContinuesOnNewlineAndEndsOnEmptyItem() {
        BulletTool2 bullets = tool(new BulletTool2());
        // The zero-width space plus "item" makes 5 characters, and the list span covers all of
        // them.
        edit.setText("\u200bitem");
        Editable text = edit.getText();
        text.setSpan(new BulletListSpan(), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.insert(5, "\n");
        // Styling the new newline continues the list. A placeholder goes after the newline with
        // its own list span, giving two spans.
        bullets.applyStyle(5, 6);
        assertEquals("\u200bitem\n\u200b", text.toString());
        assertEquals(2, text.getSpans(0, text.length(), BulletListSpan.class).length);

        // A newline typed at 7, right after the empty second item, ends the list. The empty item's
        // placeholder and the new newline are both removed.
        text.insert(7, "\n");
        bullets.applyStyle(7, 8);
        assertEquals("\u200bitem\n", text.toString());
    }

    @Test
    public void indentAndNumberedListFromStyleTextTool() {
        StyleTextTool style = tool(new StyleTextTool());
        edit.setSelection(2, 2);
        style.setLeadingState(40, 40, 1);
        style.onClick();
        IndentSpan[] spans = edit.getText().getSpans(0, 11, IndentSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, spans[0].getLeadingType());
        assertEquals(40, spans[0].getLeadingMargin(true));

        // A second click with type 4 replaces the type-1 indent instead of adding a span. The
        // later report must show the paragraph as an active numbered list.
        style.setLeadingState(60, 60, 4);
        style.onClick();
        spans = edit.getText().getSpans(0, 11, IndentSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, spans[0].getLeadingType());
        style.onSelectionChanged(2, 2);
        boolean numbered = false;
        for (TextItemInfo info : reported) {
            if (info.type == TextSpannedType.BULLET_NUMBER && info.active) numbered = true;
        }
        assertTrue(numbered);
    }

    @Test
    public void indentingAnIndentedLastEmptyLineAgainKeepsItsPlaceholder() {
        StyleTextTool style = tool(new StyleTextTool());
        edit.setText("hello world\n");
        // Offset 12 is the empty last line after the newline. Clicking twice must still leave
        // exactly one placeholder and one indent on that line.
        edit.setSelection(12, 12);
        style.setLeadingState(40, 40, 1);
        style.onClick();
        style.onClick();
        assertEquals("hello world\n\u200b", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(12, 13, IndentSpan.class).length);
    }

    @Test
    public void redoOfAScaledSizeKeepsTheRecordedSize() {
        TextSizeTool size = tool(new TextSizeTool());
        // Even with a scale set, redoing the size step must apply its recorded 55 as is. The test
        // checks the last span that getSpans returns.
        size.setScale(1f, 1.5f);
        EditStep step = new EditStep();
        step.steps.add(new com.dordabex.text.step.SizeStep(0, 5, 55));
        size.redoStep(edit.getText(), step);
        AbsoluteSizeSpan[] sizes = edit.getText().getSpans(0, 5, AbsoluteSizeSpan.class);
        assertEquals(55, sizes[sizes.length - 1].getSize());
    }

    @Test
    public void redoReplaysRecordedSteps() {
        EditStep step = new EditStep();
        step.steps.add(new BulletStep(edit.getText(), 0, 5, 1, 0, null));
        step.steps.add(new ColorStepItem(6, 11, Color.GREEN));
        // Both tools replay the same step. The assertions expect BoldTool to restore bold from the
        // step over 0..5, and ColorTool to restore green from the item over 6..11.
        tool(new BoldTool()).redoStep(edit.getText(), step);
        tool(new ColorTool(Color.BLACK)).redoStep(edit.getText(), step);
        assertEquals("[0-5]", ranges(StyleSpan.class, Typeface.BOLD).toString());
        ForegroundColorSpan[] colours = edit.getText().getSpans(6, 11, ForegroundColorSpan.class);
        assertEquals(Color.GREEN, colours[0].getForegroundColor());

        // a list step puts its item placeholder and mark back at the paragraph start
        android.text.SpannableString item = new android.text.SpannableString("\u200b");
        item.setSpan(new BulletListSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        EditStep list = new EditStep();
        // Offset 12 is the start of "second line", where redo must insert the item string carrying
        // its list span.
        list.steps.add(new BulletStep(edit.getText(), 12, 12, 2, 1, item));
        tool(new BulletTool2()).redoStep(edit.getText(), list);
        assertEquals("hello world\n\u200bsecond line", edit.getText().toString());
        // The restored list span must begin at the inserted placeholder, at the paragraph start.
        assertEquals(12, edit.getText().getSpanStart(edit.getText().getSpans(0, 20, BulletListSpan.class)[0]));
    }
}
