/*
 * Connects a global handwriting SDK to the Android accessibility, window and input systems.
 * onServiceConnected runs setup once: it starts the recognition engine on the background handler,
 * configures the SDK function object, installs the listener, and registers screen, activity,
 * freeform-window and settings observers; onDestroy removes them. Accessibility events are turned
 * into delayed or immediate input-field searches, and screen state plus game mode decide which
 * event types the service receives at all. The listener answers SDK callbacks by computing
 * freeform window rects, injecting rebuilt touch events off the main thread, queueing strokes for
 * recognition and recording stats. mFreeFormCount and mHasEditTextOnScreen are shared between
 * callbacks and posted tasks.
 */
package com.miui.handwriting.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.annotation.Nullable;

import com.dordabex.globalwrite.sdk.AccessibilityServiceFunc;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.EstimatedParams;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.globalwrite.sdk.MultiWindowBean;
import com.dordabex.paintview.utils.LogUtil;
import com.miui.handwriting.MiuiHandWritingApplication;
import com.miui.handwriting.R;
import com.miui.handwriting.ui.keyboard.ImeMenuViewHolder;
import com.galnolia.HTREngine.recognizelib.sdk.KspRecognizeEngine;
import com.galnolia.HTREngine.recognizelib.sdk.Params;

import app.common.ui.util.FileUtils;
import app.guide.accessibility.InputEventConsumer;
import app.guide.insert.InsertView;
import app.guide.recognize.EmptyRecognizeListener;
import app.guide.recognize.HandwritingRecognizer;
import app.guide.recognize.RecognizeApi;
import app.guide.stats.StatsReporter;
import app.guide.stats.impl.StatsReporterImpl;
import app.handwriting.util.CommandParser;
import app.handwriting.util.OverlayUtils;
import app.handwriting.util.PalmRejectSupport;
import app.handwriting.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import miui.app.IFreeformCallback;
import miui.app.MiuiFreeFormManager;

/**
 * Accessibility service whose useful work depends on onServiceConnected having run, since most
 * fields are assigned there rather than in the constructor or onCreate.
 */
public class MiuiHandWritingAccessibilityService extends IAccessibilityService {

    private static final String TAG = MiuiHandWritingAccessibilityService.class.getSimpleName();

    // 多窗口信息的缓存列表
    private final List<MultiWindowBean> mMultiWindowList = new ArrayList<>(3);
    // 多窗口的数量
    private int mFreeFormCount = 0;
    // 后台线程，用于注入事件、识别数据等
    private Handler mBackgroundHandler;
    // 主线程
    private Handler mMainHandler;
    // 用于向系统注入输入事件
    private InputManager mInputManager;
    /**
     * Set once in onServiceConnected so a repeated connect skips setup; onDestroy checks it to
     * skip teardown when setup never ran.
     */
    private boolean mIsCreated;
    /**
     * Comes from getSdkFunc in onServiceConnected and stays null before then, which is why
     * onConfigurationChanged checks it.
     */
    private AccessibilityServiceFunc mAccessibilityFunc;
    private RecognizeApi mRecognizeService;
    /**
     * Starts true; while false, onCustomAccessibilityEvent drops every event after its alive log.
     */
    private boolean mIsActive = true;
    /**
     * Starts five minutes in the past so the very first accessibility event already writes the
     * alive log line.
     */
    private long mLastLog = System.currentTimeMillis() - (5 * 60 * 1000);
    /**
     * Assigned only when the freeform version is 3 or higher, so onDestroy must handle it being
     * null.
     */
    private IFreeformCallback mFreeformCallback;
    private BroadcastReceiver mScreenReceiver;
    /**
     * Together with mInGameMode this decides whether updateServiceInfo enables the full event
     * stream.
     */
    private boolean mScreenOn = true;
    private AppObserverService.ActivityObserverAdapter mActivityObserver;
    private StatsReporter mRecordStore;
    /**
     * True only when the secure setting "gb_boosting" reads exactly 1; a missing setting yields
     * the default -1 and counts as not in game mode.
     */
    private boolean mInGameMode;
    /**
     * Its handler runs on the main looper, so game-mode updates and the resulting setServiceInfo
     * call happen on the main thread.
     */
    private final ContentObserver mSettingsObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            updateGameMode();
        }
    };
    /**
     * Last state sent for palm rejection; the listener writes it on the main thread and
     * updateEditTextState reads it later on the background thread.
     */
    private boolean mHasEditTextOnScreen = false;

    /**
     * 监听器
     */
    private final AccessibilityServiceListener mListener = new AccessibilityServiceListener() {

        // Returns an empty list while the tracked freeform count is zero, which skips the system
        // query entirely.
        @Override
        public List<MultiWindowBean> getMultiWindowList() {
            // 没有窗口存在
            if (mFreeFormCount == 0) {
                return Collections.emptyList();
            }

            // 查询当前的多窗口信息
            List<MiuiFreeFormManager.MiuiFreeFormStackInfo> freeFormStackInfos =
                    MiuiFreeFormManager.getAllFreeFormStackInfosOnDisplay(
                            getSystemService(WindowManager.class).getDefaultDisplay().getDisplayId());

            // A null or empty query also yields an empty list, leaving the cache as it was.
            if (freeFormStackInfos == null || freeFormStackInfos.size() == 0) {
                return Collections.emptyList();
            }

            // 调整缓存列表的大小
            int newSize = freeFormStackInfos.size();
            // The cache is resized to match the stack count so its beans and rects can be reused
            // instead of allocated on every call.
            int oldSize = mMultiWindowList.size();
            if (newSize != oldSize) {
                if (oldSize > newSize) {
                    // Extra beans are dropped from the front: with 4 cached and 2 stacks,
                    // subList(0, 2) is cleared and the remaining two are overwritten below.
                    mMultiWindowList.subList(0, oldSize - newSize).clear();
                } else {
                    for (int i = 0; i < newSize - oldSize; i++) {
                        // Placeholder beans with an empty package and rect; the loop below fills
                        // every slot, so no placeholder survives.
                        mMultiWindowList.add(new MultiWindowBean("", new Rect()));
                    }
                }
            }
            for (int i = 0; i < freeFormStackInfos.size(); i++) {
                MiuiFreeFormManager.MiuiFreeFormStackInfo miuiFreeFormStackInfo = freeFormStackInfos
                        .get(i);
                MultiWindowBean multiWindowBean = mMultiWindowList.get(i);
                float scale = miuiFreeFormStackInfo.freeFormScale;
                Rect rect = multiWindowBean.rect;
                Rect screenBounds = miuiFreeFormStackInfo.bounds;
                multiWindowBean.packageName = miuiFreeFormStackInfo.packageName;
                // Pinned stacks get an empty rect rather than their bounds.
                if (miuiFreeFormStackInfo.inPinMode) {
                    // 固定模式
                    rect.set(0, 0, 0, 0);
                } else {
                    rect.left = screenBounds.left;
                    rect.top = screenBounds.top;
                    // Only width and height are scaled, not the origin: left 100, width 1000 and
                    // scale 0.5 give right = 100 + 500 = 600.
                    rect.right = (int) (screenBounds.left
                            + screenBounds.width() * scale);
                    rect.bottom = (int) (screenBounds.top
                            + screenBounds.height() * scale);
                }
            }
            // The cached list itself is returned, so its contents change on the next call.
            return mMultiWindowList;
        }

        @Override
        public void injectInputEvent(MotionEvent event) {
            Log.i(TAG, "injectInputEvent water droplets");
            mBackgroundHandler.post(() -> {
                MotionEvent motionEvent = convertEvent(event, event.getDownTime(),
                        event.getEventTime());
                mInputManager.injectInputEvent(motionEvent,
                        InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_RESULT);
            });
        }

        @Override
        public void injectInputEvent(List<MotionEvent> events) {
            // Only ACTION_DOWN and ACTION_UP events are kept; moves and all other actions are
            // dropped before injection.
            List<MotionEvent> downEvents = events.stream()
                    .filter(
                            event -> event.getAction() == MotionEvent.ACTION_DOWN
                                    || event.getAction() == MotionEvent.ACTION_UP)
                    .collect(Collectors.toList());
            Log.i(TAG, "injectInputEvent down tap, size :" + downEvents.size());
            // With nothing left to inject, no task is posted.
            if (downEvents.size() == 0) {
                return;
            }
            mBackgroundHandler.post(() ->
            {
                // One down time is taken for the whole batch while each event time is read as it
                // is converted, so a down/up pair is injected as one fresh gesture instead of with
                // its recorded timestamps.
                long now = SystemClock.uptimeMillis();
                downEvents.stream().map(
                        motionEvent -> convertEvent(motionEvent, now,
                                SystemClock.uptimeMillis()))
                        .forEach(new InputEventConsumer(MiuiHandWritingAccessibilityService.this));
            });
        }

        @Override
        public void onTextRecognize(List<List<PointF>> strokes) {
            // Strokes are handed to the recognizer's work handler as message 1; the check on
            // context only proves the background init task has started, since context is the first
            // field that task assigns.
            HandwritingRecognizer recognizer = (HandwritingRecognizer) mRecognizeService;
            if (recognizer.context == null) {
                throw new RuntimeException("Recognize service has not been init.");
            }
            Message message = recognizer.workHandler.obtainMessage();
            message.what = HandwritingRecognizer.MSG_RECOGNIZE;
            message.obj = strokes;
            recognizer.workHandler.sendMessage(message);
        }

        @Override
        public void setWindowFlags(WindowManager.LayoutParams params, int type) {
            // 2 为书写窗口，其余为热区窗口
            if (type == 2) {
                params.setTitle("handwriting - drawing");
                params.type = WindowManager.LayoutParams.TYPE_POINTER;
                // 未公开的 inputFeatures 标志位
                params.inputFeatures |= 0x80000000;
            } else {
                params.setTitle("handwriting - hot zone");
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // 未公开的 inputFeatures 标志位
            params.inputFeatures |= 0x40000000;
            OverlayUtils.markTrustedOverlay(params);
        }

        @Override
        public int getNodeType(AccessibilityNodeInfo nodeInfo) {
            // Vendor-only method; where it is missing the node counts as found another way.
            if (ReflectUtils.<Boolean>callInstanceMethod(nodeInfo, "isNativeEditText", null).orElse(false)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onRecord(int event, String data) {
            if (event == 1) {
                ((StatsReporterImpl) mRecordStore).reportFunctionTrigger(
                        CommandParser.parseFunctionType(data));
            } else if (event == 2) {
                CommandParser.WordsInfo info = CommandParser.parseWordsInfo(data);
                if (info == null) {
                    return;
                }
                ((StatsReporterImpl) mRecordStore).reportWordsQuantity(info.packageName,
                        info.wordsQuantity);
            }
        }

        @Override
        public void onStaticViewStateChanged(boolean hasEditTextOnScreen) {
            if (PalmRejectSupport.palmRejectSupported &&
                    hasEditTextOnScreen != mHasEditTextOnScreen) {
                mHasEditTextOnScreen = hasEditTextOnScreen;
                if (hasEditTextOnScreen) {
                    mMainHandler.removeCallbacks(mHideStaticViewTask);
                    updateEditTextState();
                } else {
                    mMainHandler.postDelayed(mHideStaticViewTask, 2000L);
                }
            }
        }
    };

    /**
     * Kept as one Runnable instance so removeCallbacks and hasCallbacks can find it later.
     */
    private final Runnable mHideStaticViewTask = this::updateEditTextState;

    /**
     * Only an inactive-to-active transition starts an immediate input search; repeating the
     * current value just logs. mAccessibilityFunc must already be set.
     */
    public void changeAccessibilityServiceState(boolean active) {
        if (mIsActive != active && active) {
            mAccessibilityFunc.onInputSearchTask(this, 0L);
        }
        mIsActive = active;
        Log.i(TAG, "changeAccessibilityServiceState active = " + mIsActive);
    }

    /**
     * Rebuilds a one-pointer event from pointer 0 only, using raw screen coordinates and a finger
     * tool type, with the given times and the source's other fields copied; extra flag bits are
     * ORed into the flags.
     */
    private MotionEvent convertEvent(MotionEvent event, long downTime, long eventTime) {
        MotionEvent.PointerProperties[] pps = new MotionEvent.PointerProperties[1];
        event.getPointerProperties(0, pps[0] = new MotionEvent.PointerProperties());
        pps[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[1];
        (pcs[0] = new MotionEvent.PointerCoords()).x = event.getRawX(0);
        pcs[0].y = event.getRawY(0);
        // 追加未公开的事件标志位
        return MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pps, pcs,
                event.getMetaState(), event.getButtonState(), event.getXPrecision(),
                event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(),
                event.getSource(),
                event.getFlags() | 0x800000 | 0x80000000);
    }

    @Override
    public float getWindowScale(AccessibilityWindowInfo info) {
        if (info == null) {
            return 1;
        }
        float[] m = ReflectUtils.callInstanceMethod(info, "getTransformMatrix", new Class[0])
                .map(e -> (float[]) e).orElse(null);
        if (m != null && m.length == 9) {
            return (float) Math.sqrt(m[0] * m[0] + m[3] * m[3]);
        } else {
            return ReflectUtils.<Float>callInstanceMethod(info, "getGlobalScale", null).orElse(1f);
        }
    }

    @Override
    public List<ComponentName> getCurrentComponentName(String pkgName) {
        return AppObserverService.getInstance().getResumedActivities(pkgName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "HandWriting accessibility service onCreate");
    }

    @Override
    public void onServiceConnected() {
        Log.i(TAG, "HandWriting accessibility service onServiceConnected , mIsCreate: "
                + mIsCreated);
        if (mIsCreated) {
            return;
        }
        mIsCreated = true;
        // 获取输入管理器
        mInputManager = InputManager.getInstance();
        mMainHandler = new Handler(Looper.getMainLooper());
        mBackgroundHandler = MiuiHandWritingApplication.getInstance().getBackgroundHandler();
        mRecognizeService = new HandwritingRecognizer();
        // 在后台线程中初始化识别器
        mBackgroundHandler.post(() -> {
            HandwritingRecognizer recognizer = (HandwritingRecognizer) mRecognizeService;
            recognizer.context = this;
            recognizer.callback = (result, isLast) -> mAccessibilityFunc.onRecognizeCompleted(result);
            String authorityId = null;
            String authorityKey = null;
            String authorityOffline = null;
            try {
                ApplicationInfo applicationInfo = recognizer.context.getPackageManager()
                        .getApplicationInfo(recognizer.context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Engine credentials come from the manifest meta-data; a missing package only
                // logs, leaving nulls that the check below turns into an exception, while the
                // offline value may stay null.
                authorityId = applicationInfo.metaData.getString("authorityId");
                authorityKey = applicationInfo.metaData.getString("authorityKey");
                authorityOffline = applicationInfo.metaData.getString("authorityOffline");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("RecognizeServiceImpl", e.getMessage());
            }
            if (TextUtils.isEmpty(authorityId) || TextUtils.isEmpty(authorityKey)) {
                throw new RuntimeException("Id or key is empty");
            }
            recognizer.engine = KspRecognizeEngine.createInstance(
                    recognizer.context.getApplicationContext(), authorityId, authorityKey,
                    authorityOffline);
            // The engine is opened with its data directory, config file, mode and a 500 ms word
            // split time before the listener and work handler are attached.
            Params params = recognizer.engine.obtainParams();
            params.setDataDir("recognize/conf/zh/");
            params.setConfigName("zh.conf");
            params.setMode(Params.MODE_ECR);
            params.setWordSplitTimeLot(500L);
            recognizer.engine.open(params);
            recognizer.engine.setRecognizeEngineListener(new EmptyRecognizeListener(recognizer));
            // The work handler uses the same background looper as this init task, so recognition
            // messages run after initialization on that thread.
            recognizer.workHandler = new HandwritingRecognizer.RecognizeHandler(recognizer,
                    MiuiHandWritingApplication.getInstance().getBackgroundHandler().getLooper());
            recognizer.mainHandler = new Handler(Looper.getMainLooper());
        });
        // Must be assigned before the listener, menu and config calls below, all of which go
        // through it.
        mAccessibilityFunc = getSdkFunc();

        InsertView insertView = new InsertView(this);
        insertView.setSdkFunc(mAccessibilityFunc);
        mAccessibilityFunc.onCreate(insertView);
        mAccessibilityFunc.setAccessibilityServiceListener(mListener);
        ImeMenuViewHolder imeMenuViewHolder = new ImeMenuViewHolder(this);
        // Menu clicks from the IME menu are forwarded to the SDK with their menu id and index.
        imeMenuViewHolder.positionCallback =
                (menuId, index) -> mAccessibilityFunc.onMenuClick(menuId, index);
        mAccessibilityFunc.setInputMenuFunc(imeMenuViewHolder);
        // Config values are set in code here, and every dimension goes through getPixelSize so it
        // is in pixels for the current density.
        GlobalWriteConfig gwc = GlobalWriteConfig.obtain();
        gwc.hidePointMode = 1;
        gwc.maxPointCount = 3000;
        gwc.maxWriteSpaceTime = 500;
        gwc.maxGestureTimeout = 300;
        gwc.insertAutoHideTime = 1500;
        gwc.insertAnimDuration = 300;
        //setting pen color
        gwc.unNightModePenColor = getColor(R.color.pen_color);
        gwc.nightModePenColor = getColor(R.color.pen_color_night);
        gwc.penSize = getPixelSize(R.dimen.pen_size);
        gwc.penType = 1;
        gwc.webGestureIntersectPercent = 0.67F;
        gwc.expandConfig.enableOnceMode = true;
        gwc.expandConfig.onceModeMarginTop =
                getPixelSize(R.dimen.expand_config_is_top_distance);
        gwc.expandConfig.onceModeMarginBottom =
                getPixelSize(R.dimen.expand_config_is_bottom_distance);
        gwc.expandConfig.expandRect = new Rect(
                getPixelSize(R.dimen.expand_config_common_left),
                getPixelSize(R.dimen.expand_config_common_top),
                getPixelSize(R.dimen.expand_config_common_right),
                getPixelSize(R.dimen.expand_config_common_bottom));
        gwc.expandConfig.onceModeTopRect = new Rect(
                getPixelSize(R.dimen.expand_config_top_left),
                getPixelSize(R.dimen.expand_config_top_top),
                getPixelSize(R.dimen.expand_config_top_right),
                getPixelSize(R.dimen.expand_config_top_bottom));
        gwc.expandConfig.onceModeMiddleRect = new Rect(
                getPixelSize(R.dimen.expand_config_middle_left),
                getPixelSize(R.dimen.expand_config_middle_top),
                getPixelSize(R.dimen.expand_config_middle_right),
                getPixelSize(R.dimen.expand_config_middle_bottom));
        gwc.expandConfig.onceModeBottomRect = new Rect(
                getPixelSize(R.dimen.expand_config_bottom_left),
                getPixelSize(R.dimen.expand_config_bottom_top),
                getPixelSize(R.dimen.expand_config_bottom_right),
                getPixelSize(R.dimen.expand_config_bottom_bottom));
        // The multi-window top margin comes from FileUtils.getStatusBarHeight at setup time and is not
        // recomputed later.
        gwc.multiWindowTop = FileUtils.getStatusBarHeight(this);
        gwc.multiWindowBottom = getPixelSize(R.dimen.multi_window_bottom);
        mAccessibilityFunc.setConfig(gwc);
        EstimatedParams estimatedParams = new EstimatedParams();
        estimatedParams.setTimeLot(42);
        estimatedParams.setPointCount(12);
        estimatedParams.setTraceLength(200);
        // Enables estimation with a time lot of 42, a point count of 12 and a trace length of 200.
        mAccessibilityFunc.enableEstimated(true, estimatedParams);

        // Debug mode is on if either the system setting or the app's own preference equals 1; it
        // also raises the log level from 2 to 3.
        boolean debug = Settings.System.getInt(getContentResolver(), "miui_handwriting_debug", 0) == 1 ||
                getSharedPreferences("miui_handwriting_debug", Context.MODE_PRIVATE).getInt("miui_handwriting_debug", 0) == 1;
        mAccessibilityFunc.setDebugMode(debug);
        LogUtil.setDebugLevel(debug ? 3 : 2);

        // 屏幕亮灭屏幕监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Screen on and off update mScreenOn and rebuild the service info; closing system dialogs
        // only hides the static view.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mScreenOn = false;
                    updateServiceInfo();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mScreenOn = true;
                    updateServiceInfo();
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    Log.i(TAG, "Action close system dialogs was receiver, hide static view.");
                    mAccessibilityFunc.hideStaticView();
                }
            }
        };
        registerReceiver(mScreenReceiver, intentFilter);

        // 前台APP监听
        mActivityObserver = new AppObserverService.ActivityObserverAdapter() {
            @Override
            public void activityResumed(Intent intent) {
                // 隐藏静态视图
                mAccessibilityFunc.hideStaticView();
                mAccessibilityFunc.setComponentName(
                        AppObserverService.getInstance().getResumedActivities(
                                intent.getComponent().getPackageName()));
                // 重新触发输入框搜索
                mAccessibilityFunc.onInputSearchTask(MiuiHandWritingAccessibilityService.this, 0L);
            }
        };
        AppObserverService.getInstance().registerActivityObserver(mActivityObserver);

        // 多窗口监听
        int freeformVersion = MiuiFreeFormManager.getMiuiFreeformVersion();
        // Freeform tracking needs version 3 or higher; otherwise the count stays 0 and
        // getMultiWindowList always returns empty.
        if (freeformVersion >= 3) {
            mFreeformCallback = new IFreeformCallback.Stub() {
                @Override
                public void dispatchFreeFormStackModeChanged(int action,
                                                             MiuiFreeFormManager.MiuiFreeFormStackInfo freeFormStackInfo) {
                    // Actions 3 and 5 decrement the count and actions 0 and 1 increment it; any
                    // other action is ignored.
                    switch (action) {
                        case 3:
                        case 5:
                            mFreeFormCount--;
                            Log.i(TAG, "ACTION_TO_FULLSCREEN : " + mFreeFormCount);
                            break;
                        case 0:
                        case 1:
                            mFreeFormCount++;
                            Log.i(TAG, "ACTION_TO_FREEFORM : " + mFreeFormCount);
                            break;
                        default:
                            // do nothing
                    }
                }
            };
            // The count is seeded from the default display's current stacks before the callback is
            // registered.
            List<MiuiFreeFormManager.MiuiFreeFormStackInfo> freeFormStackInfos =
                    MiuiFreeFormManager.getAllFreeFormStackInfosOnDisplay(
                            Display.DEFAULT_DISPLAY);
            if (freeFormStackInfos != null) {
                mFreeFormCount = freeFormStackInfos.size();
            }
            MiuiFreeFormManager.registerFreeformCallback(mFreeformCallback);
        }

        // Stats reporting uses the shared StatsReporterImpl instance, which onRecord casts back to
        // that type.
        mRecordStore = StatsReporterImpl.INSTANCE;
        // An initial search runs right away, before any accessibility event arrives.
        mAccessibilityFunc.onInputSearchTask(this, 0L);

        // 游戏模式监听
        updateGameMode();
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("gb_boosting"),
                false, mSettingsObserver);
    }

    @Override
    public void onCustomAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        long now = System.currentTimeMillis();
        if (now - mLastLog > 5 * 60 * 1000) {
            Log.w(TAG, "handwriting service is alive.");
            mLastLog = now;
        }
        // 非活跃状态不处理事件
        if (!mIsActive) {
            return;
        }

        if (TextUtils.equals(accessibilityEvent.getPackageName(), "com.android.systemui")) {
            // 该包名下的界面不处理
            return;
        }

        long delayTime = 0L;
        switch (accessibilityEvent.getEventType()) {
            // A selection change first runs onHandleSearchTask, then falls through to an immediate
            // search like the types below.
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                mAccessibilityFunc.onHandleSearchTask();
                // fall through
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                break;
            // Content changes delay the search by 350 ms; every type not listed returns without
            // searching.
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                delayTime = 350L;
                break;
            default:
                return;
        }
        mAccessibilityFunc.onInputSearchTask(this, delayTime);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mAccessibilityFunc) {
            mAccessibilityFunc.onConfigurationChanged();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "HandWriting accessibility service onDestroy");
        if (!mIsCreated) {
            Log.e(TAG, "Error, because the init method was not executed");
            return;
        }
        boolean update = false;
        if (mHasEditTextOnScreen) {
            mHasEditTextOnScreen = false;
            update = true;
        }
        if (mMainHandler.hasCallbacks(mHideStaticViewTask)) {
            mMainHandler.removeCallbacks(mHideStaticViewTask);
            update = true;
        }
        if (update) {
            updateEditTextState();
        }
        if (mAccessibilityFunc != null) {
            mAccessibilityFunc.onDestroy();
        }
        if (mRecognizeService != null) {
            ((HandwritingRecognizer) mRecognizeService).release();
        }
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        if (mActivityObserver != null) {
            AppObserverService.getInstance().unRegisterActivityObserver(mActivityObserver);
        }
        if (mFreeformCallback != null) {
            MiuiFreeFormManager.unregisterFreeformCallback(mFreeformCallback);
        }
        getContentResolver().unregisterContentObserver(mSettingsObserver);
    }

    private int getPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * The posted task reads mHasEditTextOnScreen when it runs rather than when it is posted, so
     * the newest value is sent; nothing is sent while inputManager is null.
     */
    private void updateEditTextState() {
        mBackgroundHandler.post(()-> {
            boolean hasEditText = mHasEditTextOnScreen;
            if (PalmRejectSupport.inputManager != null) {
                Log.i("d.d.b.r.e", "setHasEditTextOnScreen = " + hasEditText);
                ReflectUtils.callInstanceMethod(PalmRejectSupport.inputManager,
                        "setHasEditTextOnScreen", new Class[]{boolean.class}, hasEditText);
            }
        });
    }

    /**
     * Enabled only when the screen is on and not in game mode; when disabled, the static view is
     * hidden and only long-click events are requested. The whole info object is replaced each
     * time, so flags, feedback type and the 100 ms timeout are repeated in both states.
     */
    private void updateServiceInfo() {
        boolean enable = mScreenOn && !mInGameMode;
        if (!enable) {
            Log.i(TAG, "enable = false");
            mAccessibilityFunc.hideStaticView();
        }
        Log.i(TAG, "changeAccessibilityServiceInfo, enable = " + enable);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = enable ? AccessibilityEvent.TYPES_ALL_MASK
                : AccessibilityEvent.TYPE_VIEW_LONG_CLICKED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
                | AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        info.notificationTimeout = 100L;
        info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS |
                AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS |
                AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        setServiceInfo(info);
    }

    /**
     * Rereads the game-mode setting and always rebuilds the service info afterwards, even when the
     * value has not changed.
     */
    private void updateGameMode() {
        mInGameMode = Settings.Secure.getInt(getContentResolver(), "gb_boosting", -1) == 1;
        Log.w(TAG, "Update game mode settings, current is in game mode " + mInGameMode);
        updateServiceInfo();
    }
}
