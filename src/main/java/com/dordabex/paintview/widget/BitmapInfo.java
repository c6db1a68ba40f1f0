/*
 * Mutable holder for where a bitmap is placed and how far it is rotated; the setter stores the
 * given RectF itself, so it stays shared with the caller.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;

public class BitmapInfo {
    public RectF location;//放置位置
    public float rotateAngle;//旋转角度

    public RectF getLocation() {
        return location;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setLocation(RectF location) {
        this.location = location;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

}
