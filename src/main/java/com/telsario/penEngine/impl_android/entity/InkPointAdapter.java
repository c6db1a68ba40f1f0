/*
 * Read-through view of a single SerPoint as an EntInkPoint: every getter returns the matching
 * public field of the held point at the moment of the call.
 */
package com.telsario.penEngine.impl_android.entity;

import com.dordabex.paintview.view.SerPoint;
import com.telsario.penEngine.sdk.ent.EntInkPoint;

public class InkPointAdapter implements EntInkPoint {
    public SerPoint point;

    public InkPointAdapter(SerPoint point) {
        this.point = point;
    }

    @Override
    public float getOrientation() {
        return point.orientation;
    }

    @Override
    public float getPressure() {
        return point.pressure;
    }

    @Override
    public float getTilt() {
        return point.tilt;
    }

    @Override
    public long getTime() {
        return point.time;
    }

    @Override
    public float getX() {
        return point.x;
    }

    @Override
    public float getY() {
        return point.y;
    }
}
