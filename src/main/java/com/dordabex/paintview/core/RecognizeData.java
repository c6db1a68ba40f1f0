/*
 * Plain data holder; the getters return the fields unchecked and uncopied, so any of them may be
 * null.
 */
package com.dordabex.paintview.core;

import android.graphics.PointF;

import java.util.List;

/**
 * 外部给出的图形数据：类型、描点，圆形时还有两个轴上的半径。
 */
public class RecognizeData {
    public int shapeType;
    public List<TouchPoint> touchPoints;
    public PointF circleRadius;

    public int getShapeType() {
        return shapeType;
    }

    public List<TouchPoint> getTouchPoints() {
        return touchPoints;
    }

    public PointF getCircleRadius() {
        return circleRadius;
    }
}
