/*
 * Turns a drag toward or away from the anchor into a uniform scale of the cached layer bitmap
 * about the pivot. begin records the anchor-to-touch distance, move divides each new distance by
 * it and multiplies by baseScale, and commit keeps the result as the base for the next gesture.
 * Each change goes to the listener with type code 8 and the absolute scale.
 */
package com.dordabex.paintview.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.interfaces.DrawCallback;

public class ScaleViewLayer extends BaseViewLayer {
    //缩放比例
    public float scale = 1f;
    public float startDistance;
    public float baseScale = 1f;

    public ScaleViewLayer(ViewLayerDrawTask drawTask, RectF originBounds, Path path) {
        super(drawTask, originBounds, path);
    }

    @Override
    public void draw(IInkCanvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, pivot.x, pivot.y);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public Rect getContentRect() {
        // getScaleFactor is the ratio since the last commit, so only the uncommitted change maps
        // the bitmap corners: baseScale 2 and scale 3 scale them by 1.5 about the pivot.
        PointF scale = getScaleFactor();
        PointF pivot = getPivot();
        int left = (int) ((origin.x - pivot.x) * scale.x + pivot.x);
        int top = (int) ((origin.y - pivot.y) * scale.y + pivot.y);
        int right = (int) ((origin.x + bitmap.getWidth() - pivot.x) * scale.x + pivot.x);
        int bottom = (int) ((origin.y + bitmap.getHeight() - pivot.y) * scale.y + pivot.y);
        Rect rect = new Rect(left, top, right, bottom);
        return rect;
    }

    @Override
    public void setListener(DrawCallback l) {
        super.setListener(l);
        if (listener != null) {
            listener.onPathAdded(8, bounds, path, new PointF(), scale, 0);
        }
    }

    public PointF getScaleFactor() {
        return new PointF(scale / baseScale, scale / baseScale);
    }

    @Override
    public void begin(float x, float y) {
        if (busy) {
            return;
        }
        busy = true;
        setStartPoint(x, y);
        setEndPoint(x, y);
        float deltaX = endPoint.x - anchor.x;
        float deltaY = endPoint.y - anchor.y;
        startDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // The first point sets the reference distance, so the scale starts unchanged at baseScale.
        scale = baseScale * 1;
        if (listener != null) {
            listener.onPathAdded(8, bounds, path, new PointF(), scale, 0);
        }
    }

    @Override
    public void move(float x, float y) {
        if (!busy) {
            begin(x, y);
        }
        setEndPoint(x, y);
        float deltaX = endPoint.x - anchor.x;
        float deltaY = endPoint.y - anchor.y;
        // Example: startDistance 100, a current distance of 150 and baseScale 2 give a scale of 3.
        scale = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) / startDistance * baseScale;
        if (listener != null) {
            listener.onPathAdded(8, bounds, path, new PointF(), scale, 0);
        }
    }

    @Override
    public void finish(float x, float y) {
        // There is no snapping here; finish only ends the gesture.
        busy = false;
    }

    @Override
    public void commit() {
        baseScale = scale;
    }
}
