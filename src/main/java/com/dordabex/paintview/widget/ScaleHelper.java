/*
 * Tracks zoom and pan for a DrawEngine in two layers: a committed scale and X offset (the old
 * values) and the live gesture's relative scale, center and offsets (the current values).
 * setCurrentScale clamps and stores a gesture, preCanvas applies it while drawing, and applyScale
 * folds current into old and asks the engine to redraw at a computed top. Listeners get a
 * ScaleInfo snapshot on each change.
 */
package com.dordabex.paintview.widget;

import android.util.Log;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.interfaces.ScaleListener;

/**
 * 各种属性的规则:
 * newOffsetX = oldOffsetX + currentOffsetX * currentScale + (1 - currentScale) * (centerX - oldOffsetX);
 * scale = oldScale * currentScale;
 * visibleTop = centerY * currentScale - (centerY - drawEngine.getInnerVisibleTop()) - currentOffsetY * currentScale
 * <p>
 * preCanvas(canvas) restoreCanvas(canvas)
 */
public class ScaleHelper {
    /**
     * Base content size set by setOrigin; applyScale scales originX into the new width but passes
     * originY unscaled.
     */
    public int originX;
    public int originY;
    public DrawEngine drawEngine;
    public float currentScale = 1; // 以oldScale 为基础的缩放比例；
    public float centerX = 0;
    public float centerY = 0;
    public float currentOffsetX = 0;
    public float currentOffsetY = 0;
    public float oldScale = 1;
    public float oldOffsetX = 0;
    public float oldOffsetY = 0;
    public boolean scaling = false;
    public float maxScale = 3.0f;
    public float minScale = 0.5f;
    public boolean enabled = true;
    public ScaleListener scaleCanvasListener = null;

    public ScaleHelper(DrawEngine drawEngine) {
        this.drawEngine = drawEngine;
    }

    /**
     * Copies both layers into scaleInfo; offsetX is old plus current, and drawingScale falls back
     * to 1 when there is no engine.
     */
    public final void fillInfo(ScaleInfo scaleInfo) {
        scaleInfo.setCurrentOffsetX(currentOffsetX);
        scaleInfo.setCurrentOffsetY(currentOffsetY);
        scaleInfo.setOldOffsetX(oldOffsetX);
        scaleInfo.setOldOffsetY(oldOffsetY);
        scaleInfo.setOffsetX(getOffsetX());
        scaleInfo.setOffsetY(getOffsetY());
        scaleInfo.setCurrentScale(currentScale);
        scaleInfo.setOldScale(oldScale);
        scaleInfo.setCenterX(centerX);
        scaleInfo.setCenterY(centerY);
        scaleInfo.setDrawingScale(drawEngine == null ? 1 : drawEngine.GetScale());
    }

    public final int applyScale(boolean isFinally) {
        if (!enabled) {
            return 0;
        }
        scaling = false;
        // Computed before oldScale is updated, so this is already the resulting total width; for
        // example, originX 1000, oldScale 1 and currentScale 2 give 2000.
        float oldWidth = originX * oldScale * currentScale;
        float oldHight = originY;

        // Must run before the current values are cleared below. For example, centerY 100,
        // currentScale 2, visible top 50 and currentOffsetY 0 give 200 - 50 - 0 = 150. Likewise
        // oldOffsetX 0, currentOffsetX 10 and centerX 100 give an oldOffsetX of 0 + 20 - 100 =
        // -80.
        float nextTop = centerY * currentScale - (centerY - drawEngine.getInnerVisibleTop()) - currentOffsetY * currentScale;
        // 更新old相关值,
        oldOffsetX = oldOffsetX + currentOffsetX * currentScale + (1 - currentScale) * (centerX - oldOffsetX);
        oldScale *= currentScale; // 更新scale
        // 剔除current相关值
        currentScale = 1;
        centerX = 0;
        centerY = 0;
        currentOffsetX = 0;
        currentOffsetY = 0;
        oldOffsetY = 0;

        // 直接通过计算所得的顶部位置重绘
        drawEngine.forceRedrawInScale(drawEngine.unscaleFloat(nextTop), oldWidth, oldHight);

        // Only a final apply notifies the listener; reset passes false and sends its own event.
        if (isFinally && scaleCanvasListener != null) {
            ScaleInfo scaleInfo = new ScaleInfo();
            fillInfo(scaleInfo);
            scaleInfo.setScaling(false);
            scaleInfo.setScale(getScale());
            scaleInfo.setVisibleTop((int) nextTop);
            scaleCanvasListener.onScaleChanged(scaleInfo);
        }
        return (int) nextTop;
    }

    public float getCurrentScale() {
        Log.e("ScaleHelp", "getCurrentScale:" + currentScale);
        return currentScale;
    }

    public float getOffsetX() {
        return oldOffsetX + currentOffsetX;
    }

    public float getOffsetY() {
        return oldOffsetY + currentOffsetY;
    }

    public float getOldOffsetX() {
        return oldOffsetX;
    }

    public float getOldOffsetY() {
        return oldOffsetY;
    }

    public float getOldScale() {
        return oldScale;
    }

    public float getScale() {
        return oldScale * currentScale;
    }

    public boolean isScaling() {
        return scaling;
    }

    /**
     * X uses the committed plus the live offset, but Y uses only the live offset, because
     * applyScale hands committed vertical movement to the engine as the new top and clears
     * oldOffsetY.
     */
    public void preCanvas(IInkCanvas canvas) {
        canvas.scale(currentScale, currentScale, centerX, centerY);
        canvas.translate(currentOffsetX + oldOffsetX, currentOffsetY);
    }

    public void reset() {
        if (!enabled)
            return;

        // Choosing 1/oldScale makes applyScale bring the total scale back to 1 around the visible
        // top; for example, oldScale 2, visible top 300 and currentOffsetY 0 give a new top of
        // 150.
        currentScale = 1.0f / oldScale;
        centerY = drawEngine.getInnerVisibleTop();
        centerX = 0;
        int cvt = applyScale(false);
        // applyScale leaves oldOffsetX at a computed value, so every field is forced back to its
        // base state here before the listener snapshot is taken.
        oldOffsetX = 0;
        oldScale = 1.0f;
        currentScale = 1.0f;
        centerX = 0;
        centerY = 0;
        currentOffsetX = 0;
        currentOffsetY = 0;
        oldOffsetY = 0;
        if (scaleCanvasListener != null) {
            ScaleInfo scaleInfo = new ScaleInfo();
            fillInfo(scaleInfo);
            scaleInfo.setScaling(false);
            scaleInfo.setScale(1);
            scaleInfo.setVisibleTop(cvt);
            scaleCanvasListener.onScaleChanged(scaleInfo);
        }
        drawEngine.invalidate();
    }

    public void restoreCanvas(IInkCanvas canvas) {
        canvas.translate(-currentOffsetX - oldOffsetX, -currentOffsetY);
        canvas.scale(1.0f / currentScale, 1.0f / currentScale, centerX, centerY);
    }

    // 设置手势的缩放比例、中心点和偏移量，并刷新
    public void setCurrentScale(float scale, float centerX, float centerY, float offsetX, float offsetY) {
        if (!enabled)
            return;

        // The limits apply to the resulting total scale, not to the gesture factor. For example,
        // oldScale 2, a gesture of 2 and maxScale 3 give 4, which is clamped to 3, so the stored
        // gesture factor becomes 1.5.
        float endScale = scale * this.oldScale;
        if (endScale >= minScale && endScale <= maxScale) {
        } else {
            endScale = (endScale < minScale) ? minScale : maxScale;
            scale = endScale / this.oldScale;
        }

        this.currentScale = scale;
        this.centerX = centerX;
        this.centerY = centerY;
        this.currentOffsetX = offsetX;
        this.currentOffsetY = offsetY;

        // Uses the same top formula as applyScale and reports it to the listener as a preview;
        // nothing is committed until applyScale runs.
        float nextTop = centerY * currentScale - (centerY - drawEngine.getInnerVisibleTop()) - currentOffsetY * currentScale;
        if (scaleCanvasListener != null) {
            ScaleInfo scaleInfo = new ScaleInfo();
            fillInfo(scaleInfo);
            scaleInfo.setScaling(true);
            scaleInfo.setScale(getScale());
            scaleInfo.setVisibleTop((int) nextTop);
            scaleCanvasListener.onScaleChanged(scaleInfo);
        }

        scaling = true;
        drawEngine.invalidate();
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setMaxMinScale(float max, float min) {
        this.maxScale = max;
        this.minScale = min;
    }

    public void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public void setScaleCanvasListener(ScaleListener scaleCanvasListener) {
        this.scaleCanvasListener = scaleCanvasListener;
    }

    public void update() {
        applyScale(true);
    }

    public void visibleSizeChanged(float oldWidth, float newWidth) {
        // Zero widths are ignored, which also avoids dividing by zero. Otherwise offsets scale by
        // old width over new width, so going from 1000 to 500 doubles them. The listener then gets
        // scaleType 1 with the visible top scaled the same way.
        if (oldWidth == 0 || newWidth == 0) {

        } else {
            float scale = oldWidth / newWidth;
            oldOffsetX *= scale;
            oldOffsetY *= scale;
            currentOffsetX *= scale;
            currentOffsetY *= scale;
            if (scaleCanvasListener != null) {
                ScaleInfo scaleInfo = new ScaleInfo();
                fillInfo(scaleInfo);
                scaleInfo.setScaling(false);
                scaleInfo.setScale(getScale());
                scaleInfo.setScaleType(1);
                scaleInfo.setVisibleTop((int) ((drawEngine.getInnerVisibleTop()) * scale));
                scaleCanvasListener.onScaleChanged(scaleInfo);
            }
        }
    }
}
