/*
 * Base for a movable layer that draws a bitmap already rendered by a ViewLayerDrawTask. It takes
 * the bitmap and its top-left position from the task and puts pivot and anchor at the center of
 * the given bounds. The gesture steps begin, move and finish, and the bounds of the transformed
 * content, are left to subclasses, which fold their gesture state in on commit.
 */
package com.dordabex.paintview.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.widget.DrawManager;

import java.util.ArrayList;

public abstract class BaseViewLayer {
    public IInkBitmap bitmap;
    public PointF origin;
    public PointF startPoint;
    public PointF endPoint;
    public PointF pivot;
    public PointF anchor;
    public float offsetY;
    public float alpha;
    public boolean busy = false;
    /**
     * Zero turns off the 90 degree snap in RotateViewLayer.finish.
     */
    public float snapThreshold = 0;
    /**
     * Added to the layer's angle before snapping, so the snap aims at the total rotation.
     */
    public double baseRotation = 0;
    public int index;
    public IInkPaint paint;
    public IInkCanvas canvas;
    public Path path;
    public DrawCallback listener;
    public RectF bounds;

    public void setBaseRotation(double baseRotation) {
        this.baseRotation = baseRotation;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public BaseViewLayer(ViewLayerDrawTask drawTask, RectF originBounds, Path path) {
        // getBitmap and getPosition wait on the task's latch, so building a layer blocks until the
        // task's run has finished.
        this.bitmap = drawTask.getBitmap();
        this.origin = drawTask.getPosition();
        this.canvas = DrawManager.getDrawFactory().createCanvas(this.bitmap);
        this.path = path;
        bounds = originBounds;
        float dw = originBounds.width() / 2;
        float dh = originBounds.height() / 2;
        // Pivot and anchor are separate PointF objects at the same center, so changing one leaves
        // the other alone.
        pivot = new PointF(originBounds.left + dw, originBounds.top + dh);
        anchor = new PointF(originBounds.left + dw, originBounds.top + dh);
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        this.alpha = 0;
        paint = DrawManager.getDrawFactory().createPaint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    abstract public Rect getContentRect();

    public PointF getPivot() {
        return pivot;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public void draw(IInkCanvas canvas) {
        // The translation is undone by hand rather than with save/restore; offsetY moves the
        // bitmap up by that amount.
        canvas.translate(origin.x, origin.y - offsetY);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.translate(-origin.x, -(origin.y - offsetY));
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void release() {
        // Only detaches the bitmap from this canvas; ViewLayerDrawTask.recycle is what recycles
        // the bitmap.
        canvas.setBitmap(null);
        canvas = null;
    }

    public void prepare(ArrayList<SerPath> paths) {
        return;
    }


    public void setZoom(float zoom) {

    }

    /**
     * begin of transform
     *
     * @param x x position
     * @param y y position
     */
    abstract public void begin(float x, float y);

    abstract public void move(float x, float y);

    abstract public void finish(float x, float y);

    public void commit() {
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setSnapThreshold(float snapThreshold) {
        this.snapThreshold = snapThreshold;
    }

    public void setStartPoint(float x, float y) {
        startPoint.set(x, y);
    }

    public void setEndPoint(float x, float y) {
        endPoint.set(x, y);
    }

    public void setListener(DrawCallback l) {
        listener = l;
    }
}
