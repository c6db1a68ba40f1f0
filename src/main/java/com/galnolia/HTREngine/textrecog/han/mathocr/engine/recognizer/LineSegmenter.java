package com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.StrokeUtils;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.BoundBox;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Splits handwriting into lines and each line into tokens (the groups recognized one at a time).
 * A stroke joins a line when its vertical extent overlaps the line's; lines run top to bottom.
 * Within a line, strokes are ordered by their left edge (right edge, from the right, for
 * right-to-left writing) and a new token starts where the horizontal gap to the strokes before
 * exceeds the line's character size (half of it for CJK).
 */
public class LineSegmenter {

    public static final float LONG_LINE_RATIO = 12f;

    /**
     * True for a line more than twelve characters wide.
     */
    public static boolean isLongLine(List<Trace> traces) {
        if (traces.isEmpty()) {
            return false;
        }
        return Trace.getBoundBox(traces).getWidth() > LONG_LINE_RATIO * StrokeUtils.percentileSize(traces);
    }

    public static List<List<List<Trace>>> extractLines(List<Trace> traces, String language, final boolean rtl) {
        List<Trace> byTop = new ArrayList<>(traces);
        Collections.sort(byTop, new Comparator<Trace>() {
            @Override
            public int compare(Trace a, Trace b) {
                return Float.compare(a.getBoundBox().getTop(), b.getBoundBox().getTop());
            }
        });
        List<List<Trace>> lines = new ArrayList<>();
        float lineBottom = -Float.MAX_VALUE;
        for (Trace trace : byTop) {
            BoundBox box = trace.getBoundBox();
            if (lines.isEmpty() || box.getTop() > lineBottom) {
                lines.add(new ArrayList<Trace>());
                lineBottom = box.getBottom();
            } else {
                lineBottom = Math.max(lineBottom, box.getBottom());
            }
            lines.get(lines.size() - 1).add(trace);
        }
        boolean cjk = language != null && (language.startsWith("zh") || language.startsWith("ja"));
        List<List<List<Trace>>> result = new ArrayList<>(lines.size());
        for (List<Trace> line : lines) {
            Collections.sort(line, new Comparator<Trace>() {
                @Override
                public int compare(Trace a, Trace b) {
                    return rtl ? Float.compare(b.getBoundBox().getRight(), a.getBoundBox().getRight())
                            : Float.compare(a.getBoundBox().getLeft(), b.getBoundBox().getLeft());
                }
            });
            float maxGap = StrokeUtils.percentileSize(line) * (cjk ? 0.5f : 1f);
            List<List<Trace>> tokens = new ArrayList<>();
            float edge = 0;
            for (Trace trace : line) {
                BoundBox box = trace.getBoundBox();
                float gap = rtl ? edge - box.getRight() : box.getLeft() - edge;
                if (tokens.isEmpty() || gap > maxGap) {
                    tokens.add(new ArrayList<Trace>());
                    edge = rtl ? box.getLeft() : box.getRight();
                } else {
                    edge = rtl ? Math.min(edge, box.getLeft()) : Math.max(edge, box.getRight());
                }
                tokens.get(tokens.size() - 1).add(trace);
            }
            result.add(tokens);
        }
        return result;
    }
}
