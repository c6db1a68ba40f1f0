/*
 * Reads three dp points after the type, scales them by density and joins them into an open
 * two-segment path, using the first point, not the middle one, as center. Fewer than six numbers
 * make parse return false and leave path and center unset.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 回车、tab数据类
 */
public class GestureKeyData extends GestureData {

    @Override
    public boolean parse(String[] data, float density) {
        if (data.length - 1 >= 6) {
            float x1 = scale(Float.parseFloat(data[1]), density);
            float y1 = scale(Float.parseFloat(data[2]), density);
            float x2 = scale(Float.parseFloat(data[3]), density);
            float y2 = scale(Float.parseFloat(data[4]), density);
            float x3 = scale(Float.parseFloat(data[5]), density);
            float y3 = scale(Float.parseFloat(data[6]), density);

            path = new Path();
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
            path.lineTo(x3, y3);
            centerPosition = new PointF(x1, y1);
            return true;
        }
        return false;
    }
}
