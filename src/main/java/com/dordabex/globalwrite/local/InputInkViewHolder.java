/*
 * Creates and owns the full-screen ink view and wires it to a context, an optional insert view and
 * a handler. The constructor sizes the view to the screen, attaches an InkListenerImpl and adds
 * the views to the parent. Later calls forward gesture results, touch events and config to that
 * view.
 */
package com.dordabex.globalwrite.local;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dordabex.globalwrite.impl.view.InputInkView;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.paintview.utils.LogUtil;

public class InputInkViewHolder {
    public static class InkHandler extends Handler {
    }

    public Context context;
    public InputInkView inkView;
    public GlobalInsertFunc insertFunc;
    public AccessibilityServiceListener serviceListener;
    public InkHandler handler;
    /**
     * The field that strokes are written into, set when a hot zone is touched; without one the
     * strokes are not recognized.
     */
    public AccessibilityBean editTarget;
    public InputInkViewHolder(Context context, ViewGroup parent, GlobalInsertFunc insertFunc) {
        this.context = context;
        this.insertFunc = insertFunc;
        // Creates a new Handler on the constructing thread, so the holder must be built on a
        // thread that has a Looper.
        handler = new InkHandler();
        inkView = new InputInkView(this.context);
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The navigation bar height is added to the display height, so the ink view's visible size
        // covers the whole screen.
        int height = dm.heightPixels;
        int navigationBar = 0;
        if (GestureUtils.hasNavigationBar(this.context)) {
            navigationBar = GestureUtils.getNavigationBarHeight(this.context);
        }
        inkView.onVisibleSizeChanged(dm.widthPixels, height + navigationBar);
        inkView.setClickable(true);
        inkView.setInputInkViewListener(new InkListenerImpl(this));
        // Finger writing is turned off, so the ink view starts with finger input disabled.
        inkView.setFingerWriteable(false);
        // The insert view is added before the ink view, so in the default drawing order the ink
        // view is drawn on top of it.
        if (insertFunc != null) {
            parent.addView(insertFunc.getView());
        }
        parent.addView(inkView);
    }

    public void setGestureResult(long startTime, boolean tLetter, int action, int inputType, RectF selectRect) {
        if (LogUtil.canLogD()) {
            LogUtil.d("InputInkViewHolder", "setGestureResult:" + tLetter + ", event:" + action + ", type:" + inputType);
        }
        if (inkView != null) {
            inkView.setGestureResult(startTime, tLetter, action, inputType, selectRect);
        }
    }

    /**
     * Works on a copy, so the caller's event is not modified. The offset moves it from view-local
     * to screen coordinates: with getX 10 and getRawX 110, the copy's x becomes 110.
     */
    public void injectMotionEvent(MotionEvent mev) {//用于派发接收到的手势事件
        MotionEvent other = MotionEvent.obtain(mev);
        other.offsetLocation(mev.getRawX() - mev.getX(), mev.getRawY() - mev.getY());
        inkView.onTouchEvent(other);
    }

    public static InkHandler getHandler(InputInkViewHolder viewHolder) {
        return viewHolder.handler;
    }

    public void setConfig(GlobalWriteConfig config) {
        // A null config is ignored, so the previously set config stays in effect.
        if(config == null) {
            return;
        }
        if(inkView != null) {
            inkView.setConfig(config);
        }
    }
}
