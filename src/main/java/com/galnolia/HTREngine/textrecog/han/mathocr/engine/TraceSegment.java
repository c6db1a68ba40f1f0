/*
 * Immutable record naming one trace by index and a range of point indices within it, as held in
 * RecognitionResult's per-position segment lists; toString prints all three fields.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

public class TraceSegment {

    public final int traceIndex;
    public final int startPointIndex;
    public final int endPointIndex;

    public TraceSegment(int traceIndex, int startPointIndex, int endPointIndex) {
        this.traceIndex = traceIndex;
        this.startPointIndex = startPointIndex;
        this.endPointIndex = endPointIndex;
    }

    @Override
    public String toString() {
        return "TraceSegment{" + "traceIndex=" + traceIndex + ", startPointIndex=" + startPointIndex + ", endPointIndex=" + endPointIndex + '}';
    }
}
