/*
 * Applies and tracks paragraph alignment in the tool's EditText using AlignmentSpan.Standard
 * spans. applyAlignment turns a TextSpannedType into a Layout.Alignment, splits any existing
 * alignment spans at segment edges, and lays a new span over each segment that has no
 * LeadingMarginSpan. onSelectionChanged reads the alignment of the cursor line, makes alignment
 * spans and zero-width-space placeholders on empty lines consistent, and reports the state. Both
 * paths end in notifyStyleChanged, which sends alignType to the style listener. The alignment and
 * alignType fields are the state these paths share, and both paths keep them in step.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.LeadingMarginSpan;

import com.dordabex.text.IndentSpan;
import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.step.EditStep;

public class AlignmentTool extends TextToolBase {

    /**
     * Holds the alignment last applied or read from the cursor line; alignType is its
     * TextSpannedType counterpart and is the value the listener receives.
     */
    public Alignment alignment = Alignment.ALIGN_NORMAL;
    public TextSpannedType alignType = TextSpannedType.ALIGN_NORMAL;

    public void applyAlignment(TextSpannedType type) {

        //如果当前行有Indent并且回退到了头则移除Indent
        Editable editable = getEditText().getEditableText();
        // Looks for an IndentSpan of type 1 within the selection whose margin has fallen to zero
        // or less, and removes it; the break means only the first match is removed.
        IndentSpan[] spans = editable.getSpans(getEditText().getSelectionStart(), getEditText().getSelectionEnd(), IndentSpan.class);
        for (IndentSpan span : spans) {
            if (span.getLeadingType() == 1 && span.getLeadingMargin(true) <= 0) {
                editable.removeSpan(span);
                break;
            }
        }

        alignType = type;

        // A type other than these three leaves alignment at its previous value, while alignType
        // still records the type that was passed in.
        if (type == TextSpannedType.ALIGN_NORMAL) {
            alignment = Alignment.ALIGN_NORMAL;
        } else if (type == TextSpannedType.ALIGN_CENTER) {
            alignment = Alignment.ALIGN_CENTER;
        } else if (type == TextSpannedType.ALIGN_RIGHT) {
            alignment = Alignment.ALIGN_OPPOSITE;
        }

        editable = getEditText().getEditableText();

        int selStart = getEditText().getSelectionStart();
        int selEnd = getEditText().getSelectionEnd();
        // Widens the selection with the TextSpanUtil helpers; the loop below steps from begin
        // toward end, one getTextEnd segment at a time.
        int begin = TextSpanUtil.getTextLead(selStart, getEditText());
        int end = TextSpanUtil.getTextEnd(selEnd, getEditText());

        // An empty range gives a span nothing to cover, so a zero-width space is inserted and
        // aligned. Because end still equals begin afterward, the loop below is skipped.
        if (begin == end) {
            editable.insert(begin, "\u200B");
            editable.setSpan(new AlignmentSpan.Standard(alignment), begin, begin + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The loop only moves forward while getTextEnd(txtStart) returns a position greater than
        // txtStart.
        for (int txtStart = begin; txtStart < end; ) {
            int txtEnd = TextSpanUtil.getTextEnd(txtStart, getEditText());
            //获取选中区域内的alignspan,只处理当前的起始终止区间
            AlignmentSpan.Standard[] localalignspans = editable.getSpans(txtStart, txtEnd, AlignmentSpan.Standard.class);
            // Splits old spans at the segment edges so that only this segment loses its alignment.
            // Example: a span at 0..20 with a segment at 5..12 becomes spans at 0..5 and 12..20,
            // both keeping the old alignment.
            for (AlignmentSpan.Standard span : localalignspans) {
                int _start = editable.getSpanStart(span);
                int _end = editable.getSpanEnd(span);
                editable.removeSpan(span);
                //移除老的Alignment span并保存老的范围到新的span
                if (_start < txtStart)
                    editable.setSpan(new AlignmentSpan.Standard(span.getAlignment()), _start, txtStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (_end > txtEnd)
                    editable.setSpan(new AlignmentSpan.Standard(span.getAlignment()), txtEnd, _end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // A segment that carries any LeadingMarginSpan gets no new alignment span, so after
            // the split above it has no alignment span at all.
            LeadingMarginSpan[] spans1 = editable.getSpans(txtStart, txtEnd, LeadingMarginSpan.class);
            if (spans1 == null || spans1.length == 0)
                editable.setSpan(new AlignmentSpan.Standard(alignment), txtStart, txtEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            txtStart = txtEnd;
        }

        notifyStyleChanged();
    }


    @Override
    public void notifyStyleChanged() {
        OnSelStateChangedListener selStateChangedListener = getStyleListener();
        if (selStateChangedListener != null) {
            selStateChangedListener.onTextStyleChanged(new TextItemInfo(alignType, true));
        }
    }

    @Override
    public void applyStyle(int start, int end) {

    }

    /**
     * The alignment is reset to ALIGN_NORMAL first, so a line without a span reads as normal; when
     * several spans start at the line, the last one returned wins.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        Editable editable = getEditText().getEditableText();
        alignment = Alignment.ALIGN_NORMAL;
        //查找当前行的alignspan，根据alignment判断状态
        int lineStart = TextSpanUtil.getLineStart(getEditText(), selStart);
        AlignmentSpan.Standard[] alignSpans = editable.getSpans(lineStart, lineStart + 1, AlignmentSpan.Standard.class);
        for (AlignmentSpan.Standard span : alignSpans) {
            alignment = span.getAlignment();
        }
        //空行的处理
        if (selStart == selEnd) {
            // With a caret inside a non-empty line, the alignment is spread over the whole
            // segment. Example: a span at 3..6 in the segment 0..10 is cleared and replaced by a
            // span at 0..10 with the same alignment. If no span touches the character before the
            // caret, the segment's alignment spans are cleared instead.
            if (selStart > 0 && selStart < editable.length() && editable.charAt(selStart - 1) != '\n') {
                int textLead = TextSpanUtil.getTextLead(selStart - 1, getEditText());
                int textEnd = TextSpanUtil.getTextEnd(selStart - 1, getEditText());
                //检查选中区域的最后一个alignspan对整段的影响。
                AlignmentSpan.Standard[] spans = editable.getSpans(selStart - 1, selStart, AlignmentSpan.Standard.class);
                if (spans != null && spans.length > 0) {
                    AlignmentSpan.Standard lastalignspan = spans[spans.length - 1];
                    int lastalignspanstart = editable.getSpanStart(lastalignspan);
                    int lastalignspanend = editable.getSpanEnd(lastalignspan);
                    if (lastalignspanstart > textLead || lastalignspanend < textEnd) {
                        clearAlignmentSpans(editable, textLead, textEnd);
                        editable.setSpan(new AlignmentSpan.Standard(lastalignspan.getAlignment()), textLead, textEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    clearAlignmentSpans(editable, textLead, textEnd);
                }
            }

            // A zero-width space that ends the line (and is not its only character) and lies under
            // a LeadingMarginSpan is deleted. The early return skips the alignType update and the
            // notification.
            int tlineEnd = TextSpanUtil.getLineEnd(getEditText(), selStart);
            //删除行尾的占位符
            if (tlineEnd > 0 && tlineEnd <= editable.length() && editable.charAt(tlineEnd - 1) == '\u200B' && tlineEnd - 1 != lineStart) {
                LeadingMarginSpan[] spans1 = editable.getSpans(tlineEnd - 1, tlineEnd, LeadingMarginSpan.class);
                if (spans1 != null && spans1.length > 0) {
                    editable.delete(tlineEnd - 1, tlineEnd);
                    return;
                }
            }
            //光标移动到占位符之前
            if (selStart > 0 && editable.charAt(selStart - 1) == '\u200B') {
                LeadingMarginSpan[] spans1 = editable.getSpans(selStart - 1, selStart, LeadingMarginSpan.class);
                if (spans1 == null || spans1.length == 0) {
                    getEditText().setSelection(selStart - 1);
                    return;
                }
            }

            //创建占位符，保证空行的对齐和scale
            if (selStart == 0 || editable.charAt(selStart - 1) == '\n') {
                // A caret on an empty last line of non-empty text gets a zero-width space
                // inserted, so that the line has a character that a span can cover.
                if (selStart == editable.length() && editable.length() != 0) {//如果在最后一行的空行，需要插入空白符
                    editable.replace(selStart, selStart, "\u200B");
                }
            }
        }

        // ALIGN_OPPOSITE is reported as ALIGN_RIGHT, the reverse of the mapping in applyAlignment.
        if (alignment == Alignment.ALIGN_NORMAL) {
            alignType = TextSpannedType.ALIGN_NORMAL;
        } else if (alignment == Alignment.ALIGN_CENTER) {
            alignType = TextSpannedType.ALIGN_CENTER;
        } else if (alignment == Alignment.ALIGN_OPPOSITE) {
            alignType = TextSpannedType.ALIGN_RIGHT;
        }
        notifyStyleChanged();
    }

    /**
     * Removes the alignment spans that overlap start..end, and re-adds the parts of each span that
     * lie outside that range with the old alignment; this is the same split that applyAlignment
     * performs for each segment.
     */
    public void clearAlignmentSpans(Editable editable, int start, int end) {
        //获取选中区域内的alignspan
        AlignmentSpan.Standard[] localalignspans = editable.getSpans(start, end, AlignmentSpan.Standard.class);
        for (AlignmentSpan.Standard span : localalignspans) {
            int _start = editable.getSpanStart(span);
            int _end = editable.getSpanEnd(span);
            editable.removeSpan(span);
            //移除老的Alignment span并保存老的范围到新的span
            if (_start < start)
                editable.setSpan(new AlignmentSpan.Standard(span.getAlignment()), _start, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (_end > end)
                editable.setSpan(new AlignmentSpan.Standard(span.getAlignment()), end, _end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public void undoStep(Editable editable, EditStep step) {
    }

    @Override
    public void redoStep(Editable editable, EditStep step) {
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
    }

    @Override
    public void onBeforeDelete(int start, int count) {

    }
}
