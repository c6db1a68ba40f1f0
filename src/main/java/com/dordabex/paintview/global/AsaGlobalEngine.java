/*
 * Turns view-space touch input into DrawLayer strokes and draws them back to a canvas. Incoming
 * coordinates are multiplied by scale before they reach the layer, and drawing scales the canvas
 * by 1/scale, so the layer works in units scaled up from the view. Pen size is set in thousandths
 * of the scaled width. invalidate always calls the listener on the main thread and blocks a
 * background caller until that call is done. createEngine must install the draw factory first,
 * because the constructor creates its paint through it.
 */
package com.dordabex.paintview.global;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.widget.DrawManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AsaGlobalEngine {
    /**
     * width and height are stored in layer units (view size times scale); getWidth and getHeight
     * convert them back to view units.
     */
    public float width;
    public float height;
    public float penSize = 15.f;
    public float scale = 1.f;

    public float getHeight() {
        return height / scale;
    }

    public float getWidth() {
        return width / scale;
    }

    public Handler handler;
    public DrawLayer core;
    public IInkPaint paint;
    public GlobalEngineListener listener;
    public PenProp penProp;

    public AsaGlobalEngine(float width, float height) {
        this.width = width;
        this.height = height;
        penProp = new PenProp();
        // The constructor does not call setPenSize, so penProp keeps its own default size until
        // setPenSize or onVisibleSizeChanged runs.
        core = new DrawLayer(this);
        core.resizeBitmap(width, height);
        paint = DrawManager.getDrawFactory().createPaint();
        // SRC_ATOP keeps only the parts of the source that fall on existing destination pixels, so
        // the bitmap drawn in onDraw(canvas, bitmap) appears only over strokes already drawn in
        // the layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        paint.setStyle(IInkPaint.Style.FILL);
        handler = new Handler(Looper.getMainLooper());
    }

    public static AsaGlobalEngine createEngine(float width, float height, IDrawFactory factory) {
        // The factory must be set before the constructor runs, because the constructor calls
        // DrawManager.getDrawFactory().createPaint().
        DrawManager.setDrawFactory(factory);
        return new AsaGlobalEngine(width, height);
    }

    public void onVisibleSizeChanged(int width, int height) {
        // With width 500 and scale 2, the stored width becomes 1000; setPenSize then runs again so
        // the pen size follows the new width.
        this.width = width * scale;
        this.height = height * scale;
        setPenSize(penSize);
        core.resizeBitmap(this.width, this.height);
    }

    public void onDown(float x, float y, float pressure, float tiltX, float tiltY) {
        core.beginStroke(x * scale, y * scale, pressure, tiltX, tiltY);
    }

    public void clear() {
        core.clear();
    }

    public GlobalStroke getGlobalStrokes() {
        return core.toGlobalStroke();
    }

    public PenProp getPenProp() {
        return penProp;
    }

    public void onDraw(IInkCanvas canvas, IInkBitmap bitmap) {
        long startDrawTime = System.nanoTime();
        // The offscreen layer limits SRC_ATOP compositing to strokes drawn inside it, leaving
        // earlier canvas content untouched; its bounds are in view units.
        int saved = canvas.saveLayer(new RectF(0, 0, width / scale, height / scale), null, Canvas.ALL_SAVE_FLAG);
        onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        canvas.restoreToCount(saved);
        long endDrawTime = System.nanoTime();
        if (LogUtil.canLogD())
            LogUtil.d("AsaGlobalEngine", "onDraw to bitmap screen end with " + (endDrawTime - startDrawTime));
    }

    public void invalidate() {
        if (listener != null) {
            // On the main thread, the listener is called directly.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                listener.invalidate();
            } else {
                // Re-run on the main thread and wait for it to finish
                FutureTask<Void> drawTask = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, null);
                // The posted task calls invalidate again on the main thread, where it takes the
                // direct branch; get blocks this thread until that call finishes.
                handler.post(drawTask);
                try {
                    drawTask.get();
                } catch (ExecutionException | InterruptedException e) {
                    // Interruption or failure is only logged; the caller carries on without
                    // knowing whether the redraw happened.
                    if (LogUtil.canLogE())
                        LogUtil.e("GlobalEngine", e + "");
                }
            }
        }
    }

    public void onDraw(IInkCanvas canvas) {
        long startDrawTime = System.nanoTime();
        canvas.save();
        // Scaling the canvas down maps layer coordinates back to view units; with scale 2, a point
        // stored at 200 is drawn at 100.
        canvas.scale(1 / scale, 1 / scale);
        core.drawTo(canvas);
        canvas.restore();
        long endDrawTime = System.nanoTime();
        if (LogUtil.canLogD())
            LogUtil.d("AsaGlobalEngine", "onDraw only canvas to screen end with " + (endDrawTime - startDrawTime) / 1e6);
    }

    public void onMove(float x, float y, float pressure, float tiltX, float tiltY) {
        core.addScaledPoint(x * scale, y * scale, pressure, tiltX, tiltY);
    }

    public void onMove(float[] x, float[] y, float pressure, float tiltX, float tiltY) {
        try {
            // The caller's arrays are scaled in place, and only up to the shorter array's length.
            for (int i = 0; i < x.length && i < y.length; i++) {
                x[i] = x[i] * scale;
                y[i] = y[i] * scale;
            }
            core.addPointArray(x, y, pressure, tiltX, tiltY);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("AsaGlobalEngine", e.getMessage());
            }
        }
    }

    public void onPredict(float pointX, float pointY, float pressure, float pointTilteX, float pointTiltY, float predictX, float predictY, float time) {
        // Both the point and the predicted position are scaled; pressure, tilt and time pass
        // through unchanged.
        core.addSmoothPoint(pointX * scale, pointY * scale, pressure, pointTilteX, pointTiltY, predictX * scale, predictY * scale, time);
    }

    public void onUp(float x, float y, float pressure) {
        core.addPoint(x * scale, y * scale, pressure);
    }

    public void setCurrentToolType(int toolType) {
        core.setDrawFlags(toolType);
    }

    public void setGlobalEngineListener(GlobalEngineListener listener) {
        this.listener = listener;
    }

    public void setMaxPoints(int maxSizePoint) {
        core.setMaxPoints(maxSizePoint);
    }

    public void setPenColor(int color) {
        penProp.setColor(color);
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
        // Size is penSize times width/1000: with penSize 15, a width of 1000 gives 15 and a width
        // of 2000 gives 30.
        penProp.setSize(this.penSize * (width / 1000.f));
    }

    public void setPenType(int type) {
        penProp.setType(type);
    }

    public void setPointHideMode(int pointHideMode) {
        core.setTrimMode(pointHideMode);
    }

    public void onScrollPosChanged(int dx, int dy, int oldScrollX, int oldScrollY) {
        // Only dy is used, scaled into layer units; dx and the old scroll values are ignored.
        core.setOffsetY(dy * scale);
    }

    public void setScale(float scale) {
        // Changing scale does not rescale the stored width and height; only later conversions use
        // the new value.
        this.scale = scale;
    }
}
