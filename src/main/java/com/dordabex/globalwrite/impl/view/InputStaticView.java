/*
 * Hot-zone overlay window over one input field. It holds its own window parameters, placed on the
 * field's current expanded rect (or, for a lone field in once mode, on the field grown by the
 * once-mode rects), and hands every touch to its listener, which starts writing into the field.
 */
package com.dordabex.globalwrite.impl.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dordabex.globalwrite.local.AccessibilityBean;
import com.dordabex.globalwrite.local.GestureInputManager;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;

public class InputStaticView extends View {

    public interface TouchListener {
        boolean handleEvent(MotionEvent event);
    }

    public TouchListener listener;
    public final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    public boolean working;

    public InputStaticView(Context context) {
        super(context);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public void updateParams(AccessibilityBean bean, boolean single, AccessibilityServiceListener serviceListener) {
        RectF rect = new RectF(bean.getCurrentRectF());
        GlobalWriteConfig.ExpandConfig expandConfig = GestureInputManager.getInstance().expandConfig;
        if (single && expandConfig != null && expandConfig.enableOnceMode && bean.windowRectF != null) {
            // A field within the top margin of its window grows mostly downward, one within the
            // bottom margin mostly upward, any other both ways.
            Rect grow = expandConfig.onceModeMiddleRect;
            if (bean.rectF.top - bean.windowRectF.top < expandConfig.onceModeMarginTop) {
                grow = expandConfig.onceModeTopRect;
            } else if (bean.windowRectF.bottom - bean.rectF.bottom < expandConfig.onceModeMarginBottom) {
                grow = expandConfig.onceModeBottomRect;
            }
            if (grow != null) {
                RectF grown = new RectF(bean.rectF.left - grow.left, bean.rectF.top - grow.top,
                        bean.rectF.right + grow.right, bean.rectF.bottom + grow.bottom);
                if (grown.intersect(bean.windowRectF)) {
                    rect = grown;
                }
            }
        }
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.x = (int) rect.left;
        params.y = (int) rect.top;
        params.width = (int) rect.width();
        params.height = (int) rect.height();
        if (serviceListener != null) {
            serviceListener.setWindowFlags(params, AccessibilityServiceListener.WINDOW_TYPE_DEFAULT);
        }
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public boolean isWorking() {
        return working;
    }

    public void reset() {
        working = false;
        listener = null;
        setTag(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            return listener.handleEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
