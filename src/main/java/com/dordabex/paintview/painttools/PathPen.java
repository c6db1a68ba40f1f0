/*
 * Turns the input points of a pressure stroke into evenly spaced samples. Each input point extends
 * a smoothed quadratic path (path2), and drawPointsSplit walks that path with PathMeasure at a
 * fixed arc-length step, interpolating pressure and tilt linearly from the previous input to the
 * current one. The samples are appended to the SerPath save list, each is made current and
 * rendered through the superclass drawMidCurve, and the union of their dirty rects goes to the
 * PaintViewController listener. Calls must run beginStroke, then drawMidCurve or drawPoints, then
 * drawEndCurve, because lastX3/lastY3, lastPressure, lastTilt and pathRemainder carry state
 * between them.
 */
package com.dordabex.paintview.painttools;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;

import java.util.ArrayList;

public class PathPen extends AbstractPressurePen {

    /**
     * The previous input point acts as the control point of the next quadratic, so the curve
     * passes through midpoints of successive inputs rather than through the inputs themselves.
     */
    public float lastX3;
    public float lastY3;
    public float lastPressure;
    public float lastTilt;

    /**
     * Arc length along path2 already sampled; each split resumes here, so spacing stays even
     * across calls.
     */
    public float pathRemainder = 0.f;

    public PaintViewController dirtyListener;

    /** When set, the draw calls leave the dirty rect to their caller instead of notifying. */
    public boolean skipDirtyNotify;

    /** Off, the curve runs straight to each input point instead of through the midpoints. */
    public boolean smoothEnabled = true;

    public Path path2 = new Path();


    public PathPen(PenProp penProp, float scaleVal, boolean doubleSample) {
        super(penProp, scaleVal, doubleSample);
        // Each draw call therefore reports its own dirty rect to the listener.
        skipDirtyNotify = false;
    }

    @Override
    public RectF beginStroke(IInkCanvas canvas, float x, float y, float pressure, float tilt, long timestamp, float ratio, float scaleVal) {
        // Clears the curve for the new stroke and starts it at the down point, which is also saved
        // as a raw sample before the superclass begins the stroke.
        path2.rewind();
        path2.moveTo(x, y);
        pathRemainder = 0f;
        addPoint(x, y, pressure, tilt, timestamp, true, scaleVal);
        RectF dirtyRect = super.beginStroke(canvas, x, y, pressure, tilt, timestamp, ratio, scaleVal);
        lastX3 = x;
        lastY3 = y;
        lastPressure = pressure;
        lastTilt = tilt;
        return dirtyRect;
    }

    @Override
    public RectF drawMidCurve(IInkCanvas canvas, float x3, float y3, float pressure, float tilt, long timestamp, float ratio, float scaleVal) {
        // The curve runs from the previous midpoint, with the last input as control point, to the
        // midpoint of the last and new inputs: last (0,0) and new (10,0) end the curve at (5,0).
        if (smoothEnabled) {
            path2.quadTo(lastX3, lastY3, (x3 + lastX3) / 2, (y3 + lastY3) / 2);
        } else {
            path2.lineTo(x3, y3);
        }
        ArrayList<SerPoint> savePoints = getPath().mSavePoints;
        // Marks where this call's samples start, so the loop below renders only the newly added
        // ones.
        int originSize = savePoints.size();
        // The step is based on the distance between the last and new input points, not between the
        // midpoints.
        float speedFactor = calcSpeedFactor(ratio, lastX3, lastY3, x3, y3);
        drawPointsSplit(x3, y3, pressure, tilt, timestamp, speedFactor,  true, ratio, false, scaleVal);
        lastX3 = x3;
        lastY3 = y3;
        lastPressure = pressure;
        lastTilt = tilt;
        RectF rectF = new RectF();
        for (; originSize < savePoints.size(); originSize++) {
            SerPoint serPoint = savePoints.get(originSize);
            getPath().setCurSavePoint(serPoint);
            RectF dirtyRect = super.drawMidCurve(canvas, serPoint.x, serPoint.y, serPoint.pressure, serPoint.tilt, serPoint.time, ratio, scaleVal);
            rectF.union(dirtyRect);
        }
        if (!skipDirtyNotify) {
            notifyDirty(rectF);
        }
        return rectF;
    }

    // Sample spacing along the path: wider once the pen has moved at least 4 units
    public final float calcSpeedFactor(float ratio, float lastX, float lastY, float curMidX, float curMidY){
        // With ratio 1, a move of 3 units samples every 1 unit and a move of 5 samples every 4;
        // with ratio 0.5 the wide step is 2.
        float speedFactor = 1f;
        float distance = (float) Math.sqrt((lastX - curMidX) * (lastX - curMidX)
                        + (lastY - curMidY) * (lastY - curMidY));
        if (distance >= 4f){
            speedFactor = 4f * ratio;
        }
        return speedFactor;
    }

    @Override
    public RectF drawPoints(IInkCanvas canvas, float[] xs, float[] ys, float pressure, float tilt, long timestamp, float ratio, float scaleVal) {
        // Each point in the batch curves to the midpoint of itself and the running midpoint.
        // Starting at (0,0) with xs {4, 8}, the midpoints are (2,0) and then (5,0). One pressure
        // and tilt apply to the whole batch.
        float lastMidX = lastX3;
        float lastMidY = lastY3;
        for (int i = 0; i < xs.length && i < ys.length; i++) {
            path2.quadTo(lastMidX, lastMidY, (xs[i] + lastMidX) / 2, (ys[i] + lastMidY) / 2);
            lastMidX = (xs[i] + lastMidX) / 2;
            lastMidY = (ys[i] + lastMidY) / 2;
        }
        ArrayList<SerPoint> savePoints = getPath().mSavePoints;
        int originSize = savePoints.size();
        float speedFactor = calcSpeedFactor(ratio, lastX3, lastY3, lastMidX, lastMidY);
        drawPointsSplit(lastMidX, lastMidY, pressure, tilt, timestamp, speedFactor, true, ratio, false, scaleVal);
        // Stores the final midpoint, not the last raw input, as the control point for the next
        // segment.
        setLastPoint(lastMidX, lastMidY, pressure, tilt, scaleVal);
        RectF rectF = new RectF();
        for (; originSize < savePoints.size(); originSize++) {
            SerPoint serPoint = savePoints.get(originSize);
            getPath().setCurSavePoint(serPoint);
            RectF dirtyRect = super.drawMidCurve(canvas, serPoint.x, serPoint.y, serPoint.pressure, serPoint.tilt, serPoint.time, ratio, scaleVal);
            rectF.union(dirtyRect);
        }
        if (!skipDirtyNotify) {
            notifyDirty(rectF);
        }
        return rectF;
    }

    public final void setLastPoint(float x, float y, float pressure, float tilt, float scaleVal){
        lastX3 = x;
        lastY3 = y;
        lastPressure = pressure;
        lastTilt = tilt;
    }

    public void drawPointsSplit(float x3, float y3, float pressure, float tilt, long timestamp, float speedFactor, boolean saved, float ratio, boolean last, float scaleVal) {
        // Captured before sampling, because point i interpolates from these values toward the
        // current pressure and tilt.
        float lastP = lastPressure, lastT = lastTilt;
        pathMeasure.setPath(path2, false);
        float pathLen = pathMeasure.getLength();
        // Once the path exceeds 400 units, the sampled prefix is cut off: the unsampled tail
        // becomes path2 and the remainder resets to 0, which keeps the measured path short.
        if (pathLen > 400f) {
            Path splitPath = new Path();
            if (pathMeasure.getSegment(pathRemainder, pathMeasure.getLength(), splitPath, true)) {
                pathLen -= pathRemainder;
                pathRemainder = 0f;
                pathMeasure.setPath(splitPath, false);
                path2.reset();
                path2.addPath(splitPath);
            }
        }
        // Samples still fitting in the unsampled length. With length 20, remainder 6 and step 4,
        // round(3.5) = 4 points are placed at 6, 10, 14 and 18.
        int count = Math.round((pathLen - pathRemainder) / speedFactor);
        // Under half a step of new path adds nothing and leaves the remainder unchanged, so the
        // next call measures a longer span.
        if (count == 0) {
            return;
        }
        // Point i gets lastP - pressureSplit * i. From 1.0 toward 0.6 with count 4 this gives 1.0,
        // 0.9, 0.8 and 0.7; the current value itself is not reached in this loop.
        float pressureSplit = (lastP - pressure) / count;
        float tiltSplit = (lastT - tilt) / count;
        Matrix matrix = new Matrix();
        int i = 0;
        for (; i < count; i++) {
            // The translation entries of the position matrix hold the sample's coordinates. A
            // failed lookup stops the loop, and the remainder then advances only by the samples
            // actually placed.
            if (pathMeasure.getMatrix(pathRemainder + speedFactor * i, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG)) {
                matrix.getValues(matrixValues);
                SerPoint serPoint = new SerPoint(
                        matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y],
                        lastP - pressureSplit * i, lastT - tiltSplit * i, timestamp, scaleVal);
                SerPath serPath = getPath();
                if (saved) {
                    serPath.addSavePoint(serPoint);
                } else {
                    serPath.addDrawPoint(serPoint);
                }
            } else {
                break;
            }
        }
        pathRemainder = pathRemainder + speedFactor * i;
        // When genLast is set and the path end lies more than 0.3 of a step past the last sample,
        // one more point is placed exactly at the end, with the current pressure and tilt.
        if (genLast && pathLen > 0 && pathLen > pathRemainder + 0.3f * speedFactor) {
            pathRemainder = pathLen;
            pathMeasure.getMatrix(pathRemainder, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            matrix.getValues(matrixValues);
            SerPoint serPoint = new SerPoint(
                    matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y],
                    pressure, tilt, timestamp, scaleVal);
            SerPath serPath = getPath();
            if (saved) {
                serPath.addSavePoint(serPoint);
            } else {
                serPath.addDrawPoint(serPoint);
            }
        }
    }

    /**
     * Saved points go to the save list. Draw points go to the draw list, which receives a second,
     * separate copy when doubleSampled is set.
     */
    public void addPoint(float x, float y, float pressure, float tilt, long timestamp, boolean saved, float scaleVal) {
        SerPoint serPoint = new SerPoint(x, y, pressure, tilt, timestamp, scaleVal);
        SerPath serPath = getPath();
        if (saved) {
            serPath.addSavePoint(serPoint);
        } else {
            serPath.addDrawPoint(serPoint);
            if (doubleSampled) {
                getPath().addDrawPoint(new SerPoint(x, y, pressure, tilt, timestamp, scaleVal));
            }
        }
    }

    public final void notifyDirty(RectF rect) {
        // Empty or null rects are ignored. The draw points are cleared only after a listener has
        // drawn them, so with no listener they accumulate.
        if (rect != null && !rect.isEmpty()) {
            PaintViewController listener = dirtyListener;
            if (listener != null) {
                listener.drawTool(this, rect);
                clearDrawPoints();
            }
        }
    }

    public void setDirtyListener(PaintViewController listener) {
        dirtyListener = listener;
    }

    public void setSmoothEnabled(boolean smoothEnabled) {
        this.smoothEnabled = smoothEnabled;
    }

    /** Set, the stroke gets a last stamp at its end point (genLast). */
    public void setBrushFlag(boolean brushFlag) {
        genLast = brushFlag;
    }

    @Override
    public RectF drawEndCurve(IInkCanvas canvas, float x, float y, float pressure, float tilt, long timestamp, float ratio, float scaleVal) {
        ArrayList<SerPoint> savePoints = getPath().mSavePoints;
        int originSize = savePoints.size();
        // Unlike the midpoint segments, the last segment ends exactly at the up point.
        path2.quadTo(lastX3, lastY3, x, y);
        // Relies on at least one saved point, which beginStroke guarantees; the step is measured
        // from the last saved sample to the up point.
        SerPoint serPoint = savePoints.get(originSize - 1);
        float speedFactor = calcSpeedFactor(ratio, serPoint.x, serPoint.y, x, y);
        drawPointsSplit(x, y, pressure, tilt, timestamp, speedFactor,  true, ratio, false, scaleVal);
        getPath().setDrawingPointsRatio(ratio);
        RectF rectF = new RectF();
        for (; originSize < savePoints.size(); originSize++) {
            serPoint = savePoints.get(originSize);
            getPath().setCurSavePoint(serPoint);
            RectF dirtyRect = super.drawMidCurve(canvas, serPoint.x, serPoint.y, serPoint.pressure, serPoint.tilt, serPoint.time, ratio, scaleVal);
            rectF.union(dirtyRect);
        }
        // After the resampled points are rendered, the raw up point is saved and made current, so
        // the superclass finishes the stroke at the exact input position.
        addPoint(x, y, pressure, tilt, timestamp, true, scaleVal);
        serPoint = savePoints.get(savePoints.size() - 1);
        getPath().setCurSavePoint(serPoint);
        RectF dirtyRect = super.drawEndCurve(canvas, x, y, pressure, tilt, timestamp, ratio, scaleVal);
        rectF.union(dirtyRect);
        if (!skipDirtyNotify) {
            notifyDirty(rectF);
        }
        return rectF;

    }
}
