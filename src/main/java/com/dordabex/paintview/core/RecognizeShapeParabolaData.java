/*
 * Parses a quadratic curve from three points and builds its Path, with arrow heads chosen by
 * recognCurveType, then moved by getMatrix.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;

/**
 * 抛物线：后面为起点 x,y、控制点 x,y 与终点 x,y，箭头类型在起点、终点或两端加箭头
 */
public class RecognizeShapeParabolaData extends RecognizeShapeWithArrowData {

    public float startX;
    public float startY;
    public float controlX;
    public float controlY;
    public float endX;
    public float endY;
    public boolean parasResultSuccess = false;

    @Override
    public Path getPathResult() {
        Path path = null;
        if (parasResultSuccess) {
            path = new Path();
            path.moveTo(startX, startY);
            path.quadTo(controlX, controlY, endX, endY);
            if (recognCurveType == CurveType.CURVE_TYPE_PARABOLA_END_ARROW
                    || recognCurveType == CurveType.CURVE_TYPE_PARABOLA_STARTEND_ARROW) {
                // The control point is passed instead of the start because a quadratic leaves its
                // end along the control-to-end line; e.g. control (50,100), end (100,0) heads
                // along (50,-100).
                drawArrow(path, controlX, controlY, endX, endY, arrowHeight, arrowBottom, true);
            }
            if (recognCurveType == CurveType.CURVE_TYPE_PARABOLA_START_ARROW
                    || recognCurveType == CurveType.CURVE_TYPE_PARABOLA_STARTEND_ARROW) {
                // Likewise the tangent at the start runs along control-to-start, so the control
                // point pairs with start here.
                drawArrow(path, controlX, controlY, startX, startY, arrowHeight, arrowBottom, true);
            }
            // After the arrows, so they are transformed with the curve.
            path.transform(getMatrix());
        }
        return path;
    }

    @Override
    public boolean parasResult(String[] data, float density) {
        parasResultSuccess = false;
        // Needs at least seven entries, index 0 unread; with too few, the old fields stay but
        // failure is reported.
        if (data.length - 1 >= 6) {
            startX = scale(Float.parseFloat(data[1]), density);
            startY = scale(Float.parseFloat(data[2]), density);
            controlX = scale(Float.parseFloat(data[3]), density);
            controlY = scale(Float.parseFloat(data[4]), density);
            endX = scale(Float.parseFloat(data[5]), density);
            endY = scale(Float.parseFloat(data[6]), density);
            parasResultSuccess = true;
        }
        return parasResultSuccess;
    }
}
