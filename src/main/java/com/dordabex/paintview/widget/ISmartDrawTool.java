/*
 * Base class for drawing tools that sit on top of an IDrawEngine, tracking scroll position,
 * visible window size and top, and scale factors, while subclasses supply drawing, touch handling
 * and point conversion. The constructor captures the engine's scale once. setVisibleSize stores
 * the ScaleHelper and fit flag and forwards real size changes to onSizeChanged, and invalidate
 * routes redraws to the engine in the way that suits the calling thread.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.core.TouchPoint;
import com.dordabex.paintview.painttools.AbstractPen;

import java.math.BigDecimal;

public abstract class ISmartDrawTool {
    public abstract void onDraw(IInkCanvas canvas);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void onSizeChanged(int w, int h);

    public abstract void setIRulerListener(IRulerLinstener iRulerLinstener);

    public abstract TouchPoint converTouchPoint(TouchPoint p, float screenScale, int width, int height, AbstractPen abstractPen);

    public abstract boolean isDownInRuler(MotionEvent event);

    public abstract void setAdsorbentSize(int value);

    /**
     * Set from drawEngine.GetScale() only in the constructor, so later engine scale changes are
     * not reflected here.
     */
    public float engineScale = 1.0f;
    public IDrawEngine drawEngine;

    public float getScrollX() {
        return scrollX;
    }

    public void setScrollX(float scrollX) {
        this.scrollX = scrollX;
    }

    public float scrollX;

    public float getScrollY() {
        return scrollY;
    }

    public void setScrollY(float scrollY) {
        this.scrollY = scrollY;
    }

    public float scrollY;

    public float visibleScale = 1.0f; // 当前窗口大小和原始大小的比例关系

    /**
     * 设置可视窗口大小，用于适配各种场景的显示位置
     */
    public void setVisibleSize(int visibleWidth, int visibleHeight, boolean fitToView, ScaleHelper scaleHelper) {
        this.fitToView = fitToView;
        this.scaleHelper = scaleHelper;
        boolean sizeChanged = false;
        // The ratio is computed only when a previous nonzero width exists and visibleScale is
        // still 1.0. For example, going from 1000 to 1333 gives 1.333, rounded to 1.33, and later
        // resizes keep that value. Going from 1000 to 1004 rounds to 1.00, so the next change can
        // still set it.
        if (this.visibleWidth != visibleWidth) {
            if (this.visibleWidth == 0 || visibleScale != 1.0f) {
            } else {
                BigDecimal nvw = new BigDecimal(String.valueOf(visibleWidth));
                BigDecimal ovw = new BigDecimal(String.valueOf(this.visibleWidth));
                visibleScale = nvw.divide(ovw, 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_UP).floatValue();
                if (Double.isInfinite(visibleScale) || Double.isNaN(visibleScale)) {
                    visibleScale = 1.0f;
                }
            }
            this.visibleWidth = visibleWidth;
            sizeChanged = true;
        }

        if (this.visibleHeight != visibleHeight) {
            this.visibleHeight = visibleHeight;
            sizeChanged = true;
        }

        // onSizeChanged receives the new size only when width or height actually differed.
        if (sizeChanged) {
            onSizeChanged(visibleWidth, visibleHeight);
        }
    }

    /**
     * Converts a real value to engine units by multiplying by engineScale, and torRealF divides it
     * back; with engineScale 2, 10 becomes 20 and 20 returns to 10.
     */
    public float toEngineF(float f) {
        return f * engineScale;
    }

    public float torRealF(float f) {
        return f / engineScale;
    }

    public void setVisibleTop(float visiblbTop) {
        this.visibleTop = visiblbTop;
    }

    public float getVisiblbTop() {
        return this.visibleTop;
    }

    public float visibleTop;
    public int visibleWidth;
    public int visibleHeight;
    public boolean fitToView;
    public ScaleHelper scaleHelper;

    public ISmartDrawTool(IDrawEngine engine) {
        drawEngine = engine;
        engineScale = engine.GetScale();
    }


    /**
     * 强制刷新整个绘图
     */
    public void invalidate() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            drawEngine.invalidate();
        } else {
            drawEngine.postInvalidate();
        }
    }

    /**
     * 刷新指定区域的绘图
     */
    public void invalidate(RectF rectF) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            drawEngine.invalidate(rectF);
        } else {
            drawEngine.postInvalidate(rectF);
        }
    }
}
