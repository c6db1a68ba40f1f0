/*
 * Routes touches on a static overlay view into the ink manager. On ACTION_DOWN, if no stroke is in
 * progress, it takes the node tagged on the view as the current node. If that point is blocked, it
 * re-injects a copy of the event in screen coordinates, returns false and stops forwarding for the
 * rest of the gesture. Otherwise it positions the static view, shows the writing root view and
 * turns accessibility gestures on or off for the node. Every event of a gesture that is not
 * blocked goes to inkContainer.injectMotionEvent, and the touch is reported as consumed.
 */
package com.dordabex.globalwrite.local;

import android.view.MotionEvent;
import android.view.View;

import com.dordabex.globalwrite.impl.view.InputInkView;
import com.dordabex.globalwrite.impl.view.InputStaticView;
import com.dordabex.paintview.utils.LogUtil;

public class InputInkTouchListener implements InputStaticView.TouchListener {
    public final InputInkManager inkMode;
    public final InputStaticView view;
    /**
     * Set by a blocked ACTION_DOWN and cleared by an accepted one; while it is true, later events
     * of the gesture are not forwarded to the ink container.
     */
    public boolean isOnBlockPoint;

    public InputInkTouchListener(InputInkManager inkMode, InputStaticView inkStaticView) {
        this.inkMode = inkMode;
        this.view = inkStaticView;
        this.isOnBlockPoint = false;
    }

    @Override
    public boolean handleEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                InputInkView currentInkView = inkMode.inkContainer.inkView;
                // An ACTION_DOWN during an ongoing stroke changes neither the current node nor
                // isOnBlockPoint, and the event is forwarded as usual.
                if (!(currentInkView != null && currentInkView.isWriting())) {
                    inkMode.currentNode = (AccessibilityBean) view.getTag();
                    inkMode.inkContainer.editTarget = inkMode.currentNode;
                    if (inkMode.isPointBlocked(event.getRawX(), event.getRawY())) {
                        //注入point事件
                        if (LogUtil.canLogI()) {
                            LogUtil.i("InputInkMode", "handleEvent：inject point");
                        }
                        MotionEvent injectEvent = MotionEvent.obtain(event);
                        // Shifts the copy by raw minus local, so it carries screen coordinates.
                        // For example, raw (500, 800) and local (20, 30) give an offset of (480,
                        // 770), and the copy's point becomes (500, 800).
                        injectEvent.offsetLocation(event.getRawX() - event.getX(), event.getRawY() - event.getY());
                        if (inkMode.listener != null) {
                            inkMode.listener.injectInputEvent(injectEvent);
                        }
                        isOnBlockPoint = true;
                        //阻止touch
                        return false;
                    }
                    //定位静态view
                    inkMode.handleStaticView(view.getId());
                    //显示手写区域
                    inkMode.rootView.setVisibility(View.VISIBLE);
                    boolean supported = !inkMode.shouldSkipNode(inkMode.currentNode);
                    if (LogUtil.canLogI()) {
                        LogUtil.i("InputInkMode", "handleEvent：" + supported);
                    }
                    if (inkMode.inkContainer != null) {
                        InputInkView currentInkView2 = inkMode.inkContainer.inkView;
                        if (currentInkView2 != null) {
                            currentInkView2.setAccessibilityGesture(supported);
                        }
                    }

                    // testView.onTouchDown runs when LogConfig.maxRetries is at most 2 or when the
                    // node is skipped.
                    if (!(LogConfig.maxRetries > 2) || !supported) {
                        if (inkMode.testView != null) {
                            inkMode.testView.onTouchDown();
                        }
                    }
                    isOnBlockPoint = false;
                }
            }
            if (!isOnBlockPoint && inkMode.inkContainer != null) {
                inkMode.inkContainer.injectMotionEvent(event);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("InputInkMode", "handleEvent: " + e.getMessage());
            }
        }
        //拦截touch
        return true;
    }
}
