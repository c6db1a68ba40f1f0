/*
 * Parses vertex pairs into a straight-edged Path, closed into a polygon unless recognCurveType
 * marks a polyline, then moved by getMatrix.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形与折线：后面为各顶点的 x,y；折线不封闭
 */
public class RecognizeShapePolygonData extends RecognizeShapeData {

    public List<PointF> pointFList = new ArrayList<>();
    public boolean parasResultSuccess = false;

    @Override
    public Path getPathResult() {
        Path path = null;
        if (parasResultSuccess) {
            path = new Path();
            path.moveTo(pointFList.get(0).x, pointFList.get(0).y);
            for (int i = 1; i < pointFList.size(); i++) {
                path.lineTo(pointFList.get(i).x, pointFList.get(i).y);
            }
            // Closing adds the edge from the last vertex back to the first; with two points it
            // retraces the single segment.
            if (recognCurveType != CurveType.CURVE_TYPE_POLYLINE) {
                path.close();
            }
            path.transform(getMatrix());
        }
        return path;
    }

    @Override
    public boolean parasResult(String[] data, float density) {
        pointFList.clear();
        // Pairs start at index 1; an odd trailing value is dropped, and fewer than two vertices
        // fail.
        int pointNums = (data.length - 1) / 2;
        for (int i = 0; i < pointNums; i++) {
            pointFList.add(new PointF(scale(Float.parseFloat(data[2 * i + 1]), density),
                    scale(Float.parseFloat(data[2 * i + 2]), density)));
        }
        // The list is cleared and refilled even when this fails.
        parasResultSuccess = pointNums >= 2;
        return parasResultSuccess;
    }
}
