/*
 * Holds a cloud shape as a list of arcs around a center and rebuilds it as a closed Path.
 * parasResult must run first: it fills in the center, rotation and arcs and sets
 * parasResultSuccess, without which getPathResult returns null. Each call to getPathResult builds
 * a fresh path and applies the base-class drawing matrix last.
 */
package com.dordabex.paintview.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 云状：后面分别为中心 x,y,旋转角度,以及各段圆弧
 */
public class RecognizeShapeCloudData extends RecognizeShapeData {

    public float centerX = 0;
    public float centerY = 0;
    public float degree = 0;
    public List<Arc> arcs = new ArrayList<>();
    public boolean parasResultSuccess = false;

    @Override
    public Path getPathResult() {
        Path path = null;
        // The first arcTo starts the contour. Each later one joins the previous arc's end to the
        // next arc's start with a straight line, because forceMoveTo is false.
        if (parasResultSuccess) {
            path = new Path();
            for (Arc arc : arcs) {
                RectF rectF = new RectF(arc.centerX - arc.radius
                        , arc.centerY - arc.radius
                        , arc.centerX + arc.radius
                        , arc.centerY + arc.radius);
                path.arcTo(rectF, arc.start, arc.sweep);
            }

            // Rotation by degree about the stored center comes before the shared matrix, so it
            // turns the cloud in its own coordinates before any translation or scaling.
            Matrix savePadFlipMatrix = new Matrix();
            savePadFlipMatrix.setRotate(degree, centerX, centerY);
            path.transform(savePadFlipMatrix);
            path.close();
            path.transform(getMatrix());
        }
        return path;
    }

    @Override
    public boolean parasResult(String[] strData, float density) {
        int size = strData.length - 1;
        // Example: 13 numbers after the type give (13 - 3) / 5 = 2 arcs. At least one arc is
        // required, because size must exceed 3.
        if (size > 3 && (size - 3) % 5 == 0) {
            // 去掉几何图形类型标识位之后 后面应该剩下 3+5*n 个数据 若出错 则说明数据 不正确
            // 每段圆弧有五个参数 所以减少3个 中心位置 然后再除以5即为圆弧个数
            centerX = scale(Float.parseFloat(strData[1]), density);
            centerY = scale(Float.parseFloat(strData[2]), density);
            degree = Float.parseFloat(strData[3]);
            for (int i = 4; i < strData.length; i += 5) {
                Arc arc = new Arc();
                arc.centerX = scale(Float.parseFloat(strData[i]), density);
                arc.centerY = scale(Float.parseFloat(strData[i + 1]), density);
                arc.radius = scale(Float.parseFloat(strData[i + 2]), density);
                // Start and end angles are parsed as integers, so a decimal value throws
                // NumberFormatException, which parseShape catches.
                arc.start = Integer.parseInt(strData[i + 3]);
                arc.sweep = Integer.parseInt(strData[i + 4]);
                // The fifth field is an end angle. Storing end minus start turns it into the sweep
                // that arcTo expects, e.g. 30 and 120 give a 90 degree sweep.
                arc.sweep = arc.sweep - arc.start;
                // Arcs accumulate in the list, so parsing twice on the same object keeps the
                // earlier arcs.
                arcs.add(arc);
            }
            parasResultSuccess = true;
        } else {
            parasResultSuccess = false;
        }

        return parasResultSuccess;
    }

    public static class Arc {
        public float centerX;
        public float centerY;
        public float radius;
        public float start;
        public float sweep;

        @Override
        public String toString() {
            return "Arc{" +
                    "centerX=" + centerX +
                    ", centerY=" + centerY +
                    ", radium=" + radius +
                    ", start=" + start +
                    ", sweep=" + sweep +
                    '}';
        }
    }
}
