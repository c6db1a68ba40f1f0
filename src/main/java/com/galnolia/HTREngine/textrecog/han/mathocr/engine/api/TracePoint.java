/*
 * An immutable pen position read by Extractor as two floats; Trace keeps these in writing order
 * and takes their minimum and maximum to build its bounding box.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

/**
 * One pen position of a trace.
 */
public class TracePoint {
    public final float x;
    public final float y;

    public TracePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
