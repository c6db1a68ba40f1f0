/*
 * Reads two dp points after the type, scales them to pixels and stores a straight segment between
 * them with its midpoint as center. Fewer than four numbers make parse return false; extra fields
 * are ignored.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 向上或向下 空格类
 */
public class GestureInsertSpaceData extends GestureData {

    @Override
    public boolean parse(String[] data, float density) {
        if (data.length - 1 >= 4) {
            float x1 = scale(Float.parseFloat(data[1]), density);
            float y1 = scale(Float.parseFloat(data[2]), density);
            float x2 = scale(Float.parseFloat(data[3]), density);
            float y2 = scale(Float.parseFloat(data[4]), density);
            path = new Path();
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
            centerPosition = new PointF((x1 + x2) / 2, (y1 + y2) / 2);

            return true;
        }
        return false;
    }
}
