/*
 * A JNI bridge whose class initializer loads the native library, so the first use of any member
 * loads it. The native methods feed touch points to a path predictor, collect outline data, smooth
 * points with B-splines and recognise gestures. The Java helpers wrap those calls so callers work
 * with objects instead of arrays. estimatePoint fills scratch arrays and builds an EstimatePoint
 * from them. The outline getters give native code a fresh holder to fill. The B-spline helpers use
 * the handle from nOrderBSplineSmoothCreate, either sending list coordinates to native code or
 * writing native results back into the list.
 */
package com.dordabex.paintview.core;

import java.util.List;

public class estimatedPath {

    static {
        synchronized (estimatedPath.class) {
            // The load runs once, during class initialization, before any native method can be
            // reached; if the library cannot be found, the class fails to initialize.
            System.loadLibrary("estimatedPathLib");
        }
    }

    public static native String contourClipper(double[] points, double[] vColor, double lineWidth);

    public static native String getAdeNative(double x, double y, double time, double[] resultPoint,
                                             double[] acoe, double[] ade);

    public static native float getLastAdeNative(double x, double y, double time, double[] resultPoint,
                                                double[] acoe, double[] ade);

    public static native int getNativeEstimatedPoint(double[] resultPoint, double[] acoe, double x, double y);

    public static native double getRealPredictTimeNative();

    public static native void nAddOutLineDate(float[] points);

    public static native void nClearOutLineDate();

    public static native void nGetOutLineDateContinueAll(OutLineData outlineData,
                                                         int clearOutLineData);

    public static native void nGetOutLineDateContinueInc(OutLineDataInc outlineData,
                                                         int clearOutLineData);

    public static native void nGetOutLineDateStartAll(OutLineData outlineData);

    public static native void nGetOutLineDateStartInc(OutLineDataInc outlineData);

    public static native void nOrderBSplineSmoothAddPoints(long nativeHandle, float[] px, float[] py);

    /**
     * Returns a handle as a long; callers keep it and pass it as ptr to the add, count and end
     * calls below.
     */
    public static native long nOrderBSplineSmoothCreate();

    public static native void nOrderBSplineSmoothEnd(long nativeHandle);

    public static native void nThreeOrderBSplineSmoothCount(long nativeHandle, float[] px, float[] py);

    public static native void nTwoOrderBSplineSmoothCount(long nativeHandle, float[] px, float[] py);

    public static native String eraseGesture(double[] tx, double[] ty, double[] t, int usedCount);

    public static native String trajectoryRecog(double[] tx, double[] ty, double[] t, int usedCount);

    public static native void setNativeHistoryPointLimit(long limit);

    public static native void setNativeEstimatedDpi(float dpi, int type);

    public static native void setNativeEstimatedLog(boolean enable, String tag, int level);

    public static native void setNativeEstimatedPrePost(boolean pre, boolean post);

    /**
     * The two overloads differ only in the trailing scaleX and scaleY arguments; the move variants
     * also take an action code.
     */
    public static native void setNativeEstimateTouchDownPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, float scaleX, float scaleY);

    public static native void setNativeEstimateTouchDownPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size);

    public static native void setNativeEstimateTouchMovePoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, float scaleX, float scaleY, int action);

    public static native void setNativeEstimateTouchMovePoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, int action);

    public static native void setNativeEstimateTouchUpPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size, float scaleX, float scaleY);

    public static native void setNativeEstimateTouchUpPoint(double x, double y, double time, double pressure, double tiltX, double tiltY, float size);

    public static native void setNativeEstimateConvertEnable(boolean enable);

    public static native void setNativeEstimatiedExStrRang(double rangeStart, double rangeEnd, double strength);

    public static native void setNativeEstimatedTime(long time);

    public static native void setNativeLimitLength(float limitLength);

    public static native void setNativePredictVelocity(float predictVelocity, float predictVelocitySmooth);

    // Returns null when the native side has no estimated point.
    public static EstimatePoint estimatePoint(double deltaTime, double totalTime) {
        EstimatePoint estimatePoint;
        // Native code writes x, y and a time value into touchPoint, and two coefficients into
        // acoe.
        double[] touchPoint = new double[]{0.0d, 0.0d, 0.0d};
        double[] acoe = new double[]{0.0d, 0.0d};
        // A nonzero return means a point was produced; deltaTime and totalTime go into the
        // parameters the native signature names x and y.
        if (getNativeEstimatedPoint(touchPoint, acoe, deltaTime, totalTime) != 0) {
            estimatePoint = new EstimatePoint();
            estimatePoint.touchPoint.x = (float) touchPoint[0];
            estimatePoint.touchPoint.y = (float) touchPoint[1];
            // The time is truncated by the cast, so 12.9 becomes 12.
            estimatePoint.touchPoint.downTime = (long) touchPoint[2];
            estimatePoint.acoeX = acoe[0];
            estimatePoint.acoeY = acoe[1];
        } else {
            estimatePoint = null;
        }
        return estimatePoint;
    }

    public static OutLineData getOutLineData() {
        // Each call allocates a new holder, so results from earlier calls are not overwritten.
        OutLineData outLineData = new OutLineData();
        nGetOutLineDateStartAll(outLineData);
        return outLineData;
    }

    public static OutLineData getContinueOutLineData(boolean isContinueData) {
        OutLineData outLineData = new OutLineData();
        // The flag is passed to native code as 1 for true and 0 for false.
        nGetOutLineDateContinueAll(outLineData, isContinueData ? 1 : 0);
        return outLineData;
    }

    public static void addOrderBSplinePoints(long ptr, List<TouchPoint> resultPoints, int startIndex) {
        float[] x;
        float[] y;
        // Only the tail from startIndex onward is sent; with 10 points and startIndex 7, size is 3
        // and indices 7 to 9 are copied.
        int size = resultPoints.size() - startIndex;
        // A startIndex at or past the end gives size <= 0, and a negative one is rejected, so in
        // both cases nothing reaches native code.
        if (size > 0 && startIndex >= 0) {
            x = new float[size];
            y = new float[size];
            for (int i = 0; i < x.length; i++) {
                TouchPoint p = (TouchPoint) resultPoints.get(i + startIndex);
                x[i] = p.x;
                y[i] = p.y;
            }
            nOrderBSplineSmoothAddPoints(ptr, x, y);
        }
    }

    public static OutLineDataInc getOutLineDataInc() {
        final OutLineDataInc outLineData = new OutLineDataInc();
        nGetOutLineDateStartInc(outLineData);
        return outLineData;
    }

    public static OutLineDataInc getContinueOutLineDataInc(boolean isContinueData) {
        final OutLineDataInc outLineData = new OutLineDataInc();
        nGetOutLineDateContinueInc(outLineData, isContinueData ? 1 : 0);
        return outLineData;
    }

    public static void smoothThreeOrderBSpline(long ptr, List<TouchPoint> resultPoints, int startIndex) {
        float[] x;
        float[] y;
        int size = resultPoints.size() - startIndex;
        if (size > 0 && startIndex >= 0) {
            // Zeroed arrays sized to the tail are handed to native code to fill.
            x = new float[size];
            y = new float[size];
            nThreeOrderBSplineSmoothCount(ptr, x, y);
            // Smoothed values overwrite the x and y of the existing TouchPoints in place; no new
            // points are added.
            for (int i = 0; i < size; i++) {
                TouchPoint p = (TouchPoint) resultPoints.get(i + startIndex);
                p.x = x[i];
                p.y = y[i];
            }
        }
    }

    public static void smoothTwoOrderBSpline(long ptr, List<TouchPoint> resultPoints, int startIndex) {
        float[] x;
        float[] y;
        int size = resultPoints.size() - startIndex;
        if (size > 0 && startIndex >= 0) {
            x = new float[size];
            y = new float[size];
            // Works like the three-order variant; only the native smoothing call differs.
            nTwoOrderBSplineSmoothCount(ptr, x, y);
            for (int i = 0; i < size; i++) {
                TouchPoint p = (TouchPoint) resultPoints.get(i + startIndex);
                p.x = x[i];
                p.y = y[i];
            }
        }
    }
}
