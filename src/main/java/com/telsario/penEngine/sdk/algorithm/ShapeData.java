/*
 * Abstract result of shape recognition: a type code, raw bytes and the recognized outline as an
 * android Path. The CURVE_TYPE constants cover lines, circles, polygons, triangles, stars,
 * parabolas, arrowed lines and parabolas, heart and cloud. They are numbered 0 through 22 with no
 * gaps.
 */
package com.telsario.penEngine.sdk.algorithm;

import android.graphics.Path;

public abstract class ShapeData {
    /* Says unknown. */
    public final static short CURVE_TYPE_UNKNOWN = 0;
    /* Straight line. */
    public final static short CURVE_TYPE_LINE = 1;
    /* circle. */
    public final static short CURVE_TYPE_CIRCLE = 2;
    /* Polyline. */
    public final static short CURVE_TYPE_POLYLINE = 3;
    /* Polygon. */
    public final static short CURVE_TYPE_POLYGON = 4;
    /* Curve. */
    public final static short CURVE_TYPE_CURVE = 5;
    /* rectangle. */
    public final static short CURVE_TYPE_RECTANGLE = 6;
    /* Parallelogram. */
    public final static short CURVE_TYPE_PARALLELOGRAM = 7;
    /* Trapezoid. */
    public final static short CURVE_TYPE_TRAPEZOID = 8;
    /* rhombus. */
    public final static short CURVE_TYPE_DIAMOND = 9;
    /* isosceles triangle. */
    public final static short CURVE_TYPE_ISOSCELES_TRIANGLE = 10;
    /* equilateral triangle. */
    public final static short CURVE_TYPE_EQUILATERAL_TRIANGLE = 11;
    /* Five-pointed star. */
    public final static short CURVE_TYPE_PENTAGRAM = 12;
    /* pentagon. */
    public final static short CURVE_TYPE_PENTAGON = 13;
    /* Parabola. */
    public final static short CURVE_TYPE_PARABOLA = 14;
    /* Line with start arrow. */
    public final static short CURVE_TYPE_LINE_START_ARROW = 15;
    /* Straight line with end arrow. */
    public final static short CURVE_TYPE_LINE_END_ARROW = 16;
    /* Line with arrows on both sides. */
    public final static short CURVE_TYPE_LINE_STARTEND_ARROW = 17;
    /* Parabola with arrow at start. */
    public final static short CURVE_TYPE_PARABOLA_START_ARROW = 18;
    /* Parabola with arrow at end. */
    public final static short CURVE_TYPE_PARABOLA_END_ARROW = 19;
    /* Parabola with arrows on both sides. */
    public final static short CURVE_TYPE_PARABOLA_STARTEND_ARROW = 20;
    /* heart. */
    public final static short CURVE_TYPE_HEART = 21;
    /* Cloud. */
    public final static short CURVE_TYPE_CLOUD = 22;

    /**
     * The constants are short but this returns int. A short widens to int, so getType() ==
     * CURVE_TYPE_LINE compares directly. Storing the result in a short variable needs an explicit
     * cast, for example (short) getType().
     */
    public abstract int getType();

    public abstract byte[] getData();

    /**
     * Gives the recognized figure as a drawable Path, the same type
     * AlgorithmInterface.countDataPath builds from raw strokes, so both results can be drawn the
     * same way.
     */
    public abstract Path getShapePath();

    public static ShapeData parseShapeData(byte[] data) {
        return null;
    }
}
