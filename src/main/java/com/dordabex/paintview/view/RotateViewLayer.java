/*
 * Turns a drag around the pivot into a rotation of the cached layer bitmap. begin stores the
 * touch's starting angle about the pivot, and move turns each new point into an absolute angle in
 * degrees offset by baseAngle. finish can snap the total rotation to a multiple of 90 before
 * reporting it, and commit makes the current angle the base for the next gesture. Every change is
 * pushed to the listener with type code 2.
 */
package com.dordabex.paintview.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.utils.LogUtil;

import java.math.BigDecimal;

public class RotateViewLayer extends BaseViewLayer {

    public String tag = RotateViewLayer.class.getSimpleName();
    public double angle = 0;
    public double baseAngle = 0;
    /**
     * Angle in radians from the pivot to the first touch point; only begin sets it.
     */
    public double startAngle;

    @Override
    public void finish(float x, float y) {
        // snap to the nearest multiple of 90 degrees when within the threshold
        if (snapThreshold != 0) {
            // The snap works on baseRotation plus angle, but only angle is adjusted. With
            // threshold 5 and baseRotation 0, angle 87 gives da 87 and dd 3, so delta is 3 and
            // angle becomes 90; angle -87 gives delta -3 and ends at -90.
            double da = baseRotation + angle;
            da = Math.abs(da % 90);
            double dd = 90 - da;
            double delta = 0;
            if (dd < snapThreshold) {
                if (baseRotation + angle > 0) {
                    delta = dd;
                } else {
                    delta = da - 90;
                }
            }
            // Catches totals just past a multiple of 90: angle 3 gives da 3 and dd 87, which
            // exceeds 85, so delta is -3 and angle returns to 0.
            if (dd > 90 - snapThreshold) {
                if (baseRotation + angle > 0) {
                    delta = -da;
                } else {
                    delta = da;
                }
            }
            angle += delta;
        }
        busy = false;
        if (listener != null) {
            // The final angle is rounded to six decimals with BigDecimal before the cast to float.
            listener.onPathAdded(2, bounds, path, new PointF(), 1, (float) new BigDecimal(angle).setScale(6, BigDecimal.ROUND_HALF_DOWN).doubleValue());
        }
    }

    public RotateViewLayer(ViewLayerDrawTask drawTask, RectF bounds, Path path) {
        super(drawTask, bounds, path);
    }

    @Override
    public void begin(float x, float y) {
        if (busy) {
            return;
        }
        busy = true;
        setStartPoint(x, y);
        startAngle = Math.atan2(startPoint.y - pivot.y, startPoint.x - pivot.x);
        setEndPoint(x, y);
        // The end point equals the start point here, so the atan2 difference is zero and the first
        // angle reported is just baseAngle.
        angle = Math.toDegrees(Math.atan2(endPoint.y - pivot.y, endPoint.x - pivot.x) - startAngle) + baseAngle;
        if (listener != null) {
            listener.onPathAdded(2, bounds, path, new PointF(), 1, (float) angle);
        }
    }

    @Override
    public Rect getContentRect() {
        // The negated delta in radians used in this matrix form maps points as a rotation by the
        // delta since the last commit about the pivot. Only the top-left and bottom-right bitmap
        // corners are mapped, and min/max orders them into a Rect.
        float angle = (float) Math.toRadians(-getDeltaAngle());
        PointF pivot = getPivot();
        int left = (int) ((origin.x - pivot.x) * Math.cos(angle) + (origin.y - pivot.y) * Math.sin(angle) + pivot.x);
        int top = (int) (-(origin.x - pivot.x) * Math.sin(angle) + (origin.y - pivot.y) * Math.cos(angle) + pivot.y);
        int right = (int) ((origin.x + bitmap.getWidth() - pivot.x) * Math.cos(angle) + (origin.y + bitmap.getHeight() - pivot.y) * Math.sin(angle) + pivot.x);
        int bottom = (int) (-(origin.x + bitmap.getWidth() - pivot.x) * Math.sin(angle) + (origin.y + bitmap.getHeight() - pivot.y) * Math.cos(angle) + pivot.y);
        Rect rect = new Rect(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        if (LogUtil.canLogD()) LogUtil.d(tag, "getContentRect:" + rect);
        return rect;
    }

    @Override
    public void move(float x, float y) {
        if (!busy) {
            // A move without a prior begin starts the gesture at this point.
            begin(x, y);
        }
        setEndPoint(x, y);
        angle = Math.toDegrees(Math.atan2(endPoint.y - pivot.y, endPoint.x - pivot.x) - startAngle) + baseAngle;
        if (listener != null) {
            listener.onPathAdded(2, bounds, path, new PointF(), 1, (float) angle);
        }
    }

    @Override
    public void commit() {
        // After this the next gesture adds to the current angle, and getDeltaAngle returns 0 until
        // the angle changes.
        baseAngle = angle;
    }

    @Override
    public void draw(IInkCanvas canvas) {
        canvas.save();
        // Translate, rotate and translate back rotate about the pivot; save and restore keep the
        // transform from reaching later drawing.
        canvas.translate(pivot.x, pivot.y);
        canvas.rotate((float) angle);
        canvas.translate(-pivot.x, -pivot.y);
        super.draw(canvas);
        canvas.restore();
    }


    @Override
    public void setListener(DrawCallback l) {
        super.setListener(l);
        if (listener != null) {
            // Pushes the current angle at once so a newly set listener starts in sync.
            listener.onPathAdded(2, bounds, path, new PointF(), 1, (float) angle);
        }
    }

    public double getDeltaAngle() {
        return angle - baseAngle;
    }
}
