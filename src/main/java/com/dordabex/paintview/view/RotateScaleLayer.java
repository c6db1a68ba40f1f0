/*
 * A layer that rotates and scales its content around a pivot with a one-finger drag. begin records
 * the pointer's angle and distance from the pivot. Each move sets the rotation to the change in
 * angle plus the committed base angle, and sets the scale to the ratio of distances times the
 * committed base scale. draw applies both around the pivot, finish may snap the angle to a
 * multiple of 90 degrees, and commit makes the current values the new base.
 */
package com.dordabex.paintview.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.utils.LogUtil;

import java.math.BigDecimal;

public class RotateScaleLayer extends BaseViewLayer {
    public double startAngle;
    public double startDistance;
    public double rotateAngle = 0;
    public double baseAngle = 0;
    public float scale = 1;
    public float baseScale = 1;

    public String tag = "MultiViewLayer";

    public RotateScaleLayer(ViewLayerDrawTask root, RectF rectF, Path path) {
        super(root, rectF, path);
    }

    public final double angleBetween(PointF a, PointF b) {
        // Gives the direction from b to a in degrees, from -180 to 180, using atan2.
        return Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x));
    }

    @Override
    public Rect getContentRect() {
        // First rotates the bitmap's top-left and bottom-right corners back by the uncommitted
        // angle around the pivot, then orders them with min and max.
        float angle = (float) Math.toRadians(-getDeltaAngle());
        PointF pivot = getPivot();
        int left = (int) ((origin.x - pivot.x) * Math.cos(angle) + (origin.y - pivot.y) * Math.sin(angle) + pivot.x);
        int top = (int) (-(origin.x - pivot.x) * Math.sin(angle) + (origin.y - pivot.y) * Math.cos(angle) + pivot.y);
        int right = (int) ((origin.x + bitmap.getWidth() - pivot.x) * Math.cos(angle) + (origin.y + bitmap.getHeight() - pivot.y) * Math.sin(angle) + pivot.x);
        int bottom = (int) (-(origin.x + bitmap.getWidth() - pivot.x) * Math.sin(angle) + (origin.y + bitmap.getHeight() - pivot.y) * Math.cos(angle) + pivot.y);
        int mLeft = Math.min(left, right);
        int mTop = Math.min(top, bottom);
        int mRight = Math.max(left, right);
        int mBottom = Math.max(top, bottom);
        Rect rect = new Rect(mLeft, mTop, mRight, mBottom);
        PointF scaleRatio = getScaleRatio();
        rect.left = (int) ((rect.left - pivot.x) * scaleRatio.x + pivot.x);
        rect.top = (int) ((rect.top - pivot.y) * scaleRatio.y + pivot.y);
        rect.right = (int) ((rect.right - pivot.x) * scaleRatio.x + pivot.x);
        rect.bottom = (int) ((rect.bottom - pivot.y) * scaleRatio.y + pivot.y);
        if (LogUtil.canLogD()) {
            LogUtil.d(tag, "getContentRect:" + rect);
        }
        return rect;
    }

    public double getDeltaAngle() {
        return rotateAngle - baseAngle;
    }

    public PointF getScaleRatio() {
        // Gives the scale relative to the last commit: baseScale 2 and scale 3 give 1.5 on both
        // axes.
        return new PointF(scale / baseScale, scale / baseScale);
    }

    public final double distanceBetween(PointF a, PointF b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    @Override
    public void begin(float x, float y) {
        if (busy) {
            return;
        }
        busy = true;

        setStartPoint(x, y);
        setEndPoint(x, y);

        startAngle = angleBetween(startPoint, pivot);
        // If the gesture starts exactly on the pivot, this distance is 0 and updateScale divides
        // by zero, which gives an infinite or NaN scale.
        startDistance = distanceBetween(startPoint, pivot);

        updateRotation();
        updateScale();

        if (listener != null) {
            listener.onPathAdded(2, bounds, path, new PointF(), scale, (float) rotateAngle);
        }
    }

    @Override
    public void draw(IInkCanvas canvas) {
        canvas.save();
        // The save and restore pair confines the scale and the rotation to this layer's drawing.
        canvas.scale(scale, scale, pivot.x, pivot.y);
        canvas.rotate((float) rotateAngle, pivot.x, pivot.y);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setListener(DrawCallback listener) {
        super.setListener(listener);
        if (this.listener != null) {
            this.listener.onPathAdded(2, bounds, path, new PointF(), scale, (float) rotateAngle);
        }
    }

    @Override
    public void move(float x, float y) {
        if (!busy) {
            begin(x, y);
        }

        setEndPoint(x, y);

        updateRotation();
        updateScale();

        if (listener != null) {
            listener.onPathAdded(2, bounds, path, new PointF(), scale, (float) rotateAngle);
        }
    }

    @Override
    public void finish(float x, float y) {
        // 角度接近90度的倍数时吸附
        if (snapThreshold != 0) {
            double tempAngle = baseRotation + rotateAngle;
            double snapAngel = 0;
            // The modulo keeps the sign of tempAngle, so its absolute value measures how far the
            // angle lies past the previous multiple of 90.
            double snapOffset = Math.abs(tempAngle % 90);
            double r = 90 - snapOffset;
            // Example with a threshold of 10: tempAngle 85 gives snapOffset 85 and r 5, so 5 is
            // added to reach 90. tempAngle -85 adds -5. tempAngle 3 gives r 87, which is above 80,
            // so -3 is added.
            if (r < snapThreshold) {
                snapAngel = tempAngle > 0 ? r : snapOffset - 90;
            }
            if (r > 90 - snapThreshold) {
                snapAngel = tempAngle > 0 ? -snapOffset : snapOffset;
            }
            rotateAngle += snapAngel;
        }
        busy = false;
        if (listener != null) {
            // The final report passes scale 1 and the angle rounded to six decimal places, with
            // halves rounded toward zero.
            listener.onPathAdded(2, bounds, path, new PointF(), 1.0f, (float) new BigDecimal(rotateAngle).setScale(6, BigDecimal.ROUND_HALF_DOWN).doubleValue());
        }
    }

    @Override
    public void commit() {
        baseAngle = rotateAngle;
        baseScale = scale;
    }

    public final void updateRotation() {
        // Example with the pivot at the origin: a gesture from (100, 0) to (0, 50) turns by 90
        // degrees and, with baseScale 1, scales to 0.5.
        rotateAngle = angleBetween(endPoint, pivot) - startAngle + baseAngle;
        Log.e(tag, "mRotateAngle:" + rotateAngle);
    }

    public final void updateScale() {
        scale = (float) (distanceBetween(endPoint, pivot) / startDistance * baseScale);
    }
}
