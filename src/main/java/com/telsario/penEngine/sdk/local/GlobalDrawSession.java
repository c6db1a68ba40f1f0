/*
 * Wraps one global-mode drawing engine kept in EngineRegistry under this session as key, and
 * routes touch input, pen settings, view geometry and rendering to it. create must run first. It
 * registers the engine, caches it, builds an EstimatedTouchHandler over it and sets created.
 * Before create, and after destroy, isReady is false and almost every call returns without effect.
 * Most methods fetch the engine again from the registry instead of using the cached field, so a
 * missing registration also makes them do nothing. Touch events go to the input handler, which
 * drives the engine, and rendToCanvas draws the engine's content onto the given canvas.
 */
package com.telsario.penEngine.sdk.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.dordabex.andrCanvas.InkBitmapAndr;
import com.dordabex.andrCanvas.InkCanvasAndr;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.telsario.penEngine.impl_android.entity.PenEntFactory;
import com.telsario.penEngine.sdk.draw.EstimatedCallBack;
import com.telsario.penEngine.sdk.draw.EstimatedParams;
import com.telsario.penEngine.sdk.draw.PenProp;
import com.telsario.penEngine.sdk.global.GlobalInterface;
import com.telsario.penEngine.sdk.global.GlobalModelListener;

public class GlobalDrawSession implements GlobalInterface {

    /**
     * Optional bitmap handed to the engine together with the canvas on every render; while it is
     * null a plain render is done.
     */
    public Bitmap picColorBitmap;
    public AsaDrawEngine engine;
    public EstimatedTouchHandler inputHandler;
    public Context context;
    public boolean created = false;
    public String basePath;
    public String cachePath;
    public String tempPath;

    public GlobalDrawSession(Context context, String basePath, String cachePath, String tempPath) {
        this.context = context;
        this.basePath = basePath;
        this.cachePath = cachePath;
        this.tempPath = tempPath;
    }

    /**
     * Both checks are needed because create sets created even when the registry could not build an
     * engine and engine is left null.
     */
    public final boolean isReady() {
        return this.created && this.engine != null;
    }

    public void releaseInputHandler() {
        this.inputHandler = null;
    }

    @Override
    public void clear() {
        if (!this.isReady())
            return;
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(this);
        if (eng != null)
            eng.clearAll();
    }

    @Override
    public void create() {
        // Does nothing if this key already has an engine, so a second create reuses that engine
        // but still builds a new input handler.
        EngineRegistry.createGlobalEngine(this.context, this.basePath, this.cachePath, this.tempPath, this);
        this.engine = EngineRegistry.getGlobalEngine(this);
        this.inputHandler = new EstimatedTouchHandler(this.engine);
        float xdpi = this.context.getResources().getDisplayMetrics().xdpi;
        float ydpi = this.context.getResources().getDisplayMetrics().ydpi;
        // The smaller of the two densities is used, e.g. xdpi 403.4 and ydpi 401.6 give 401.6.
        this.inputHandler.setEstimatedDpi(Math.min(xdpi, ydpi));
        this.created = true;
    }

    @Override
    public void destroy() {
        // Unregisters first, then releases the handler; this requires a prior create, since
        // inputHandler is dereferenced.
        EngineRegistry.removeGlobalEngine(this);
        this.inputHandler.release();
        this.inputHandler = null;
        this.engine = null;
        this.created = false;
    }

    @Override
    public void enableEstimated(boolean enable, EstimatedParams params) {
        if (!this.isReady())
            return;
        this.inputHandler.setEstimatedParams(enable, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isReady())
            return false;
        this.inputHandler.onTouchEvent(event);
        // Returns true for every event once ready, whatever the handler did with it.
        return true;
    }

    @Override
    public void rendToCanvas(Canvas canvas) {
        if (!this.isReady())
            return;
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(this);
        if (eng == null)
            return;
        if (this.picColorBitmap == null) {
            eng.onDraw(new InkCanvasAndr(canvas));
        } else {
            eng.onDraw(new InkCanvasAndr(canvas), new InkBitmapAndr(this.picColorBitmap));
        }
    }

    @Override
    public void setCustomerEstimatedAlgorithm(EstimatedCallBack callback) {
        // Not gated by isReady, so create must have built inputHandler before this is called.
        this.inputHandler.setCallback(callback);
    }

    @Override
    public void setGlobalModelListener(GlobalModelListener listener) {
        if (!this.isReady())
            return;
        WindowRefreshBridge wrb = EngineRegistry.getGlobalListener(this);
        if (wrb != null)
            wrb.setModelListener(listener);
    }

    @Override
    public void setMaxPoints(int maxPoints, int hideMode) {
        if (!this.isReady())
            return;
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(this);
        if (eng != null) {
            // The hide mode is set before the point limit.
            eng.setPointHideMode(hideMode);
            eng.setMaxPoints(maxPoints);
        }
    }

    @Override
    public void setPenProp(PenProp prop) {
        if (!this.isReady())
            return;
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(this);
        PenEntFactory.applyPenProp(eng, prop, prop.getPenTypeIndex());
    }

    @Override
    public void setPicColorBitmap(Bitmap bmp) {
        if (!this.isReady())
            return;
        // Calls made before create are dropped rather than stored.
        this.picColorBitmap = bmp;
    }

    @Override
    public void setVisibleSize(float visibleW, float visibleH) {
        if (!this.isReady())
            return;
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(this);
        // Sizes are truncated to int, e.g. 1080.7 becomes 1080; the last two arguments are always
        // zero.
        if (eng != null)
            eng.onVisibleSizeChanged((int) visibleW, (int) visibleH, 0, 0);
    }

    @Override
    public void setVisibleTop(float visibleTop) {
        if (!this.isReady())
            return;
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(this);
        // Only the vertical position is passed, truncated to int; the other arguments are zero.
        if (eng != null)
            eng.onScrollPosChanged(0, (int) visibleTop, 0, 0);
    }
}
