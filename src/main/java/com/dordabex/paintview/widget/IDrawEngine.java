/*
 * Contract a drawing engine offers its tools: drawing onto an IInkCanvas, its scale and width, the
 * current PathInfo, and redraw requests. ISmartDrawTool calls invalidate on the main thread and
 * postInvalidate from other threads.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.view.PathInfo;

public interface IDrawEngine {
    void deleteTouchEvent();

    void  onDraw(IInkCanvas canvas);
    /**
     * 获取画布放大倍数
     */
    float GetScale();
    PathInfo getCurrentPathInfo();

    int getWidth();
    void invalidate();
    void invalidate(RectF dirty);

    void postInvalidate();
    void postInvalidate(RectF dirty);

    float getEngineBaseScale();
}
