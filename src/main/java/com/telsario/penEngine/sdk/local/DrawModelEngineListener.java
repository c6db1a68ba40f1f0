/*
 * Adapts the engine's listener callbacks to a DrawModelListener, forwarding window refreshes, load
 * completion and step changes and ignoring the rest. Step changes can be deferred: after
 * enableDeferStepChanges, onStepChanged only records the latest step, and notifyStepChanged later
 * delivers that step with a data object and ends the deferral. Every forward is skipped while no
 * listener is set.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.widget.AsaEngineListener;
import com.dordabex.paintview.widget.IDrawEngine;
import com.dordabex.paintview.widget.ScaleInfo;
import com.telsario.penEngine.sdk.draw.DrawModelListener;

/**
 * 对外绘制引擎监听器
 **/
public class DrawModelEngineListener implements AsaEngineListener {

    public DrawModelListener listener;
    /**
     * While true, step numbers are stored in pendingStep instead of forwarded, and only the last
     * one survives.
     */
    public boolean deferStepChanges = false;
    public int pendingStep;

    @Override
    public void onUpdateScrollableRange(IDrawEngine engine, float w, float h) {

    }

    @Override
    public void onPathCopied(byte[] paths) {

    }

    @Override
    public void onPathSelected(IDrawEngine engine, ObjectData path, RectF rect, Path clipPath) {

    }

    @Override
    public void onRefreshWindow(IDrawEngine drawEngine) {
        if (this.listener == null) {
            return;
        }
        // The refresh without bounds is passed on with a null rectangle, which separates it from
        // the bounded refresh below.
        this.listener.onRefreshWindow(null);
    }

    @Override
    public void onRefreshWindowRectF(IDrawEngine drawEngine, RectF rectF) {
        if (this.listener == null) {
            return;
        }
        this.listener.onRefreshWindow(rectF);
    }

    @Override
    public void onLoadedCurrentWindow(IDrawEngine drawEngine) {
        if (this.listener == null) {
            return;
        }
        this.listener.onPathLoaded();
    }

    @Override
    public void onFormRanksNumberOverstep(int rows, int columns, int limit) {

    }

    @Override
    public void onScaleChange(ScaleInfo scaleInfo) {

    }

    @Override
    public void onSelectActionDoing(int action, RectF rectF, Path path, PointF pointF, float dx, float dy) {

    }


    @Override
    public void onHandleSelected(IDrawEngine drawEngine, boolean selected) {

    }

    @Override
    public void onStepChanged(IDrawEngine drawEngine, int step) {
        if (this.listener == null) {
            return;
        }
        if (this.deferStepChanges) {
            this.pendingStep = step;
            return;
        }
        this.listener.onStepChanged(step, null);
    }

    public void enableDeferStepChanges() {
        this.deferStepChanges = true;
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setListener(DrawModelListener lis) {
        if (lis == null) {
            return;
        }
        this.listener = lis;
    }

    public void notifyStepChanged(DataObjectBase object) {
        if (this.listener == null) {
            return;
        }
        // Sends the stored step even if no deferral happened, in which case pendingStep holds its
        // last value or 0.
        this.listener.onStepChanged(this.pendingStep, object);
        this.deferStepChanges = false;
    }
}
