/*
 * Gathers screen rectangles for the platform's text insertion and selection handle views across
 * all accessibility windows and hands them, grouped by kind, to WaterManager on the handler's
 * thread. run fetches the window list from the service, and collectHandleRects looks up the three
 * handle view ids in each window's root through findRectsByViewId. The resulting groups are then
 * posted back. The service is held weakly, so a task that outlives it does nothing.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.os.Handler;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.paintview.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HandleRectTask implements Runnable {
    public Handler handler;
    public WeakReference<IAccessibilityService> service;

    public HandleRectTask(Handler handler,
                          IAccessibilityService service) {
        this.handler = handler;
        this.service = new WeakReference<>(service);
    }


    /**
     * Returns one rectangle per matching node, taken from the bounds of the window that contains
     * the node rather than from the node's own bounds. Nodes with no window are skipped, and a
     * root with no matches yields an empty list.
     */
    public static List<Rect> findRectsByViewId(AccessibilityNodeInfo rootNode, String viewId) {

        List<Rect> rectList = new ArrayList<>();
        List<AccessibilityNodeInfo> nodeList =
                rootNode.findAccessibilityNodeInfosByViewId(viewId);
        for (AccessibilityNodeInfo node : nodeList) {
            if (null != node) {
                AccessibilityWindowInfo window = node.getWindow();
                if (null != window) {
                    node.refresh();
                    Rect rect = new Rect();
                    window.getBoundsInScreen(rect);
                    // A fresh copy is added so each list entry is independent of the scratch rect.
                    rectList.add(new Rect(rect));
                }
            }
        }
        return rectList;
    }


    public List<HandleRectGroup> collectHandleRects(
            List<AccessibilityWindowInfo> windows) {
        long startTime = System.currentTimeMillis();
        List<HandleRectGroup> allRects = new ArrayList<>();
        if (windows.isEmpty()) {
            return allRects;
        }

        List<Rect> cursorRectList = new ArrayList<>();
        List<Rect> selectionRectList = new ArrayList<>();
        // Windows are walked from the end of the list toward the start, so rectangles from later
        // windows come first in each group. Windows without a root node are skipped.
        for (int i = windows.size() - 1; i >= 0; i--) {
            AccessibilityWindowInfo window = windows.get(i);
            AccessibilityNodeInfo rootNode = window.getRoot();
            if (rootNode == null) {
                continue;
            }

            List<Rect> cursorRects = findRectsByViewId(rootNode,
                    "android:id/insertion_handle");
            cursorRectList.addAll(cursorRects);
            List<Rect> starts = findRectsByViewId(rootNode,
                    "android:id/selection_start_handle");
            List<Rect> ends = findRectsByViewId(rootNode,
                    "android:id/selection_end_handle");
            selectionRectList.addAll(starts);
            selectionRectList.addAll(ends);
        }
        // A group is only added when it is non-empty. Cursor handles get type 1, and selection
        // start and end handles together get type 2, so the result holds zero, one or two groups.
        if (!cursorRectList.isEmpty()) {
            allRects.add(new HandleRectGroup(
                    cursorRectList, 1));
        }
        if (!selectionRectList.isEmpty()) {
            allRects.add(new HandleRectGroup(
                    selectionRectList, 2));
        }
        return allRects;
    }

    @Override
    public void run() {
        try {
            if (null == service.get()) {
                return;
            }

            long startTime = System.currentTimeMillis();
            List<AccessibilityWindowInfo> windows = service.get().getWindows();
            if (LogUtil.canLogD()) {
                LogUtil.d("HandleTask", "AccessibilityService.getWindows() 耗时:"
                        + (System.currentTimeMillis() - startTime));
            }
            final List<HandleRectGroup> allHandleRects = collectHandleRects(windows);
            // updateRects runs on the handler's thread, not this one. After posting, this thread
            // only reads the list's size for logging.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WaterManager.getInstance().updateWaterRects(allHandleRects);
                }
            });
            if (LogUtil.canLogD()) {
                LogUtil.d("HandleTask", "getHandleRectList 耗时:" +
                        (System.currentTimeMillis() - startTime) +
                        " size:" + allHandleRects.size());
            }

        } catch (Exception e) {
            // An exception before the post means no update is sent; errors are only logged.
            if (LogUtil.canLogE()) {
                LogHelper.logError(e,
                        LogHelper.startBuilder("run error: "),
                        "HandleTask");
            }
        }
    }
}
