/*
 * Holds a heart shape parsed from a recognizer's string array and rebuilds it as an Android Path.
 * parasResult must run first: it scales positions and radii by scaleFactor, reads two circle arcs,
 * a rotation and a list of connecting points, and sets parasResultSuccess. getPathResult then
 * joins one arc, the connecting points and the other arc into one closed outline, rotates it about
 * the center and applies getMatrix().
 */
package com.dordabex.paintview.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class RecognizeShapeHeartData extends RecognizeShapeData {
    public boolean parasResultSuccess = false;
    /**
     * Rotation in degrees applied about (centerX, centerY) at the end of getPathResult; unlike
     * positions and radii it is not scaled.
     */
    public float degree = 0;// 角度
    public float centerX = 0;
    public float centerY = 0;
    public PointF leftCircle = new PointF();// 左半球：圆心
    public float leftRadius = 0; // 左半球 ：半径
    public PointF leftCirclePara = new PointF();// 左半球：圆心角 (起始角度, 扫过角度)
    public PointF rightCircle = new PointF();// 右半球：圆心
    public float rightRadius = 0; // 右半球 ：半径
    public PointF rightCirclePara = new PointF();// 右半球：圆心角 (起始角度, 扫过角度)
    /**
     * Filled by parasResult from the trailing coordinate pairs and drawn in list order between the
     * two arcs.
     */
    public List<PointF> pointFList = new ArrayList<>();// 两半球之间的连接点

    @Override
    public Path getPathResult() {
        // Stays null, so the caller gets null, until a successful parasResult has set
        // parasResultSuccess.
        Path path = null;
        if (parasResultSuccess) {
            path = new Path();
            path.addArc(rightCircle.x - rightRadius, rightCircle.y - rightRadius,
                rightCircle.x + rightRadius, rightCircle.y + rightRadius, rightCirclePara.x,
                rightCirclePara.y);

            PointF pointF0 = null;
            if (!pointFList.isEmpty()) {
                for (PointF pointF : pointFList) {
                    // The first point gets a straight line from the arc's end. Each later point is
                    // reached by a quadratic curve whose control is the previous point and whose
                    // end is the midpoint, so the final point only shapes the curve and is never
                    // reached exactly. E.g. points (0,0) and (10,0) give lineTo(0,0), then
                    // quadTo(0,0,5,0).
                    if (pointF0 == null) {
                        path.lineTo(pointF.x, pointF.y);
                    } else {
                        path.quadTo(pointF0.x, pointF0.y, (pointF.x + pointF0.x) / 2,
                            (pointF.y + pointF0.y) / 2);
                    }

                    pointF0 = new PointF(pointF.x, pointF.y);
                }
            }

            // forceMoveTo is false, so a straight segment joins the current point to this arc's
            // start and the outline stays one contour for close().
            path.arcTo(leftCircle.x - leftRadius, leftCircle.y - leftRadius,
                leftCircle.x + leftRadius, leftCircle.y + leftRadius, leftCirclePara.x,
                leftCirclePara.y, false);
            path.close();

            Matrix rotateMatrix = new Matrix();
            // The rotation is applied in the shape's own coordinates before getMatrix(), so the
            // order of these two transforms matters.
            rotateMatrix.setRotate(degree, centerX, centerY);
            path.transform(rotateMatrix);
            path.transform(getMatrix());

        }
        return path;
    }

    @Override
    public boolean parasResult(String[] result, float scaleFactor) {
        boolean success = false;
        // Needs at least 14 entries. Index 0 is not read here; indices 1 to 13 hold the fixed
        // fields.
        if (result.length - 1 >= 13) {
            centerX = scale(Float.parseFloat(result[1]), scaleFactor);
            centerY = scale(Float.parseFloat(result[2]), scaleFactor);
            degree = Float.parseFloat(result[3]);// 角度

            leftCircle.x = scale(Float.parseFloat(result[4]), scaleFactor);
            leftCircle.y = scale(Float.parseFloat(result[5]), scaleFactor);
            leftRadius = scale(Float.parseFloat(result[6]), scaleFactor);
            leftCirclePara.x = Float.parseFloat(result[7]);
            // The input gives start and end angles but Path wants start and sweep, so e.g. 30 and
            // 200 become start 30, sweep 170.
            leftCirclePara.y = Float.parseFloat(result[8]) - leftCirclePara.x;// 减掉开始的角度

            rightCircle.x = scale(Float.parseFloat(result[9]), scaleFactor);
            rightCircle.y = scale(Float.parseFloat(result[10]), scaleFactor);
            rightRadius = scale(Float.parseFloat(result[11]), scaleFactor);
            rightCirclePara.x = Float.parseFloat(result[12]);
            rightCirclePara.y = Float.parseFloat(result[13]) - rightCirclePara.x;// 减掉开始的角度

            int startIndex = 13;
            // Passes only when the array length is even, so the entries after index 13 form whole
            // x,y pairs. Length 18 gives points from indices 14-15 and 16-17. Length 17 fails and
            // returns false, though the fields above have already been overwritten.
            if ((result.length - startIndex) % 2 != 0) {
                for (startIndex = 14; startIndex < result.length; startIndex += 2) {
                    float x = scale(Float.parseFloat(result[startIndex]), scaleFactor);
                    float y = scale(Float.parseFloat(result[startIndex + 1]), scaleFactor);
                    pointFList.add(new PointF(x, y));
                }

                success = true;
            }
        }
        parasResultSuccess = success;
        return success;
    }
}
