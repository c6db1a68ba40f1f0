/*
 * Parses a circle or ellipse from a string array and builds its Path: an axis-aligned oval around
 * the centre, rotated by degree, then moved by getMatrix.
 */
package com.dordabex.paintview.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 圆形/椭圆：后面分别为中心 x,y,两个轴上的半径,旋转角度
 */
public class RecognizeShapeCircleData extends RecognizeShapeData {

    public float centerX = 0;
    public float centerY = 0;
    public float radiusX = 0;
    public float radiusY = 0;
    public float degree = 0;
    public boolean parasResultSuccess = false;

    @Override
    public Path getPathResult() {
        Path path = null;
        if (parasResultSuccess) {
            path = new Path();
            path.addOval(new RectF(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY),
                    Path.Direction.CW);
            Matrix rotateMatrix = new Matrix();
            // Rotating about the centre keeps it in place; e.g. centre (100,50), radii 40 and 20,
            // degree 90 gives an oval 40 wide and 80 tall.
            rotateMatrix.setRotate(degree, centerX, centerY);
            path.transform(rotateMatrix);
            path.transform(getMatrix());
        }
        return path;
    }

    @Override
    public boolean parasResult(String[] data, float density) {
        parasResultSuccess = false;
        // Needs at least six entries; index 0 is never read.
        if (data.length - 1 >= 5) {
            centerX = scale(Float.parseFloat(data[1]), density);
            centerY = scale(Float.parseFloat(data[2]), density);
            radiusX = scale(Float.parseFloat(data[3]), density);
            radiusY = scale(Float.parseFloat(data[4]), density);
            degree = Float.parseFloat(data[5]);
            // Zero or negative radii fail, though the fields keep the parsed values.
            parasResultSuccess = radiusX > 0 && radiusY > 0;
        }
        return parasResultSuccess;
    }
}
