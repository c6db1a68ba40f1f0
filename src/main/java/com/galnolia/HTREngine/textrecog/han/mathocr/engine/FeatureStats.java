package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

/**
 * Point count, centre and spread of a set of traces, used to normalise the model features.
 */
public class FeatureStats {
    public final int count;
    public final float meanX;
    public final float meanY;
    public final float stdX;
    public final float stdY;

    public FeatureStats(int count, float meanX, float meanY, float stdX, float stdY) {
        this.count = count;
        this.meanX = meanX;
        this.meanY = meanY;
        this.stdX = stdX;
        this.stdY = stdY;
    }
}
