/*
 * Reads three dp points after the type, scales them by density and stores them as an open
 * two-segment path whose middle vertex is the center. At least six numbers must follow the type;
 * otherwise parse returns false and nothing is set.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 插入文字类
 */
public class GestureInsertTextData extends GestureData {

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
            centerPosition = new PointF(x2, y2);
            return true;
        }
        return false;
    }
}
