/*
 * Mutable holder of the three tuning numbers passed to AccessibilityServiceFunc.enableEstimated
 * for predicted strokes: sampling period, real point count and extension length.
 */
package com.dordabex.globalwrite.sdk;

/**
 * 预估笔迹参数
 */
public class EstimatedParams {

    public EstimatedParams() {
    }

    /**
     * Replaces all three field defaults at once; there is no range check, so zero or negative
     * values pass through as given.
     */
    public EstimatedParams(int timeLot, int pointCount, int traceLength) {
        this.timeLot = timeLot;
        this.pointCount = pointCount;
        this.traceLength = traceLength;
    }

    /**
     * 取点时时间段(ms) 默认值 16
     */
    public int timeLot = 16;

    /**
     * 真实笔迹的点数 默认值 7
     */
    public int pointCount = 7;

    /**
     * 预估延长长度 默认值 200
     */
    public int traceLength = 200;

    public int getPointCount() {
        return pointCount;
    }

    public int getTimeLot() {
        return timeLot;
    }

    public int getTraceLength() {
        return traceLength;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setTimeLot(int timeLot) {
        this.timeLot = timeLot;
    }

    public void setTraceLength(int traceLength) {
        this.traceLength = traceLength;
    }
}
