/*
 * Parses a list of points and joins them into a smoothed Path, each bend rounded by a quadratic
 * segment between midpoints.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线：后面为曲线上各点的 x,y，以上一个点为控制点、两点中点为终点连成平滑曲线
 */
public class RecognizeShapeCurveData extends RecognizeShapeData {

    public List<PointF> pointFList = new ArrayList<>();
    public boolean parasResultSuccess = false;

    @Override
    public Path getPathResult() {
        Path path = null;
        if (parasResultSuccess) {
            path = new Path();
            PointF last = pointFList.get(0);
            path.moveTo(last.x, last.y);
            for (int i = 1; i < pointFList.size(); i++) {
                PointF point = pointFList.get(i);
                // Runs from the previous midpoint to the next one, bending toward the previous
                // point; e.g. (0,0),(10,0),(10,10) gives a straight run to (5,0), then a curve to
                // (10,5).
                path.quadTo(last.x, last.y, (last.x + point.x) / 2, (last.y + point.y) / 2);
                last = point;
            }
            // Reaches the last point itself, past the last midpoint.
            path.lineTo(last.x, last.y);
            path.transform(getMatrix());
        }
        return path;
    }

    @Override
    public boolean parasResult(String[] data, float density) {
        pointFList.clear();
        // Pairs start at index 1; a trailing unpaired value is dropped, e.g. length 6 gives two
        // points.
        int pointNums = (data.length - 1) / 2;
        for (int i = 0; i < pointNums; i++) {
            pointFList.add(new PointF(scale(Float.parseFloat(data[2 * i + 1]), density),
                    scale(Float.parseFloat(data[2 * i + 2]), density)));
        }
        parasResultSuccess = pointNums >= 2;
        return parasResultSuccess;
    }
}
