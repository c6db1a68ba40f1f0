/*
 * Manages the overlay windows used to write ink over accessibility nodes on screen. The
 * constructor builds a full-screen left-to-right FrameLayout root, optionally with a TestView
 * inside it, and hands that root to an InputInkViewHolder, which owns the ink view and the insert
 * callbacks. updateStaticView keeps one InputStaticView window per node, reusing, hiding and
 * adding them through WindowManager as the node list changes. Gesture results are posted to the
 * Handler and also drive gestureMode, which picks the function type recorded through the listener.
 * release tears down the ink, the menu and the windows and clears initialized, after which
 * addViewSafely refuses new windows.
 */
package com.dordabex.globalwrite.local;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dordabex.globalwrite.impl.view.InputStaticView;
import com.dordabex.globalwrite.impl.view.TestView;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.InputMenuFunc;
import com.dordabex.globalwrite.sdk.MultiWindowBean;
import com.dordabex.paintview.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class InputInkManager implements InputTarget{

    private static final String TAG = "InputInkMode";

    public final Context mContext;
    public final WindowManager windowManager;
    public List<InputStaticView> staticViews;
    public List<AccessibilityBean> staticNodes;
    /**
     * Holder for the ink view and insertFunc; it stays null if construction failed, so every use
     * below checks it first.
     */
    public InputInkViewHolder inkContainer;
    /**
     * Gate for addViewSafely; release sets it to false and it is never set to true in this class.
     */
    public boolean initialized;
    public WindowManager.LayoutParams layoutParams;
    public AccessibilityServiceListener listener;
    public boolean debug;
    public InputMenuFunc menuFunc;
    /**
     * Menu id reused when showMenuView is called with -1, and reshown when a menu func is attached
     * while the input method service runs.
     */
    public int lastMenuId;
    public AccessibilityBean currentNode;
    public View rootView;
    public TestView testView;
    public List<RectF> editTextRectFList;
    public Handler handler;
    /**
     * release removes rootView from the window manager only when this is true.
     */
    public boolean viewAttached;
    public boolean menuShow;
    /**
     * 0 means no edit mode is pending; it is set by completed type-2 gestures and reset after type
     * 0 and type 1 gestures.
     */
    public int gestureMode;

    public InputInkManager(Context context, GlobalInsertFunc insertFunc) {
        mContext = context;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Any exception here is only logged, leaving the later fields null; inkContainer and
        // staticViews are null-checked for that reason.
        try {
            staticViews = new ArrayList<>();
            handler = new Handler();
            rootView = new FrameLayout(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // The TestView exists only while LogConfig.maxRetries is positive;
            // setEditTextRects and SetListTask check the same condition before using it.
            if (LogConfig.maxRetries > 0) {
                testView = new TestView(mContext);
                testView.setLayoutParams(params);
                ((ViewGroup) rootView).addView(testView);
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "testView debug is enable");
                }
            } else {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "testView debug is not enable");
                }
            }
            inkContainer = new InputInkViewHolder(mContext, (ViewGroup) rootView, insertFunc);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("initViews:"), TAG);
            }
        }
    }

    public void cancelInsert() {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "cancelInsert");
        }
        if (inkContainer != null) {
            if (inkContainer.inkView != null) {
                inkContainer.inkView.cancelInsert();
            }
            if (inkContainer.insertFunc != null) {
                inkContainer.insertFunc.hideInsertView(true);
            }
        }
    }

    /**
     * Hides every static view whose id differs from id and leaves the matching one as it is. Ids
     * start at 1, so -1 hides them all and then reports the closed state to the listener once,
     * clearing pendingFlag so it is not reported twice.
     */
    public void handleStaticView(int id) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "handleStaticView: " + id);
        }
        if (staticViews == null || staticViews.size() == 0) {
            return;
        }
        for (InputStaticView staticView : staticViews) {
            if (staticView.getId() != id) {
                staticView.setVisibility(View.GONE);
            }
        }
        if (id == -1) {
            if (listener != null && GestureInputManager.getInstance().pendingFlag) {
                listener.onStaticViewStateChanged(false);
                GestureInputManager.getInstance().pendingFlag = false;
            }
        }
    }

    public void showMenuView(int id, RectF rectF) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "showMenuView: " + id + ", " + rectF);
        }
        if (rectF == null) {
            return;
        }
        // -1 means reshow the last menu, but only for a non-empty rect; an empty rect with -1 is
        // ignored.
        if (id == -1) {
            if (rectF.isEmpty()) {
                return;
            }
            id = lastMenuId;
        }
        if (menuFunc != null) {
            menuFunc.show(id, rectF);
            menuShow = true;
        }
        // Stored even without a menu func, so setInputMenuFunc can show this menu later.
        lastMenuId = id;
    }

    public void onGestureResult(final long sequenceId, final boolean completed, final int gestureType, final int edit, final RectF rectF) {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "setGestureResult: " + sequenceId + ", " + completed + ", " + gestureType + ", " + edit);
        }
        // The ink container is reached only on the Handler's thread, while gestureMode below is
        // updated at once on the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inkContainer != null) {
                    inkContainer.setGestureResult(sequenceId, completed, gestureType, edit, rectF);
                }
            }
        });
        // Once gestureMode is 1 it sticks until a type 0 or 1 gesture; otherwise it takes edit
        // when edit is 1 or no mode is set yet. Example: from mode 0, type 2 with edit 3 gives
        // mode 3, and a later type 2 with edit 2 leaves it at 3.
        if (completed && gestureType == 2) {
            if (gestureMode != 1&&(edit==1|| gestureMode==0)) {
                gestureMode = edit;
            }
        }

        // The function type is "1" in mode 1, the pending mode when the gesture has no edit of its
        // own (edit 0), and otherwise edit. Continuing the example, type 1 with edit 0 records
        // "3".
        if (listener != null && completed && gestureType == 1) {
            String functionType;
            if (gestureMode == 1){
                functionType = "1";
            } else if (edit == 0){
                functionType = "" + gestureMode;
            } else {
                functionType = "" + edit;
            }
            GestureUtils.recordFunctionType(listener, functionType);
        }

        // The reset comes after recording, so the finishing gesture still sees the mode built up
        // by earlier type-2 results.
        if (gestureType == 1 || gestureType == 0) {
            gestureMode = 0;
        }
    }

    public final void removeStaticView(View view) {
        // Failures, such as removing a view that is not attached, are only logged.
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("remove view : "), TAG);
            }
        }
    }

    public void applyConfig(GlobalWriteConfig config) {
        if (config != null) {
            // This ratio is stored on the GestureManager singleton, so it applies to every user of
            // that manager, not only to this instance.
            GestureManager.getInstance().moreLineRatio = config.webGestureIntersectPercent;
        }
        if (inkContainer != null) {
            inkContainer.setConfig(config);
        }
    }

    public void setInputMenuFunc(InputMenuFunc inputMenuFunc) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "setInputMenuFunc");
        }
        this.menuFunc = inputMenuFunc;
        // When the input method service is already running, the last menu is shown at once through
        // GestureInputManager instead of waiting for the next request.
        boolean isInputMethodRun = GestureInputManager.getInstance().inputMethodService != null;
        if (isInputMethodRun) {
            GestureInputManager.getInstance().showMenuView(lastMenuId);
        }
    }

    public void setEditTextRects(final List<RectF> rectFS) {
        if (rectFS == null) {
            editTextRectFList = null;
        } else {
            // Each RectF is copied, so later changes to the caller's rects do not reach the stored
            // list; a null argument clears it.
            if (editTextRectFList == null) {
                editTextRectFList = new ArrayList<>();
            } else {
                editTextRectFList.clear();
            }
            for (RectF rectF : rectFS) {
                editTextRectFList.add(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom));
            }
        }
        // The runnable reads editTextRectFList when it runs, so if several calls queue up, each
        // runnable passes the list from the latest call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (LogConfig.maxRetries > 0 && testView != null) {
                    testView.setEditTextRectF(editTextRectFList);
                } else if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "setEditTextRectF: " + LogConfig.maxRetries + ", testView is null");
                }
            }
        });
    }

    public void updateStaticView(List<AccessibilityBean> nodes, String packageApp, boolean isInputWindowNode) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "updateStaticView: " + (nodes == null ? 0 : nodes.size()));
        }
        // For this one package, node updates are ignored unless they come from the input window.
        if (!isInputWindowNode && "com.miui.notes".equals(packageApp)) {
            return;
        }
        // Taken from the old staticNodes before they are replaced, so shouldNotify is true only on
        // a change from no nodes to some nodes.
        int nodeCount = staticNodes == null ? 0 : staticNodes.size();
        boolean validNode = nodes != null && nodes.size() > 0;
        boolean shouldNotify = nodeCount == 0 && validNode;
        // An empty or null list hides and untags the working views but keeps their windows
        // attached for reuse. The listener hears about the closed state only if nodes existed
        // before and pendingFlag was set.
        if (nodes == null || nodes.size() == 0) {
            staticNodes = nodes;
            if (staticViews != null && staticViews.size() > 0) {
                for (InputStaticView staticView : staticViews) {
                    if (staticView.isWorking()) {
                        staticView.setVisibility(View.GONE);
                        staticView.setTag(null);
                        staticView.setWorking(false);
                    }
                }
            }
            if (nodeCount > 0) {
                if (listener != null && GestureInputManager.getInstance().pendingFlag) {
                    listener.onStaticViewStateChanged(false);
                }
            }
            GestureInputManager.getInstance().pendingFlag = false;
        } else {
            // release sets staticViews to null, so the list is rebuilt on the first update after
            // it.
            if (staticViews == null) {
                staticViews = new ArrayList<>();
            }
            staticNodes = nodes;
            // Grow path: existing views are retargeted and updated in place, and new views get id
            // position+1 and are added as windows. Example: 2 views and 4 nodes updates views 0
            // and 1 and adds views with ids 3 and 4.
            if (staticViews.size() < nodes.size()) {
                int count = staticViews.size();
                for (int i = 0; i < nodes.size(); i++) {
                    if (i >= count) {
                        InputStaticView staticView = new InputStaticView(mContext);
                        staticView.setId((staticViews == null ? 1 : staticViews.size() + 1));
                        staticView.setListener(new InputInkTouchListener(InputInkManager.this, staticView));
                        if (debug) {
                            staticView.setBackgroundColor(Color.parseColor("#330000FF"));
                        }
                        staticViews.add(staticView);
                    }
                    staticViews.get(i).setTag(nodes.get(i));
                    // The second argument is true only when exactly one node is shown.
                    staticViews.get(i).updateParams(nodes.get(i), nodes.size() == 1, listener);
                    staticViews.get(i).setVisibility(View.VISIBLE);
                    staticViews.get(i).setWorking(true);
                    if (i >= count) {
                        // Adding goes through addViewSafely, so while initialized is false the new
                        // view is kept in the list but never attached.
                        addViewSafely(staticViews.get(i), staticViews.get(i).getParams());
                    } else {
                        updateViewSafely(staticViews.get(i), staticViews.get(i).getParams());
                    }
                }
                if (menuFunc != null) {
                    menuFunc.resetShow();
                }
            } else {
                // Same-size or shrink path: views past the node count are hidden and untagged but
                // stay attached. Example: 3 views and 1 node updates view 0 and hides views 1 and
                // 2.
                for (int i = 0; i < staticViews.size(); i++) {
                    if (i >= nodes.size()) {
                        staticViews.get(i).setVisibility(View.GONE);
                        staticViews.get(i).setTag(null);
                        staticViews.get(i).setWorking(false);
                    } else {
                        staticViews.get(i).setTag(nodes.get(i));
                        staticViews.get(i).updateParams(nodes.get(i), nodes.size() == 1, listener);
                        staticViews.get(i).setVisibility(View.VISIBLE);
                        staticViews.get(i).setWorking(true);
                        updateViewSafely(staticViews.get(i), staticViews.get(i).getParams());
                    }
                }
            }
            // Set after any non-empty update; handleStaticView(-1) and an empty update use it to
            // report the closed state only once.
            GestureInputManager.getInstance().pendingFlag = true;
        }
        if (shouldNotify && listener != null) {
            listener.onStaticViewStateChanged(true);
        }
    }

    public void setDebug(boolean debug) {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "setDebug: " + debug);
        }
        this.debug = debug;
        // The debug flag also gives static views created later a tinted background; here it only
        // switches the ink view's background between two colours.
        if (inkContainer != null && inkContainer.inkView != null) {
            inkContainer.inkView.setBackgroundColor(Color.parseColor(debug ? "#33FF00FF" : "#00000000"));
        }
    }

    public void notifyStepChanged(boolean prev, boolean next) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "onStepChanged：" + prev + ", " + next);
        }
        if (menuFunc != null) {
            menuFunc.onStepChanged(prev, next);
        }
    }

    // True when the point lies on the handle view or on another app's window covering the current node.
    public final boolean isPointBlocked(float x, float y) {
        // The handle is checked first and needs no listener or package name.
        if (WaterManager.getInstance().isPointOnHandle(x, y, currentNode)) {
            if (LogUtil.canLogI()) {
                LogUtil.i(TAG, "point is on handle view");
            }
            return true;
        }
        // The check against other windows runs only when the current node has a package name and a
        // listener can list the windows.
        if (!(this.currentNode == null || TextUtils.isEmpty(currentNode.getPackageName()) || listener == null)) {
            List<MultiWindowBean> windows = null;
            try {
                windows = listener.getMultiWindowList();
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogHelper.logError(e, LogHelper.startBuilder("isInject: "), TAG);
                }
            }
            if (!(windows == null || windows.size() == 0)) {
                for (MultiWindowBean bean : windows) {
                    // Only windows of other packages can block; windows of the node's own package
                    // are skipped.
                    if (!currentNode.getPackageName().equals(bean.getPackageName())) {
                        if (LogUtil.canLogI()) {
                            LogUtil.i(TAG, "isInject window rectF: " + currentNode.windowRectF);
                        }
                        RectF windowRectF = currentNode.windowRectF;
                        Rect windowRect = bean.getRect();
                        // A window that matches the node's window (same integer left and top,
                        // right and bottom within 9 px) or fully contains it is not treated as
                        // blocking. Any other window blocks when the node scale is above 0.99 and
                        // its rect contains the point. Example: node window 0,0,1080,2000 and
                        // other window 0,0,1080,2005 count as the same window, while a window at
                        // 0,1200,1080,2000 blocks the point 500,1500.
                        if (!(windowRectF != null && windowRect != null && (windowRect.left == ((int) windowRectF.left) && windowRect.top == ((int) windowRectF.top) && Math.abs(windowRectF.right - windowRect.right) < 9.0f
                                && Math.abs(windowRectF.bottom - windowRect.bottom) < 9.0f || windowRect.left <= (int) windowRectF.left && windowRect.top <= (int) windowRectF.top && windowRect.right >= (int) windowRectF.right && windowRect.bottom >= (int) windowRectF.bottom)) && currentNode.scale > 0.99f && bean.getRect() != null && bean.getRect().contains((int) x, (int) y)) {
                            if (LogUtil.canLogI()) {
                                LogUtil.i(TAG, "point is on multi window: " + bean.getPackageName() + ", " + bean.getRect());
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean addViewSafely(View view, WindowManager.LayoutParams params) {
        // Returns false without trying while uninitialized or when the window manager throws;
        // updateStaticView ignores this result.
        if (initialized) {
            try {
                windowManager.addView(view, params);
                return true;
            } catch (Exception e) {
                if (LogUtil.canLogE()) {
                    LogHelper.logError(e, LogHelper.startBuilder("add view : "), TAG);
                }
            }
        } else if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "add view at uninitialized state");
        }
        return false;
    }

    public final boolean shouldSkipNode(AccessibilityBean bean) {
        if (bean == null || bean.nodeInfo == null) {
            return true;
        }
        // A listener type of -1 leaves the decision to checkGestureTrust, type 0 is skipped, and
        // any other type is accepted except nodes with one specific view id.
        if (listener != null) {
            int type = listener.getNodeType(bean.nodeInfo);
            if (type != -1) {
                if (type == 0) {
                    return true;
                }
                if (TextUtils.equals("cn.wps.moffice_eng:id/text_editor", bean.nodeInfo.getViewIdResourceName())) {
                    return true;
                }
                return false;
            }
        }
        // Without a listener, or when it returns -1, the node is skipped when it fails the gesture
        // trust check.
        return !GlobalWriteManager.getInstance().checkGestureTrust(bean.nodeInfo);
    }

    public void hideMenuView() {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "hideMenuView");
        }
        if (menuFunc != null) {
            menuFunc.hide();
            // menuShow stays true when there is no menu func to hide.
            menuShow = false;
        }
    }

    public final boolean updateViewSafely(View view, WindowManager.LayoutParams params) {
        // Unlike addViewSafely this is not gated on initialized; failures, such as updating a view
        // that was never added, are logged and return false.
        try {
            windowManager.updateViewLayout(view, params);
            return true;
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("update view: "), TAG);
            }
        }
        return false;
    }

    public boolean isInkActive() {
        // True only while an insert func is set and the ink view reports that it is inserting.
        return inkContainer != null && inkContainer.insertFunc != null && inkContainer.inkView != null && inkContainer.inkView.isInserting();
    }

    public void onInsertFinish() {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "onInsertFinish");
        }
        if (inkContainer != null) {
            if (inkContainer.inkView != null) {
                inkContainer.inkView.insertFinish();
            }
        }
    }

    @Override
    public void release() {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "release");
        }
        // Order: clear and release the ink, release the menu, reset and remove each static view,
        // then the root. menuFunc itself is kept.
        if (inkContainer != null) {
            if (inkContainer.inkView != null) {
                inkContainer.inkView.clearInk();
                inkContainer.inkView.release();
            }
        }
        if (menuFunc != null) {
            menuFunc.release();
        }
        if (staticViews != null && staticViews.size() > 0) {
            for (InputStaticView staticView : staticViews) {
                staticView.reset();
                removeStaticView(staticView);
            }
        }
        layoutParams = null;
        // Dropping the list makes updateStaticView build new views; the old ones were removed
        // above.
        staticViews = null;
        if (viewAttached) {
            removeStaticView(rootView);
            viewAttached = false;
        }
        initialized = false;
    }
}
