/*
 * Manages paragraph indents and list types kept as IndentSpan objects, each carrying a first-line
 * margin, a rest margin and an integer leading type. onClick applies the state given to
 * setLeadingState to every range the selection touches through applyToRange, which gets new
 * margins from offsetSingleMargin and clampLeading and then calls resetNextSpan to re-pin the
 * spans after it. onBeforeDelete and applyStyle work as a pair around each edit: the first records
 * whether a deleted newline touched a type-4 span, and the second repairs, stretches or splits
 * spans once the text has changed. onSelectionChanged reports the list type and whether the indent
 * can still grow or shrink.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.widget.EditText;

import com.dordabex.text.IndentSpan;
import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextSpanUtil;
import com.dordabex.text.TextToolListener;
import com.dordabex.text.step.EditStep;

public class StyleTextTool extends TextToolBase {


    /**
     * Written by setLeadingState and read by applyToRange and offsetSingleMargin. For type 1 the
     * two margins are offsets added to existing margins; for other types they only become the
     * margins of a new span.
     */
    public int leadingFirst = 0;
    public int leadingRest = 0;
    public int leadingType = 0;

    /**
     * The overridden setEditText and setStyleListener store into these instead of the base fields,
     * so code here reaches them through getEditText and getStyleListener; countStyles reads
     * editView directly.
     */
    public EditText editView;
    public OnSelStateChangedListener stateListener;

    public static int LEADING_STEP = 5;
    public static int LEADING_THRESHOLD = 50;
    /**
     * An instance field computed from the static values when the object is built, 50 * 5 = 250
     * with the shown values; later changes to the statics do not change it.
     */
    public final int MAX_LEADING = LEADING_THRESHOLD * LEADING_STEP;

    /**
     * When false, onClick does nothing if any AlignmentSpan in the selection is not ALIGN_NORMAL;
     * when true, those spans are removed before styling.
     */
    public boolean clearAlignment = false;

    /**
     * Set by onBeforeDelete and read, then cleared, by the next applyStyle call with an empty
     * range.
     */
    public boolean deletedNewline = false;

    public static int defaultLeading = 0;

    /**
     * Must be called before onClick, because applyToRange and offsetSingleMargin read these fields
     * instead of taking arguments.
     */
    public void setLeadingState(int leadFirst, int leadRest, int leadType) {
        this.leadingFirst = leadFirst;
        this.leadingRest = leadRest;
        this.leadingType = leadType;
    }

    @Override
    public void setEditText(EditText editText) {
        this.editView = editText;
    }

    @Override
    public void setStyleListener(OnSelStateChangedListener styleListener) {
        this.stateListener = styleListener;
    }

    @Override
    public OnSelStateChangedListener getStyleListener() {
        return stateListener;
    }

    @Override
    public EditText getEditText() {
        return editView;
    }

    @Override
    public void notifyStyleChanged() {
    }

    @Override
    public void undoStep(Editable editable, EditStep step) {

    }

    @Override
    public void redoStep(Editable editable, EditStep step) {

    }

    /**
     * Called after an edit with the changed range: start == end is handled as a deletion, any
     * other range as inserted text. Every path that does not return early ends with countStyles.
     */
    @Override
    public void applyStyle(int start, int end) {
        Editable editable = getEditText().getEditableText();

        Log.v("tool", "applyStyle_add start "+start+" "+end);

        // After a deletion flagged by onBeforeDelete, the range around start can hold several
        // IndentSpans; all are removed and the first one's margins and type are set again over the
        // whole range, so the merged text carries one span. resetNextSpan then re-pins the spans
        // that follow.
        if (start == end) {
            if (deletedNewline) {
                Editable editableReset = getEditText().getEditableText();
                int textLeadReset = TextSpanUtil.getTextLead(start, getEditText());
                int textEndReset = TextSpanUtil.getTextEnd(start, getEditText());
                IndentSpan[] spansReset = editableReset.getSpans(textLeadReset, textEndReset, IndentSpan.class);
                if (spansReset != null && spansReset.length > 0) {
                    IndentSpan indentSpan = spansReset[0];
                    for (IndentSpan span : spansReset) {
                        Log.v("tool", "beforeDeleteStyle textLead " + textLeadReset + " " + textEndReset + " spanStart " + editableReset.getSpanStart(span) + " " + editableReset.getSpanEnd(span));
                        editableReset.removeSpan(span);
                    }
                    int first = indentSpan.getLeadingMargin(true);
                    int reset = indentSpan.getLeadingMargin(false);
                    int type = indentSpan.getLeadingType();
                    editableReset.setSpan(new IndentSpan(first, reset, type), textLeadReset, textEndReset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                resetNextSpan(start);
            }
            // Cleared on every deletion so a stale flag cannot affect a later edit.
            deletedNewline = false;
            countStyles();
            return;
        }

        // Without a layout the line numbers below cannot be computed, so spans are left unchanged.
        Layout layout = getEditText().getLayout();
        if (layout == null) {
            return;
        }
        int start1 = 0;
        int end1 = 0;
        // Insertion inside one layout line: the last IndentSpan in the surrounding range is set
        // again over the whole range, since SPAN_EXCLUSIVE_EXCLUSIVE spans do not grow over text
        // inserted at their boundaries.
        if (layout.getLineForOffset(start) == layout.getLineForOffset(end)) {
            //append info is single
            start1 = TextSpanUtil.getTextLead(start, getEditText());
            end1 = TextSpanUtil.getTextEnd(start, getEditText());
            IndentSpan[] styles = editable.getSpans(start1, end1, IndentSpan.class);
            Log.v("tool", "applyStyle_add ---0--- styles "+styles.length+" textLead "+start1+" "+end1);
            if (styles.length > 0) {
                IndentSpan indentSpan = styles[styles.length - 1];
                editable.removeSpan(indentSpan);
                editable.setSpan(indentSpan, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int start2 = editable.getSpanStart(indentSpan);
                int end2 = editable.getSpanEnd(indentSpan);
                Log.v("tool", "applyStyle_add applySingle 111111 spanStart1 " + start2 + " " + end2 + " start1 " + start + " " + end);
                // Once the span covers more than one character, a leading zero-width space
                // (U+200B) that held it on an empty line is deleted; for example a span at 10..14
                // starting with U+200B ends up covering 10..13.
                if (end2 > start2 + 1 && editable.charAt(start2) == '\u200B') {
                    editable.delete(start2, start2 + 1);
                }
            }
        } else if (start > 0 && editable.charAt(start - 1) == '\n') {
            return;
        } else {
            //append info is Multi
            start1 = TextSpanUtil.getTextLead(start - 1, getEditText());
            end1 = TextSpanUtil.getTextEnd(start - 1, getEditText());
            IndentSpan[] styles = editable.getSpans(start1, end1, IndentSpan.class);
            Log.v("tool", "applyStyle_add ---1--- styles "+styles.length+" textLead "+start1+" "+end1);
            if (styles.length > 0) {
                IndentSpan indentSpan = styles[styles.length - 1];
                Log.v("tool", "applyStyle_add applyMulti " + "start " + start + " " + end);
                int first = indentSpan.getLeadingMargin(true);
                int reset = indentSpan.getLeadingMargin(false);
                int type = indentSpan.getLeadingType();

                int spanStart = editable.getSpanStart(indentSpan);
                int spanEnd = editable.getSpanEnd(indentSpan);

                Log.v("tool", "applyStyle_add applyMulti spanEnd " + spanEnd + " end_1 " + (end - 1) + " 空行 " + (spanStart + 1));
                // Only a single inserted newline is handled; other multi-line insertions keep
                // their spans unchanged.
                if (editable.subSequence(start, end).toString().equals("\n")) {

                    Log.v("tool", "applyStyle_add applyMulti spanEnd equals(-n) leadingType " + type);
                    // The span ends exactly where the newline went in. If it covered only a lone
                    // U+200B, that character and the new newline are both deleted; for example
                    // with the span at 10..11 and Enter pressed at 11, characters 10..12 are
                    // removed. Otherwise a U+200B is inserted after the newline and given a copy
                    // of the span so the new line keeps the style.
                    if (spanEnd == end - 1) {
                        //end is empty
                        if (spanEnd == spanStart + 1 && editable.charAt(spanStart) == '\u200B') {
                            editable.delete(end - 2, end);
                        } else {
                            editable.insert(end, "\u200B");
                            editable.setSpan(new IndentSpan(first, reset, type), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        TextSpanUtil.getTextLead(start, getEditText());
                        // The newline fell inside the span, so it is replaced by two copies: one
                        // from the span start to the end of the range before the newline, and one
                        // over the range that begins after it.
                        int headEnd1 = TextSpanUtil.getTextEnd(start, getEditText());
                        int endStart1 = TextSpanUtil.getTextLead(end, getEditText());
                        int endEnd1 = TextSpanUtil.getTextEnd(end, getEditText());

                        editable.removeSpan(indentSpan);
                        editable.setSpan(new IndentSpan(first, reset, type), spanStart, headEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new IndentSpan(first, reset, type), endStart1, endEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        countStyles();
    }

    /**
     * Applies the current leading state to every range the selection touches, then restores the
     * selection and notifies the listeners.
     */
    public void onClick() {
        AlignmentSpan.Standard[] alignmentSpans = getEditText().getEditableText().getSpans(getEditText().getSelectionStart(), getEditText().getSelectionEnd(), AlignmentSpan.Standard.class);
        boolean aligned = false;
        for (AlignmentSpan alignmentSpan : alignmentSpans) {
            if (alignmentSpan.getAlignment() != Layout.Alignment.ALIGN_NORMAL) {
                aligned = true;
                break;
            }
        }

        if (aligned) {
            if (!clearAlignment) {
                return;
            } else {
                Editable editable = getEditText().getEditableText();
                AlignmentSpan.Standard[] spans = editable.getSpans(getEditText().getSelectionStart(), getEditText().getSelectionEnd(), AlignmentSpan.Standard.class);
                for (AlignmentSpan span : spans) {
                    editable.removeSpan(span);
                }
            }
        }

        getEditText().getEditableText();
        int selStart = getEditText().getSelectionStart();
        int selEnd = getEditText().getSelectionEnd();

        Editable editable1 = getEditText().getEditableText();

        Layout layout1 = getEditText().getLayout();
        int line1 = layout1.getLineForOffset(selStart);
        int line2 = layout1.getLineForOffset(selEnd);

        int textLeadStart = TextSpanUtil.getTextLead(getEditText(), line1);
        int textLeadEnd = TextSpanUtil.getTextEnd(getEditText(), line2);

        Log.v("tool", "doClick_ textLeadStart " + textLeadStart + " textLeadEnd " + textLeadEnd);

        if (line1 == line2) {
            //单行
            applyToRange(editable1, textLeadStart, textLeadEnd);
        } else {
            //多行
            int lastStart = -1;
            int lastEnd = -1;
            Layout layout = getEditText().getLayout();
            int lineStart = layout.getLineForOffset(selStart);
            int lineEnd = layout.getLineForOffset(selEnd);
            // Several wrapped layout lines can map to the same range; comparing with the last
            // range applied styles each range once, which matters for type 1, where a second pass
            // would add the margin offsets again.
            for (int i = lineStart; i <= lineEnd; i++) {
                int textLeadStartDo = TextSpanUtil.getTextLead(getEditText(), i);
                int textLeadEndDo = TextSpanUtil.getTextEnd(getEditText(), i);

                if (textLeadStartDo != lastStart || textLeadEndDo != lastEnd) {
                    applyToRange(editable1, textLeadStartDo, textLeadEndDo);
                    lastStart = textLeadStartDo;
                    lastEnd = textLeadEndDo;
                }
            }
        }
        countStyles();

        IgnoreTextListener ignoreListener = getIgnoreListener();
        if (ignoreListener != null) {
            ignoreListener.addIgnoreText(getEditText().getText());
        }

        // The U+200B inserts and deletes above can move the cursor, so the offsets captured before
        // styling are set again.
        int textLength = getEditText().getEditableText().length();
        getEditText().setSelection(Math.min(selStart, textLength), Math.min(selEnd, textLength));

        int maxHeight = TextSpanUtil.getEndLineBottom(getEditText().getLayout());
        TextToolListener textListener = getTextListener();
        if (textListener != null) {
            textListener.onMaxHeightFromStyle(maxHeight);
        }
    }

    /**
     * Restyles one range: offsetSingleMargin computes the new margins and type, overlapping spans
     * are cut back to their parts outside the range, and a new span is set only if the computed
     * first margin is positive and the type is not 0. For example, applying type 2 to a range
     * whose span is already type 2 yields {0, 0, 2}, so no span is set and the style is switched
     * off.
     */
    public final void applyToRange(Editable editable, int lineStart, int lineEnd) {

        boolean isCenter = lineEnd == lineStart + 1 && TextUtils.equals("\n", editable.subSequence(lineStart, lineEnd).toString());

        Log.v("tool", "doClick_ doSingle textLeadStart " + lineStart + " textLeadEnd " + lineEnd + " isCenter " + isCenter);

        int type = leadingType;

        int[] ints = offsetSingleMargin(editable, type, lineStart, lineEnd);

        int defaultTempFirst = ints.length >= 3 ? ints[0] : 0;
        int defaultTempRest = ints.length >= 3 ? ints[1] : 0;
        int defaultTempType = ints.length >= 3 ? ints[2] : -1;

        Log.v("tool", "doClick_ doSingle offset first " + defaultTempFirst + " reset " + defaultTempRest + " type " + defaultTempType + " mLeadingType " + leadingType);


        // An empty range has nothing a span could cover, so a U+200B is inserted and given the raw
        // leading state; lineEnd grows by one to include it.
        if (lineStart == lineEnd) {
            //空行
            editable.insert(lineStart, "\u200B");
            lineEnd += 1;
            editable.setSpan(new IndentSpan(leadingFirst, leadingRest, leadingType), lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            //非空行
            IndentSpan[] spans = editable.getSpans(lineStart, lineEnd, IndentSpan.class);

            int oneType = 0;

            for (IndentSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                int first = span.getLeadingMargin(true);
                int reset = span.getLeadingMargin(false);
                oneType = span.getLeadingType();

                editable.removeSpan(span);
                Log.v("tool", "doClick_ doSingle spanStart " + spanStart + " spanEnd " + spanEnd + " oneType " + oneType);
                // Parts of an old span before or after the range keep the old margins and type as
                // separate spans.
                if (spanStart < lineStart) {
                    editable.setSpan(new IndentSpan(first, reset, oneType), spanStart, lineStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > lineEnd) {
                    editable.setSpan(new IndentSpan(first, reset, oneType), lineEnd, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // When exactly one span was removed and its type matches the requested one, a leading
            // U+200B that held it is deleted.
            if (spans.length == 1) {
                //只有重置的一种样式参与
                if (oneType == type && editable.charAt(lineStart) == '\u200B'
                        && (lineEnd > lineStart + 1 || defaultTempFirst <= 0 || defaultTempType == 0)) {
                    editable.delete(lineStart, lineStart + 1);
                    lineEnd -= 1;
                }
            } else {
                editable.charAt(lineStart);
            }

            Log.v("tool", "doClick_ doSingle do------------->> first " + defaultTempFirst + " reset " + defaultTempRest + " type " + defaultTempType + "  mLeadingType " + leadingType);
            //全行应用
            if (defaultTempFirst > 0 && defaultTempType != 0) {
                editable.setSpan(new IndentSpan(defaultTempFirst, defaultTempRest, defaultTempType), lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (editable.length() > lineEnd) {
            resetNextSpan(lineEnd);
        }
    }

    /**
     * Starting at lineEnd, replaces the first IndentSpan of each following range with a copy set
     * exactly on that range's bounds, then recurses from textEnd + 1. It stops at the end of the
     * text or at the first range without an IndentSpan, so recursion depth grows with the number
     * of consecutive styled ranges; other spans in the same range are left as they are.
     */
    public final void resetNextSpan(int lineEnd) {
        Editable editable = getEditText().getEditableText();
        Log.v("tool", "doClick_ resetNextSpan_start " + lineEnd);
        if (lineEnd >= editable.length()) {
            return;
        }
        int textLead = TextSpanUtil.getTextLead(lineEnd, getEditText());
        int textEnd = TextSpanUtil.getTextEnd(lineEnd, getEditText());
        Log.v("tool", "doClick_ resetNextSpan textLead " + textLead + " " + textEnd);
        IndentSpan[] spans = editable.getSpans(textLead, textEnd, IndentSpan.class);
        if (spans != null && spans.length > 0) {
            IndentSpan indentSpan = spans[0];
            Log.v("tool", "doClick_ resetNextSpan next leadingType " + indentSpan.getLeadingType());
            editable.removeSpan(indentSpan);
            editable.setSpan(new IndentSpan(indentSpan.getLeadingMargin(true), indentSpan.getLeadingMargin(false), indentSpan.getLeadingType()), textLead, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.v("tool", "doClick_ resetNextSpan redo !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! spans " + spans.length);
            if (editable.length() > textEnd) {
                resetNextSpan(textEnd + 1);
            }
        } else {
            Log.v("tool", "doClick_ resetNextSpan spans --or-- length ");
        }

    }

    /**
     * Returns {first, rest, type} from the first IndentSpan in the range. Type 1 adds leadingFirst
     * and leadingRest to the old margins through clampLeading and, when the old type differs,
     * keeps the old type. Another type equal to the old one gives zero margins, which applyToRange
     * treats as removal; a different one keeps the old first margin with the new type. Unless the
     * result type is 1, rest is set equal to first. Example: an old type-1 span at 20/20 with
     * offsets 5 and 5 gives {25, 25, 1}.
     */
    private int[] offsetSingleMargin(Editable editable, int type, int lineStart, int lineEnd) {
        IndentSpan[] spans = editable.getSpans(lineStart, lineEnd, IndentSpan.class);

        if (spans.length > 0) {
            IndentSpan indentSpan = spans[0];
            int first = indentSpan.getLeadingMargin(true);
            int reset = indentSpan.getLeadingMargin(false);
            int oldType = indentSpan.getLeadingType();
            int pageType = 0;
            //前后值一样,再改变
            if (oldType == type) {

                if (type == 1) {
                    pageType = 1;

                    first = clampLeading(first, leadingFirst);
                    reset = clampLeading(reset, leadingRest);
                } else {
                    pageType = type;
                    first = 0;
                    reset = 0;
                }
            } else {
                //前后值不一样
                if (type == 1) {
                    pageType = oldType;

                    first = clampLeading(first, leadingFirst);
                    reset = clampLeading(reset, leadingRest);
                } else {
                    pageType = type;
                }
            }
            reset = pageType == 1 ? reset : first;
            Log.v("tool", "offsetSingleMargin first " + first + " reset " + reset + " type " + pageType + " leadingType " + leadingType);
            return new int[]{first, reset, pageType};
        } else {
            // With no span the requested type is used as is; type 1 clamps the offsets from 0, so
            // a negative leadingFirst gives 0, while other types take leadingFirst for both
            // margins.
            int first = leadingFirst;
            int reset = first;
            if (type == 1) {
                first = clampLeading(0, first);
                reset = clampLeading(0, leadingRest);
            }
            return new int[]{first, reset, type};
        }
    }

    /**
     * Adds a step to a margin and keeps the result within 0..MAX_LEADING. With MAX_LEADING 250:
     * clampLeading(240, 20) gives 250, clampLeading(30, -50) gives 0, clampLeading(0, -5) gives 0,
     * and clampLeading(250, 5) stays 250. A margin at or above the cap is returned unchanged when
     * the step is positive.
     */
    public final int clampLeading(int pageLeading, int leadingStep) {
        int temp = pageLeading + leadingStep;

        if (pageLeading == 0 && leadingStep <= 0) {
            return 0;
        } else if (pageLeading >= MAX_LEADING && leadingStep > 0) {
            return pageLeading;
        }

        if (temp > MAX_LEADING) {
            return MAX_LEADING;
        }
        return Math.max(temp, 0);
    }

    /**
     * Runs before a deletion. The second argument is added to start, so it acts as a length:
     * onBeforeDelete(8, 1) checks 8..9. The flag is cleared first, and set only if the removed
     * text contains a newline and an overlapping IndentSpan has type 4.
     */
    @Override
    public void onBeforeDelete(int start, int end) {

        Editable editableBackspace = getEditText().getEditableText();
        int textLeadBackspace = start;
        int textEndBackspace = end + start;

        deletedNewline = false;
        String text = editableBackspace.subSequence(textLeadBackspace, textEndBackspace).toString();
        if (!text.contains("\n")) {
            return;
        }

        IndentSpan[] spans = editableBackspace.getSpans(textLeadBackspace, textEndBackspace, IndentSpan.class);

        if (spans != null && spans.length > 0) {
            for (IndentSpan span : spans) {
                Log.v("tool", "beforeDeleteStyle getLeadingType " + span.getLeadingType());
                if (span.getLeadingType() == 4) {
                    deletedNewline = true;
                }
            }
        } else {
            Log.v("tool", "beforeDeleteStyle spans is none ");
        }
    }

    /**
     * Gathers one leading type and the smallest and largest first-line margin over the IndentSpans
     * in the selected range; types 2, 3 and 4 switch on BULLET, BULLET_BLOCK and BULLET_NUMBER.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (getEditText() == null) return;

        int textLead = TextSpanUtil.getTextLead(selStart, getEditText());
        int textEnd = TextSpanUtil.getTextEnd(selEnd, getEditText());
        int widthMax = -1;
        int widthMin = -1;

        IndentSpan[] spans = getEditText().getEditableText().getSpans(textLead, textEnd, IndentSpan.class);
        int type = 0;
        if (spans != null && spans.length > 0) {
            for (IndentSpan span : spans) {
                int thisType = span.getLeadingType();
                // The first span sets the type and a span of another type resets it to 0, after
                // which the next span sets it again; spans typed 2 then 3 end at 0, so no list
                // state is reported on.
                if (type == 0) {
                    type = thisType;
                } else if (thisType != type) {
                    type = 0;
                }

                int w = span.getLeadingMargin(true);
                if (widthMin == -1 || w <= widthMin) {
                    widthMin = w;
                }

                if (widthMax == -1 || w >= widthMax) {
                    widthMax = w;
                }
            }
        }

        OnSelStateChangedListener listener = getStyleListener();
        if (listener != null) {
            listener.onTextStyleChanged(new TextItemInfo(TextSpannedType.BULLET, type == 2));
            listener.onTextStyleChanged(new TextItemInfo(TextSpannedType.BULLET_BLOCK, type == 3));
            listener.onTextStyleChanged(new TextItemInfo(TextSpannedType.BULLET_NUMBER, type == 4));
            // With no spans both widths stay -1, so LEADING is reported on and LEADING_BACK off. A
            // largest width of 250 or more turns LEADING off, and a smallest width under 50 turns
            // LEADING_BACK off.
            listener.onTextStyleChanged(new TextItemInfo(TextSpannedType.LEADING, widthMax < MAX_LEADING));
            listener.onTextStyleChanged(new TextItemInfo(TextSpannedType.LEADING_BACK, widthMin >= LEADING_THRESHOLD));
        }
    }

    /**
     * Logs every IndentSpan in the text with its bounds, margins and type and returns how many
     * there are; the callers here ignore the count.
     */
    public final int countStyles() {
        Editable editable = editView.getEditableText();
        IndentSpan[] spans = editable.getSpans(0, editable.length(), IndentSpan.class);
        Log.v("tool", "getAllStype length " + spans.length);
        for (IndentSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            int first = span.getLeadingMargin(true);
            int reset = span.getLeadingMargin(false);
            int type = span.getLeadingType();
            editable.charAt(TextSpanUtil.getTextLead(spanStart, getEditText()));
            Log.v("tool", " getAllStype  spanStart-spanEnd " + spanStart + " " + spanEnd + " first " + first + " rest " + reset + " type " + type);
        }
        return spans.length;
    }
}
