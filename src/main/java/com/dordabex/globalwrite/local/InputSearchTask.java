/*
 * Searches the active window's accessibility tree for editable text nodes and reports them to a
 * Handler in two passes. run first checks the input-focused node and the FOCUS_FORWARD chain and
 * sends an incomplete result, then walks the whole tree breadth-first and sends a complete one.
 * Each accepted node becomes an AccessibilityBean built by addNodeIfEditable, and resolveOverlap
 * shrinks the expanded rectangles of beans that would otherwise collide. Results go out as message
 * 1 carrying a SearchResult tagged with this task's id, and failures send an empty message 2.
 */
package com.dordabex.globalwrite.local;

import android.content.ComponentName;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.paintview.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class InputSearchTask implements Runnable {

    public final Handler handler;
    /**
     * Held weakly so a queued task does not keep the service alive; run reports an error if the
     * service has gone.
     */
    public final WeakReference<IAccessibilityService> service;
    /**
     * Unique per instance, taken from the shared counter and copied into the token of every
     * SearchResult this task sends.
     */
    public final long taskId;
    /**
     * packageName, scale and isWpsWindow are set in run from the active root before any node is
     * examined. addNodeIfEditable reads scale and isWpsWindow.
     */
    public String packageName;
    /**
     * Copied in the constructor and passed to computeRects as the border by which each node's
     * rectangle is enlarged.
     */
    public Rect windowRect;
    public float scale;

    public static final AtomicLong idGenerator = new AtomicLong(0);
    public boolean isWpsWindow;

    public InputSearchTask(Handler handler, IAccessibilityService service,
                           Rect windowRect) {
        this.handler = handler;
        this.service = new WeakReference<>(service);
        this.taskId = idGenerator.getAndIncrement();
        this.windowRect = new Rect(windowRect);
    }

    /**
     * Only sends the signal. Callers return right after, so a failed run produces no SearchResult.
     */
    public final void notifyError() {
        if (handler != null) {
            if (LogUtil.canLogD()) {
                LogUtil.d("InputSearchTask", "task error finish");
            }
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Only pairs whose base rectF do not intersect are adjusted. While their current expanded
     * rects still intersect, each bean with a positive currentIndex steps down one size, stopping
     * when both reach 0. For example, two beans at index 2 that overlap go to 1, then to 0 if they
     * still overlap. Pairs that already overlap at base size keep their sizes.
     */
    public final void resolveOverlap(AccessibilityBean accessibilityBean, ArrayList<AccessibilityBean> results) {
        //去除重叠
        for (AccessibilityBean item : results) {
            RectF itemRectF = item.rectF;
            if (!RectF.intersects(accessibilityBean.rectF, itemRectF)) {
                while (RectF.intersects(accessibilityBean.getCurrentRectF(), item.getCurrentRectF())) {
                    //最小还是相交 跳出
                    if (accessibilityBean.currentIndex == 0 && item.currentIndex == 0) {
                        break;
                    }
                    if (accessibilityBean.currentIndex > 0) {
                        accessibilityBean.currentIndex--;
                    }
                    if (item.currentIndex > 0) {
                        item.currentIndex--;
                    }
                }
            }

        }
        // Appending after the loop keeps the new bean from being compared with itself.
        results.add(accessibilityBean);
    }

    /**
     * Merges checkedNodes into newResult, skipping beans whose nodeInfo is already present, so a
     * node found both by focus search and by the full walk is reported once. newResult is modified
     * in place.
     */
    public final void dispatchResults(ArrayList<AccessibilityBean> newResult,
                                      ArrayList<AccessibilityBean> checkedNodes, boolean isComplete) {

        for (AccessibilityBean accessibilityBean : checkedNodes) {
            if (!newResult.contains(accessibilityBean)) {
                resolveOverlap(accessibilityBean, newResult);
            }
        }
        if (handler != null) {
            // Message 1 carries the SearchResult in obj. Its complete flag separates the fast pass
            // from the full walk.
            Message message = handler.obtainMessage(1);
            SearchResult searchResult = new SearchResult();
            searchResult.token = taskId;
            if (newResult == null) {
                newResult = new ArrayList<>();
            }
            searchResult.results = newResult;
            searchResult.complete = isComplete;
            searchResult.packageName = packageName;
            message.obj = searchResult;
            handler.sendMessage(message);
        }
    }

    /**
     * Builds a bean for the node and, when accepted, appends it to resultList through
     * resolveOverlap. Returns false for empty or tiny bounds, a failed special-case lookup, or any
     * exception.
     */
    public final boolean addNodeIfEditable(AccessibilityNodeInfo accessibilityNodeInfo,
                                           ArrayList<AccessibilityBean> resultList) {
        try {
            // Refreshing first makes the bounds, view id and window below reflect the node's
            // current state rather than a cached snapshot.
            accessibilityNodeInfo.refresh();
            Rect rect = null;
            //handlerSpecialCase
            if (isWpsWindow) {
                // When isWpsWindow is set, AppRuleRegistry may supply bounds for the node's
                // component. A null answer falls back to the node's own screen bounds.
                ComponentName componentName =
                        GlobalWriteManager.getInstance().getComponentName(
                                accessibilityNodeInfo);
                rect = AppRuleRegistry.findBounds(componentName,
                        accessibilityNodeInfo);
            }
            if (rect == null) {
                rect = new Rect();
                accessibilityNodeInfo.getBoundsInScreen(rect);
            }
            // Nodes with empty bounds or an area under 16 pixels are rejected: 4x4 = 16 passes,
            // but 3x5 = 15 does not.
            if (rect.isEmpty()) {
                if (LogConfig.maxRetries > 4 && LogUtil.canLogD()) {
                    LogUtil.d("InputSearchTask", "accessibilityNodeInfo rect isEmpty");
                }
                return false;
            }
            //太小了
            if (rect.width() * rect.height() < 16) {
                if (LogConfig.maxRetries > 4 && LogUtil.canLogD()) {
                    LogUtil.d("InputSearchTask", "accessibilityNodeInfo 4 * 4");
                }
                return false;
            }
            AccessibilityBean accessibilityBean = new AccessibilityBean();
            float scale = this.scale;
            Rect tempWindowRect = new Rect();
            // The window's screen bounds become windowRectF and the clamping limits used by
            // computeRects.
            AccessibilityWindowInfo nodeWindow = accessibilityNodeInfo.getWindow();
            if (null != nodeWindow) {
                nodeWindow.getBoundsInScreen(tempWindowRect);
            }
            RectF windowRect = new RectF(tempWindowRect);
            accessibilityBean.scale = scale;
            accessibilityBean.windowRectF = windowRect;
            boolean wpsRes = false;
            // For this one view id the rectangle comes from extra data instead: the node is asked
            // for EXTRA_DATA_KEY_WRITABLE_RECT with the current scale. Any failure along the way
            // rejects the node rather than falling back to its bounds.
            if ("cn.wps.moffice_eng:id/text_editor".equals(accessibilityNodeInfo.getViewIdResourceName())) {
                //是wps
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_START_INDEX", 0);
                    bundle.putInt("android.view.accessibility.extra.DATA_TEXT_CHARACTER_LOCATION_ARG_LENGTH", 1);
                    bundle.putFloat("GESTURE_KEY_WINDOW_SCALE", scale);
                    boolean result = accessibilityNodeInfo.refreshWithExtraData("EXTRA_DATA_KEY_WRITABLE_RECT", bundle);
                    if (LogUtil.canLogD()) {
                        LogUtil.d("InputSearchTask", "wps res id handle: " + scale + ", " + windowRect + ", " + rect);
                    }
                    if (result) {
                        Bundle extras = accessibilityNodeInfo.getExtras();
                        Parcelable[] parcelableArray = extras.getParcelableArray("EXTRA_DATA_KEY_WRITABLE_RECT");
                        if (parcelableArray != null && parcelableArray.length > 0) {
                            RectF writableRect = (RectF) parcelableArray[0];
                            if (null != writableRect && !writableRect.isEmpty()) {
                                // The returned rectangle is shifted by the window's top-left
                                // corner, so it is treated as window-relative and converted to
                                // screen coordinates.
                                writableRect.offset(windowRect.left, windowRect.top);
                                if (LogUtil.canLogD()) {
                                    LogUtil.d("InputSearchTask", "WPS write rect: " + writableRect);
                                }
                                accessibilityBean.noScaleRectF = new RectF(writableRect);
                                accessibilityBean.rectF = new RectF(writableRect);
                                wpsRes = true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    if (LogUtil.canLogE()) {
                        LogUtil.e("InputSearchTask", "WPS RES HANDLE:" + e.getMessage());
                    }
                    return false;
                }
            }
            if (!wpsRes) {
                accessibilityBean.noScaleRectF = new RectF(rect);
                accessibilityBean.rectF = new RectF(rect);
            }

            // this.windowRect is the enlargement border and the node's own window bounds are the
            // clamp. rectFs can only be built after rectF is set above.
            accessibilityBean.computeRects(this.windowRect, windowRect);

            if (LogConfig.maxRetries > 3 && LogUtil.canLogD()) {
                LogUtil.d("InputSearchTask", "getAccessibilityBean isEditableEditText: " +
                        NodeInfoUtils.hasEditableEditText(accessibilityNodeInfo) +
                        ", " + accessibilityNodeInfo);
            }

            // nodeInfo must be set before the bean joins a list, because equals and hashCode, and
            // therefore the contains check in dispatchResults, depend on it.
            accessibilityBean.nodeInfo = accessibilityNodeInfo;
            resolveOverlap(accessibilityBean, resultList);
            return true;
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogHelper.logError(e, LogHelper.startBuilder("search task item check error: "), "InputSearchTask");
            }
            return false;
        }
    }

    /**
     * Accepts the input-focused node only if it is non-null, has a class name, passes
     * NodeInfoUtils.isEditableNode and is not one for which checkNodeIfoTrust returns true.
     */
    public final boolean checkAndAddFocusNode(IAccessibilityService service, AccessibilityNodeInfo accessibilityNodeInfoFocus, ArrayList<AccessibilityBean> resultList) {
        if (accessibilityNodeInfoFocus == null ||
                accessibilityNodeInfoFocus.getClassName() == null) {
            return false;
        }
        if (LogConfig.maxRetries > 3 && LogUtil.canLogD()) {
            LogUtil.d("InputSearchTask", "getInputAccessibilityBeanFocus accessibilityNodeInfo: " + accessibilityNodeInfoFocus);
        }
        if (!NodeInfoUtils.isEditableNode(accessibilityNodeInfoFocus)) {
            if (LogConfig.maxRetries > 2 && LogUtil.canLogD()) {
                LogUtil.d("InputSearchTask", "accessibilityNodeInfo checkEffectiveNodeInfo false");
            }
            return false;
        }
        if (GlobalWriteManager.getInstance().checkNodeIfoTrust(accessibilityNodeInfoFocus)) {
            if (LogConfig.maxRetries > 2 && LogUtil.canLogD()) {
                LogUtil.d("InputSearchTask", "accessibilityNodeInfo checkNodeIfoTrust true");
            }
            return false;
        }
        return addNodeIfEditable(accessibilityNodeInfoFocus, resultList);
    }

    /**
     * Follows FOCUS_FORWARD from the root, adding qualifying nodes to resultList and returning
     * that same list. The visited list stops the walk when the chain returns to a node already
     * seen, which would otherwise loop forever in a circular focus order.
     */
    public final ArrayList<AccessibilityBean> collectNextFocusNodes(IAccessibilityService service, AccessibilityNodeInfo activeRoot, ArrayList<AccessibilityBean> resultList) {
        AccessibilityNodeInfo accessibilityNodeInfoNext;
        //获取下一个
        accessibilityNodeInfoNext = activeRoot.focusSearch(View.FOCUS_FORWARD);

        List<AccessibilityNodeInfo> checkedNodes = new ArrayList<>();

        while (accessibilityNodeInfoNext != null &&
                !checkedNodes.contains(accessibilityNodeInfoNext)) {
            checkedNodes.add(accessibilityNodeInfoNext);
            if (NodeInfoUtils.isEditableNode(accessibilityNodeInfoNext) &&
                    !GlobalWriteManager.getInstance().checkNodeIfoTrust(accessibilityNodeInfoNext) &&
                    accessibilityNodeInfoNext.getClassName() != null) {
                if (LogConfig.maxRetries > 4 && LogUtil.canLogD()) {
                    LogUtil.d("InputSearchTask", "getInputAccessibilityBean accessibilityNodeInfo: " + accessibilityNodeInfoNext);
                }
                if (NodeInfoUtils.isEditableNode(accessibilityNodeInfoNext) &&
                        !GlobalWriteManager.getInstance().checkNodeIfoTrust(
                                accessibilityNodeInfoNext)) {
                    addNodeIfEditable(accessibilityNodeInfoNext, resultList);
                }
            }
            accessibilityNodeInfoNext =
                    accessibilityNodeInfoNext.focusSearch(
                            View.FOCUS_FORWARD);
        }

        return resultList;
    }


    @Override
    public void run() {

        try {
            // The info log fires at most once per 300,000 ms, because lastUpdateTime is shared
            // static state updated on each logged run.
            if (System.currentTimeMillis() - LogConfig.lastUpdateTime > 300_000L) {
                if (LogUtil.canLogI()) {
                    LogUtil.i("InputSearchTask", "search task run");
                }
                LogConfig.lastUpdateTime = System.currentTimeMillis();
            }
            IAccessibilityService service = this.service.get();
            if (service == null) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("InputSearchTask", "service is empty");
                }
                notifyError();
                return;
            }
            AccessibilityNodeInfo activeRoot = service.getRootInActiveWindow();

            if (activeRoot == null) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("InputSearchTask", "root node info is empty");
                }
                notifyError();
                return;
            } else {
                //计算缩放比例
                packageName = TextUtils.isEmpty(activeRoot.getPackageName()) ? null : activeRoot.getPackageName().toString();
                // scale comes from the active root's window and is stored on every bean built in
                // this run.
                scale = service.getWindowScale(activeRoot.getWindow());
                isWpsWindow = AppRuleRegistry.isSupported(GlobalWriteManager.getInstance().getComponentName(activeRoot));
            }

            //查找到窗口内焦点文本框 可能有多个
            ArrayList<AccessibilityBean> resultList = new ArrayList<>();
            AccessibilityNodeInfo accessibilityNodeInfoFocus;
            long startTime = System.currentTimeMillis();
            accessibilityNodeInfoFocus =
                    activeRoot.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            // The focused node goes into resultList, which is later merged into the focus-chain
            // list rather than sent on its own.
            checkAndAddFocusNode(service, accessibilityNodeInfoFocus, resultList);

            if (LogConfig.maxRetries > 3 && LogUtil.canLogD()) {
                LogUtil.d("InputSearchTask", "focusNodeInfo: " + resultList.toString());
            }

            ArrayList<AccessibilityBean> focusAccessibilityList = collectNextFocusNodes(service, activeRoot, new ArrayList<AccessibilityBean>());
            // First, incomplete result: the focus-chain beans plus the focused node if it is not
            // already among them. dispatchResults appends to focusAccessibilityList itself.
            dispatchResults(focusAccessibilityList, resultList, false);
            if (LogConfig.maxRetries > 3 && LogUtil.canLogD()) {
                LogUtil.d("TEST_DELAY", "fast search task once time: " + (System.currentTimeMillis() - startTime) + ", " + scale);
            }

            startTime = System.currentTimeMillis();
            ArrayList<AccessibilityBean> checkedNodes = new ArrayList<>();
            // Rebuilt after the first dispatch from copies of its nodes, so it already holds the
            // focused node while the beans already sent stay untouched. Full-walk beans for the
            // same nodes are then skipped by the contains check.
            ArrayList<AccessibilityBean> fastResults = new ArrayList<>();
            for (AccessibilityBean sent : focusAccessibilityList) {
                addNodeIfEditable(AccessibilityNodeInfo.obtain(sent.nodeInfo), fastResults);
            }
            LinkedList<AccessibilityNodeInfo> searchQueue = new LinkedList<>();
            searchQueue.add(activeRoot);
            // breadth-first walk over the whole node tree
            while (!searchQueue.isEmpty()) {
                AccessibilityNodeInfo node = searchQueue.poll();
                if (null == node) {
                    continue;
                }

                // Every reachable node is examined, not only focused ones. checkedNodes collects
                // its own overlap-resolved beans before being merged.
                if (NodeInfoUtils.isEditableNode(node) && !GlobalWriteManager.getInstance().checkNodeIfoTrust(node)) {
                    addNodeIfEditable(node, checkedNodes);
                }

                // Null children are dropped, and the walk ends once every reachable descendant has
                // been polled.
                if (node.getChildCount() > 0) {
                    for (int i = 0; i < node.getChildCount(); i++) {
                        AccessibilityNodeInfo child = node.getChild(i);
                        if (child != null) {
                            searchQueue.add(child);
                        }
                    }
                }
            }
            // Second and final message for this task, marked complete.
            dispatchResults(fastResults, checkedNodes, true);

            if (LogConfig.maxRetries > 3 && LogUtil.canLogD()) {
                LogUtil.d("TEST_DELAY", "search task once time: " + (System.currentTimeMillis() - startTime));
            }
            // Recycled only once both passes are done, since the walk reads children through it
            // until then.
            activeRoot.recycle();

        } catch (Exception e) {
            //出现异常
            if (LogUtil.canLogE()) {
                LogHelper.logError(e,
                        LogHelper.startBuilder("run: "),
                        "InputSearchTask");
            }
            // Any exception, including one after the fast result was sent, ends with the error
            // message.
            notifyError();
        }
    }
}
