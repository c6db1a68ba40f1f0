package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One pen stroke: its points in writing order, kept in the list given (callers add to it), and
 * an id that rises with every trace made, so a later stroke always has a larger id.
 */
public class Trace {
    public static final AtomicLong NEXT_ID = new AtomicLong();

    public final List<TracePoint> points;
    public final long id;

    public Trace(List<TracePoint> points) {
        this.points = points;
        this.id = NEXT_ID.getAndIncrement();
    }

    /**
     * The union of the traces' boxes; an empty list gives an inverted box (see BoundBox.union).
     */
    public static BoundBox getBoundBox(List<Trace> traces) {
        List<BoundBox> boxes = new ArrayList<>(traces.size());
        for (Trace trace : traces) {
            boxes.add(trace.getBoundBox());
        }
        return BoundBox.union(boxes.iterator());
    }

    public BoundBox getBoundBox() {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (TracePoint point : points) {
            left = Math.min(left, point.getX());
            right = Math.max(right, point.getX());
            top = Math.min(top, point.getY());
            bottom = Math.max(bottom, point.getY());
        }
        return new BoundBox(left, right, top, bottom);
    }

    public TracePoint getEnd() {
        return points.get(points.size() - 1);
    }

    public long getId() {
        return id;
    }

    public List<TracePoint> getPoints() {
        return points;
    }

    public TracePoint getStart() {
        return points.get(0);
    }

    @Override
    public String toString() {
        return "Trace{id=" + id + ", points=" + points.size() + '}';
    }
}
