/*
 * Wraps a trace as a ComponentNode with a limit and an anchor point, and supplies static helpers
 * that give a stroke's direction near its start or end. Each helper pairs an endpoint with the
 * point max(2*limit, 5) samples away. When the trace has that many points or fewer, it uses the
 * opposite endpoint instead. It returns atan2 of the difference in radians between -π and π, and
 * two equal points give 0.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.TracePoint;

import java.util.LinkedList;

public class TraceAngleFeature extends ComponentNode {

    public double anchorX;
    public double anchorY;

    public TraceAngleFeature() {
        super(new Trace(new LinkedList<TracePoint>()));
    }

    public TraceAngleFeature(final Trace trace, final int limit, double anchorX, double anchorY) {
        super(trace);
        setLimit(limit);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public static double endAngle(final Trace trace, final int limit) {
        // With 20 points and limit 4 the gap is 8, so p1 is index 12 and p2 is index 19;
        // startAngle would pair index 0 with index 8.
        final int lastPointLimit = Math.max(limit * 2, 5);
        final TracePoint p1;
        if (trace.getPoints().size() <= lastPointLimit) {
            p1 = trace.getStart();
        } else {
            p1 = trace.getPoints().get(trace.getPoints().size() - lastPointLimit);
        }
        final TracePoint p2 = trace.getEnd();
        final double x = p2.getX() - p1.getX();
        final double y = p2.getY() - p1.getY();
        return Math.atan2(y, x);
    }

    public static double startAngle(final Trace trace, final int limit) {
        final int startPointLimit = Math.max(limit * 2, 5);
        final TracePoint p1 = trace.getStart();
        final TracePoint p2;
        if (trace.getPoints().size() <= startPointLimit) {
            p2 = trace.getEnd();
        } else {
            p2 = trace.getPoints().get(startPointLimit);
        }
        final double x = p2.getX() - p1.getX();
        final double y = p2.getY() - p1.getY();
        return Math.atan2(y, x);
    }
}
