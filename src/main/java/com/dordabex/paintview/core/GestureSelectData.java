/*
 * Builds a selection outline in one of three forms chosen by the constructor flags: a rotated oval
 * when ovalMode is set, an open polyline when polylineMode is set, and otherwise a closed
 * four-corner outline. ovalMode is checked first, so it wins when both flags are true. parse
 * returns false and leaves path unchanged when too few numbers are given.
 */
package com.dordabex.paintview.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 选择类
 */
public class GestureSelectData extends GestureData {

    /** 是否是椭圆选择。 */
    public boolean ovalMode;
    /**
     * 是否为多边选择。
     * <p>
     * 上面二者都为false 就是标准矩形。
     */
    public boolean polylineMode;

    public GestureSelectData(boolean ovalMode, boolean polylineMode) {
        this.ovalMode = ovalMode;
        this.polylineMode = polylineMode;
    }

    @Override
    public boolean parse(String[] data, float density) {
        boolean result = false;
        if (ovalMode) {
            // Oval fields are center x and y, full width and height, then a rotation in degrees
            // that is not scaled by density. Example at density 2: 50,60,40,20,30 gives center
            // (100,120), half sizes 40 and 20, bounds (60,100,140,140), turned 30 degrees about
            // the center.
            if (data.length - 1 >= 5) {
                float x = scale(Float.parseFloat(data[1]), density);
                float y = scale(Float.parseFloat(data[2]), density);
                float w = scale(Float.parseFloat(data[3]), density) / 2f;
                float h = scale(Float.parseFloat(data[4]), density) / 2f;
                float degrees = Float.parseFloat(data[5]);
                // Both half sizes must be positive; a zero or negative width or height makes parse
                // return false.
                boolean arg = w > 0 & h > 0;
                if (arg) {
                    path = new Path();
                    RectF rectF = new RectF(x - w, y - h, x + w, y + h);
                    path.addOval(rectF, Path.Direction.CCW);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees, x, y);
                    path.transform(matrix);
                    centerPosition = new PointF(x, y);
                    result = true;
                }
            }
        } else if (polylineMode) {
            // Needs at least two coordinate pairs. The path is not closed, and centerPosition
            // stays null in this mode.
            if (data.length - 1 >= 4) {
                float x = scale(Float.parseFloat(data[1]), density);
                float y = scale(Float.parseFloat(data[2]), density);
                path = new Path();
                path.moveTo(x, y);
                // Reads pairs at indices 2i+1 and 2i+2 for i below (data.length - 1) / 2. With six
                // numbers after the type the bound is 3, so points two and three come from indices
                // 3-4 and 5-6; an odd trailing number is ignored.
                for (int i = 1; i < (data.length - 1) / 2; i++) {
                    x = scale(Float.parseFloat(data[i * 2 + 1]), density);
                    y = scale(Float.parseFloat(data[i * 2 + 2]), density);
                    path.lineTo(x, y);
                }
                result = true;
            }
        } else {
            // At least ten numbers must follow the type, although only the first eight, the four
            // corners, are read.
            if (data.length - 1 >= 10) {
                path = new Path();
                float x1 = scale(Float.parseFloat(data[1]), density);
                float y1 = scale(Float.parseFloat(data[2]), density);
                path.moveTo(x1, y1);
                centerPosition = new PointF(x1, y1);

                float x2 = scale(Float.parseFloat(data[3]), density);
                float y2 = scale(Float.parseFloat(data[4]), density);
                path.lineTo(x2, y2);
                centerPosition.x += x2;
                centerPosition.y += y2;

                float x3 = scale(Float.parseFloat(data[5]), density);
                float y3 = scale(Float.parseFloat(data[6]), density);
                path.lineTo(x3, y3);
                centerPosition.x += x3;
                centerPosition.y += y3;

                float x4 = scale(Float.parseFloat(data[7]), density);
                float y4 = scale(Float.parseFloat(data[8]), density);
                path.lineTo(x4, y4);
                centerPosition.x += x4;
                centerPosition.y += y4;
                path.close();

                // The center is the mean of the four corners, e.g. (0,0), (10,0), (10,10) and
                // (0,10) give (5,5).
                centerPosition.x /= 4;
                centerPosition.y /= 4;
                result = true;
            }
        }
        return result;
    }
}
