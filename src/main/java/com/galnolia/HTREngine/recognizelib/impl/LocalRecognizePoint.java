/*
 * Holds one mutable pen sample behind the RecognizePoint interface; each getter and setter reads
 * or writes the matching public field directly, so a change made through either path is seen by
 * both.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import com.galnolia.HTREngine.recognizelib.sdk.RecognizePoint;

/**
 * A pen point of the text engines: position, time, action (RecognizePoint.ACTION_*) and the id of
 * the line it belongs to.
 */
public class LocalRecognizePoint implements RecognizePoint {
    public float x;
    public float y;
    public long t;
    public int action;
    /**
     * The constructor leaves this at 0; it only changes when setId assigns the line id.
     */
    public long id;

    public LocalRecognizePoint(float x, float y, long t, int action) {
        this.x = x;
        this.y = y;
        this.t = t;
        this.action = action;
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getT() {
        return t;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void setId(long lineId) {
        this.id = lineId;
    }

    @Override
    public void setT(long time) {
        this.t = time;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }
}
