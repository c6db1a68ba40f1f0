/*
 * Implements the SDK's accessibility service callbacks by passing them to the ink overlay
 * (InputInkManager) and to the gesture, undo/redo, water and search singletons. onCreate must run
 * first: it builds the overlay, works out the default expand amounts and points the shared
 * SearchTaskManager at this service and handler. onDestroy releases all of these and clears any
 * pending messages. Search tasks post their results back through ServiceHandler, which passes them
 * to applySearchResult only while the model is alive. searchResult holds the latest accepted
 * result, ordered by token, and it is pushed into the overlay only when the foreground package
 * still matches.
 */
package com.dordabex.globalwrite.local;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dordabex.globalwrite.sdk.AccessibilityServiceFunc;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.CustomGestureListener;
import com.dordabex.globalwrite.sdk.EstimatedParams;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.globalwrite.sdk.InputMenuFunc;
import com.dordabex.globalwrite.sdk.Versions;
import com.dordabex.paintview.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccessibilityServiceModel implements AccessibilityServiceFunc {
    /**
     * Host service that supplies the context, the system services and the writing flag;
     * applySearchResult drops results while that flag is set.
     */
    public final IAccessibilityService service;
    /**
     * Receives search results and cancellations posted by search tasks. onCreate hands it to
     * SearchTaskManager, and onHandleSearchTask passes it to HandleRectTask.
     */
    public final ServiceHandler handler;

    /**
     * Stays null until onCreate has built it; if construction throws, it stays null. Every method
     * checks it for null before casting it to InputInkManager.
     */
    public InputTarget inputTarget;
    /**
     * Never null: the constructor seeds an empty, incomplete placeholder with token -1, so the
     * token and size checks in applySearchResult work before the first real result arrives.
     */
    @NonNull
    public SearchResult searchResult;

    /**
     * Kept here and copied into the overlay, its ink container and GestureManager. It is also
     * passed along with recognition results, and it may still be null at that point.
     */
    public AccessibilityServiceListener listener;
    /**
     * Set by onDestroy and cleared by onCreate. ServiceHandler drops result messages while it is
     * true.
     */
    public boolean destroyed;

    /**
     * Per-side expand amounts in pixels, shared with SearchTaskManager. The defaults are 8dp left
     * and right and 25dp top and bottom. setConfig may replace it.
     */
    public Rect expandRect;

    public AccessibilityServiceModel(IAccessibilityService service) {
        this.service = service;
        new LinkedList<>();
        handler = new ServiceHandler(this);
        SearchResult searchResult = new SearchResult();
        // A token of -1 lets any real result with token -1 or higher pass the staleness check.
        searchResult.token = -1;
        searchResult.results = new ArrayList<>();
        searchResult.complete = false;
        this.searchResult = searchResult;
        if(LogUtil.canLogD()){
            LogUtil.d("AccessibilityServiceModel", "AccessibilityServiceModel");
        }
    }

    /**
     * Runs on the handler's thread for each posted result and decides whether that result replaces
     * the current one. When it does, the overlay and the undo/redo input mode are refreshed from
     * it.
     */
    public final void applySearchResult(SearchResult items) {
        // The searchCount decrement comes before the writing and null checks, so it still happens for
        // every incomplete result that is later dropped. Complete results never decrement it.
        if(items != null && !items.complete){
            SearchTaskManager.getInstance().searchCount--;
        }
        // While the user is writing, results are dropped outright, not held for later.
        if(service.isWriting()){
            return;
        }
        if(items == null){
            return;
        }

        // 新结果的 token 小于当前结果的 token，则丢弃
        if(searchResult.token > items.token){
            // Example: with a current token of 5, an incoming 4 returns here, while an incoming 5
            // or 6 goes on.
            return;
        }
        // 结果完成或结果数量增加时才更新
        if(items.complete || searchResult.results.size() < items.results.size()) {
            this.searchResult = items;
            if(inputTarget != null) {
                // searchResult is already the new result here. The overlay is filled only when the
                // foreground package is the one the search ran for; otherwise the overlay and the
                // input mode are cleared, so bounds from another app are not shown.
                String packageName = GlobalWriteManager.getInstance().getCurrentPackageName();
                if (TextUtils.equals(packageName, searchResult.packageName)) {
                    ((InputInkManager) inputTarget).updateStaticView(
                            searchResult.results,
                            searchResult.packageName,
                            searchResult.complete
                    );
                    // Undo/redo input mode follows the same result list as the overlay.
                    UndoRedoManager.getInstance().updateInputMode(inputTarget, searchResult.results);
                } else {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("AccessibilityServiceModel", common.util.text.helper.StringUtils.joinToBuilder("resetSearchResult: ", packageName, "/").append(searchResult.packageName).toString());
                    }
                    ((InputInkManager) inputTarget).updateStaticView(null, null, false);
                    UndoRedoManager.getInstance().updateInputMode(inputTarget, null);
                }
            }
        }
    }

    @Override
    public boolean changeGesturePlan(String plan) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "changeGesturePlan: " + plan);
        }
        return GlobalWriteManager.getInstance().changeGesturePlan(plan);
    }

    @Override
    public void enableAccessibilityGesture(boolean enable) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "enableAccessibilityGesture: " + enable);
        }
    }

    @Override
    public void enableCustomGesture(boolean enable) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "enableCustomGesture: " + enable);
        }
    }

    @Override
    public void enableEstimated(boolean enable, EstimatedParams estimatedParams) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "enableEstimated: " + enable);
        }
        com.telsario.penEngine.sdk.draw.EstimatedParams drawParams = null;
        if(estimatedParams != null){
            drawParams = new com.telsario.penEngine.sdk.draw.EstimatedParams(estimatedParams.getTimeLot(), estimatedParams.getPointCount(), estimatedParams.getTraceLength());
        }
        // Does nothing until the overlay, its ink container and its ink view all exist. This
        // method keeps no copy of the setting to apply later.
        if(inputTarget != null && ((InputInkManager)inputTarget).inkContainer != null && ((InputInkManager)inputTarget).inkContainer.inkView != null) {
            ((InputInkManager)inputTarget).inkContainer.inkView.setEstimated(enable, drawParams);
        }
    }

    @Override
    public void hideStaticView() {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "hideStaticView ");
        }
        if(inputTarget != null) {
            ((InputInkManager)inputTarget).handleStaticView(-1);
            ((InputInkManager)inputTarget).hideMenuView();
            ((InputInkManager)inputTarget).cancelInsert();
        }
    }

    @Override
    public void onConfigurationChanged() {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "onConfigurationChanged");
        }
        if(inputTarget != null){
            if(((InputInkManager)inputTarget).inkContainer != null) {
                if(((InputInkManager)inputTarget).rootView != null) {
                    if(((InputInkManager)inputTarget).inkContainer.inkView != null) {
                        ((InputInkManager) inputTarget).inkContainer.inkView.handleConfigChange();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(GlobalInsertFunc globalInsertFunc) {
        if(LogUtil.canLogI()) {
            LogUtil.i("AccessibilityServiceModel", LogHelper.startBuilder("onCreate --> sdk :").append(Versions.sdkVersion())
                    .append("(build date/").append(Versions.buildDate()).append("git revision/").append(Versions.gitRevision())
                    .append(") engine :").append(Versions.engineVersion()).toString());
        }
        destroyed = false;
        try {
            // Clears any writing flag left over from before, so applySearchResult accepts results
            // again.
            service.setWriting(false);
            inputTarget = new InputInkManager(service.getApplicationContext(), globalInsertFunc);
            // GestureInputManager gets both the overlay and the service, and later gesture and
            // insert calls go through it.
            GestureInputManager.getInstance().setInkView(inputTarget);
            GestureInputManager.getInstance().setAccessibilityService(service);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // Converts dp to pixels with rounding. At density 2.75, 8dp gives (int) 22.5 = 22 and
            // 25dp gives (int) 69.25 = 69.
            expandRect = new Rect((int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 25 + 0.5F),
                    (int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 25 + 0.5F));

            // The shared manager is pointed at this instance's service and handler, and its run
            // counter is set to zero so counts from an earlier instance do not carry over.
            SearchTaskManager searchTaskManager = SearchTaskManager.getInstance();
            searchTaskManager.service = service;
            searchTaskManager.handler = handler;
            searchTaskManager.searchCount = 0;
            SearchTaskManager.getInstance().setExpandRect(expandRect);
        }catch (Exception e){
            if(LogUtil.canLogE()){
                LogHelper.logError(e, LogHelper.startBuilder("onCreate: "), "AccessibilityServiceModel");
            }
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "onDestroy");
        }
        if(inputTarget != null) {
            ((InputInkManager) inputTarget).release();
        }
        UndoRedoManager.getInstance().release();
        WaterManager.getInstance().release();
        SearchTaskManager.getInstance().reset();
        // Drops every pending result and cancellation message. searchCount is set back to zero by the
        // next onCreate.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHandleSearchTask() {
        if(LogUtil.canLogD()){
            LogUtil.d("AccessibilityServiceModel", "onHandleSearchTask");
        }
        if(GestureInputManager.getInstance().inputMethodService != null){
            return;
        }
        Runnable runnable = new HandleRectTask(handler, service);
        // The queue is created lazily and shared across the process.
        SearchTaskScheduler.ensureQueue();
        PoolableTask task = PoolableTask.obtain(runnable);
        // Token 1 marks rect-handling tasks. The merge filter only joins token 0 tasks, so these
        // are removed by hand below.
        task.token = 1;
        TaskScheduler queue = SearchTaskScheduler.queue;
        // The queue's own lock guards its linked list while this method edits it directly.
        queue.lock.lock();
        try {
            // 移除队列中 token 为 1 的待执行任务
            PoolableTask current;
            PoolableTask next;
            // First drops the run of token 1 tasks at the head, moving head past each one. current
            // ends as the first task kept, or null.
            for (current = queue.head; current != null && current.token == 1; current = next) {
                next = queue.head = current.nextTask;
                current.recycle();
            }
            // Then unlinks token 1 tasks that follow each kept task. continue checks the same
            // current again, so back-to-back matches are all removed. Example: A(0)→B(1)→C(1)→D(0)
            // becomes A→D.
            while (current != null) {
                PoolableTask following = current.nextTask;
                if (following != null && following.token == 1) {
                    PoolableTask afterFollowing = following.nextTask;
                    following.recycle();
                    current.nextTask = afterFollowing;
                    continue;
                }
                current = following;
            }
        } finally {
            queue.lock.unlock();
        }
        // Queued after the lock is released, with the current uptime as its time.
        SearchTaskScheduler.queue.schedule(task, SystemClock.uptimeMillis(), null);
    }

    @Override
    public void onInputSearchTask(IAccessibilityService service1, long saveTime) {
        long startTime = System.currentTimeMillis();
        SearchTaskManager.getInstance().schedule(saveTime);
        if(LogUtil.canLogD()){
            LogUtil.d("AccessibilityServiceModel", LogHelper.startBuilder("onInputSearchTask time: ").append(System.currentTimeMillis() - startTime).toString());
        }
    }

    @Override
    public void onInsertFinish(String s) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "onInsertFinish");
        }
        if(!TextUtils.isEmpty(s)) {
            GestureInputManager.getInstance().commitInsertText(s);
        }
        if(inputTarget != null) {
            ((InputInkManager) inputTarget).onInsertFinish();
        }
    }

    @Override
    public void onMenuClick(int gridIndex, int recognizeId) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "onMenuClick: " + gridIndex + ", " + recognizeId);
        }
        GestureInputManager.getInstance().handleActionMenu(gridIndex, recognizeId
        );
    }

    @Override
    public void onRecognizeCompleted(String recognizeResults) {
        if(LogUtil.canLogD()){
            LogUtil.d("AccessibilityServiceModel", LogHelper.startBuilder("onRecognizeCompleted: ").append(recognizeResults == null ? "null" : LogHelper.startBuilder("text length: ").append(recognizeResults.length()).toString()).toString());
        }
        GestureInputManager.getInstance().onRecognizeCompleted(recognizeResults, listener);
    }

    @Override
    public void setAccessibilityServiceListener(AccessibilityServiceListener accessibilityServiceListener) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "setAccessibilityServiceListener");
        }
        this.listener = accessibilityServiceListener;
        if(inputTarget != null) {
            ((InputInkManager)inputTarget).listener = accessibilityServiceListener;
            if(((InputInkManager)inputTarget).inkContainer != null) {
                ((InputInkManager)inputTarget).inkContainer.serviceListener = accessibilityServiceListener;
            }
            // The initialized flag confines this block to one run for as long as it stays true, so
            // the window is laid out and attached once.
            if (((InputInkManager)inputTarget).listener != null && !((InputInkManager)inputTarget).initialized) {
                ((InputInkManager)inputTarget).initialized = true;
                ((InputInkManager)inputTarget).layoutParams = new WindowManager.LayoutParams();
                ((InputInkManager)inputTarget).layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                ((InputInkManager)inputTarget).layoutParams.x = 0;
                ((InputInkManager)inputTarget).layoutParams.y = 0;
                ((InputInkManager)inputTarget).layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                ((InputInkManager)inputTarget).layoutParams.format = PixelFormat.RGBA_8888;
                ((InputInkManager)inputTarget).layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                ((InputInkManager)inputTarget).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((InputInkManager)inputTarget).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ((InputInkManager)inputTarget).listener.setWindowFlags(((InputInkManager)inputTarget).layoutParams, 2);
                // viewAttached records what addViewSafely returned, so a failed attach is not
                // marked as attached.
                if (!((InputInkManager)inputTarget).viewAttached && ((InputInkManager)inputTarget).initialized) {
                    //add view
                    ((InputInkManager)inputTarget).viewAttached = ((InputInkManager)inputTarget).addViewSafely(((InputInkManager)inputTarget).rootView, ((InputInkManager)inputTarget).layoutParams);
                }
                ((InputInkManager)inputTarget).rootView.setVisibility(View.GONE);
            }
        }
        GestureManager.getInstance().listener = accessibilityServiceListener;
    }

    @Override
    public void setComponentName(List<ComponentName> componentNames) {
        if(LogUtil.canLogD()){
            LogUtil.d("AccessibilityServiceModel", LogHelper.startBuilder("setComponentName: ").append(componentNames == null ? "null" : componentNames.toString()).toString());
        }
        GlobalWriteManager.getInstance().setComponentName(componentNames);
    }

    @Override
    public void setConfig(GlobalWriteConfig globalConfig) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "config: " + globalConfig);
        }
        // A null config changes nothing.
        if(globalConfig == null){
            return;
        }
        if(inputTarget != null) {
            ((InputInkManager) inputTarget).applyConfig(globalConfig);
        }
        // Multi-window offsets go into static fields, so every GestureUtils user shares them.
        GestureUtils.lineOffset = globalConfig.multiWindowTop;
        GestureUtils.bottomPadding = globalConfig.multiWindowBottom;
        GestureInputManager.getInstance().eraserMode = globalConfig.eraserMode;
        // Without an expandConfig, GestureInputManager keeps whatever expand config it had before.
        if(globalConfig.expandConfig == null){
            return;
        }
        // A supplied rect becomes the expand rect here and in SearchTaskManager. Otherwise the
        // current rect is written back into the config, so the config carries a rect.
        if(globalConfig.expandConfig.expandRect != null) {
            expandRect = globalConfig.expandConfig.expandRect;
            SearchTaskManager.getInstance().setExpandRect(expandRect);
        }else{
            globalConfig.expandConfig.expandRect = expandRect;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Once-mode margins use -1 to mean unset, and the rects use null. Each unset value gets a
        // dp-based default; at density 3, the 30dp top margin becomes 90 pixels and the 20dp
        // bottom margin becomes 60.
        if(globalConfig.expandConfig.enableOnceMode) {
            if (globalConfig.expandConfig.onceModeMarginTop == -1) {
                globalConfig.expandConfig.onceModeMarginTop = (int) (displayMetrics.density * 30 + 0.5F);
            }
            if (globalConfig.expandConfig.onceModeMarginBottom == -1) {
                globalConfig.expandConfig.onceModeMarginBottom = (int) (displayMetrics.density * 20 + 0.5F);
            }
            // The top, bottom and middle rects all use 8dp sides. Their top/bottom values are
            // 8/60, 60/8 and 60/60 dp.
            if (globalConfig.expandConfig.onceModeTopRect == null) {
                globalConfig.expandConfig.onceModeTopRect = new Rect((int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 8 + 0.5F),
                        (int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 60 + 0.5F));
            }
            if (globalConfig.expandConfig.onceModeBottomRect == null) {
                globalConfig.expandConfig.onceModeBottomRect = new Rect((int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 60 + 0.5F),
                        (int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 8 + 0.5F));
            }
            if (globalConfig.expandConfig.onceModeMiddleRect == null) {
                globalConfig.expandConfig.onceModeMiddleRect = new Rect((int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 60 + 0.5F),
                        (int) (displayMetrics.density * 8 + 0.5F), (int) (displayMetrics.density * 60 + 0.5F));
            }
        }
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", LogHelper.startBuilder("config expandConfig: ").append(globalConfig.expandConfig).toString());
        }
        // Stored only after the defaults are filled, so readers see a complete expand config.
        GestureInputManager.getInstance().expandConfig = globalConfig.expandConfig;
    }

    @Override
    public void setCustomGestureListener(CustomGestureListener customGestureListener) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "setCustomGestureListener");
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "setDebugMode: " + debug);
        }
        LogConfig.maxRetries = debug ? 3 : 0;
        GestureInputManager.getInstance().onInkToggle(debug);
        if(inputTarget != null) {
            ((InputInkManager) inputTarget).setDebug(debug);
        }
    }

    @Override
    public void setInputMenuFunc(InputMenuFunc inputMenuFunc) {
        if(LogUtil.canLogI()){
            LogUtil.i("AccessibilityServiceModel", "setInputMenuFunc");
        }
        if(inputTarget != null) {
            ((InputInkManager) inputTarget).setInputMenuFunc(inputMenuFunc);
        }
    }

    /**
     * Handler on the looper of the thread that created it; it turns search-task messages into
     * model calls. It holds the model only weakly, so queued messages do not keep the model
     * reachable.
     */
    public static class ServiceHandler extends Handler {
        public final WeakReference<AccessibilityServiceModel> serviceRef;

        public ServiceHandler(AccessibilityServiceModel service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Checked before the liveness test, so cancellations still decrement searchCount after
            // the model is gone or destroyed.
            if (msg.what == 2) {
                SearchTaskManager.getInstance().searchCount--;
                if(LogUtil.canLogI()){
                    LogUtil.i("AccessibilityServiceModel", "search task cancel");
                }
                return;
            }
            // Results are dropped when the message has no object, or when the model has been
            // collected or destroyed.
            if(msg.obj == null || serviceRef.get() == null || serviceRef.get().destroyed){
                if(LogUtil.canLogI()){
                    LogUtil.i("AccessibilityServiceModel", "handler WeakReference is null");
                }
                return;
            }
            // Only code 1 carries a SearchResult; other codes are ignored.
            if (msg.what == 1) {
                serviceRef.get().applySearchResult((SearchResult) msg.obj);
            }
        }
    }
}
