/*
 * Mutable settings passed to DrawInterface.setEstimatedParams for stroke prediction.
 */
package com.telsario.penEngine.sdk.draw;

public final class EstimatedParams {
    public int timeLot; //Time interval
    public int pointCount; //Number of predicted points
    public int traceLength; //Track prediction length

    /**
     * Defaults are timeLot 16, pointCount 7 and traceLength 200. The three-argument constructor
     * and the setters store values unchecked, so zero or negative values pass through as given.
     */
    public EstimatedParams() {
        timeLot = 16;
        pointCount = 7;
        traceLength = 200;
    }

    public EstimatedParams(int timeLot, int pointCount, int traceLength) {
        this.timeLot = timeLot;
        this.pointCount = pointCount;
        this.traceLength = traceLength;
    }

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
