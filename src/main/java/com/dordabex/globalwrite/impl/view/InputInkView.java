/*
 * Turns stylus touches, and finger touches when allowed, into ink drawn by the engine's
 * GlobalInterface, and sorts each stroke into a tap to replay, a gesture, or handwriting to
 * recognize. onTouchEvent starts a writing session and calls handleTouch, which streams gesture
 * candidates through handleGestureResult to the listener. A final result then comes back either
 * from the listener's return value or later through setGestureResult, with gestureTimeoutRunnable
 * falling back to startTextRecognize. Recognition waits maxWriteSpaceTime, then hands the batched
 * strokes to the service listener. Insert mode runs from showing the insert view through
 * hideInsert to insertFinish, all driven by delayed tasks on one handler that many paths wipe with
 * removeCallbacksAndMessages(null). Building the view fails unless the application metadata holds
 * authorityId and authorityKey.
 */
package com.dordabex.globalwrite.impl.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordabex.globalwrite.local.GestureInputManager;
import com.dordabex.globalwrite.local.GestureManager;
import com.dordabex.globalwrite.local.GestureUtils;
import com.dordabex.globalwrite.local.InjectEventTask;
import com.dordabex.globalwrite.local.InkListenerImpl;
import com.dordabex.globalwrite.local.InkViewListener;
import com.dordabex.globalwrite.local.InputInkViewHolder;
import com.dordabex.globalwrite.local.LogConfig;
import com.dordabex.globalwrite.local.LogHelper;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.paintview.utils.LogUtil;
import com.telsario.penEngine.sdk.AsaInkEngine;
import com.telsario.penEngine.sdk.algorithm.GestureData;
import com.telsario.penEngine.sdk.algorithm.RecognizeAlgorithmInterface;
import com.telsario.penEngine.sdk.algorithm.TouchPoint;
import com.telsario.penEngine.sdk.draw.EstimatedParams;
import com.telsario.penEngine.sdk.draw.PenProp;
import com.telsario.penEngine.sdk.global.GlobalInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入手写填充
 */
public class InputInkView extends View {
    private static final String TAG = "InputInkView";
    /**
     * Carries every delayed task of the view: recognition, gesture fallback, the delayed gesture
     * and insert hide/finish. Several paths call removeCallbacksAndMessages(null), which cancels
     * all of them together.
     */
    public MainHandler handler;
    /**
     * Engine objects are created in createEngine from the constructor and dropped by release(),
     * after which the guarded calls become no-ops.
     */
    public GlobalInterface inputInterface;
    public AsaInkEngine engine;
    public RecognizeAlgorithmInterface recognizer;

    /**
     * Default for hidePointMode, which setConfig passes to setMaxPoints together with
     * maxPointCount.
     */
    private static final int HIDE_POINT_LEAST = 1;

    /**
     * Codes compared with GestureData.getType() and with the final type passed to
     * setGestureResult; a scribble is also the type that arms the second eraser.
     */
    private final static int GESTURE_TYPE_SCRIBBLE = 1;
    private final static int GESTURE_TYPE_BACK_SPACE = 3;
    private final static int GESTURE_TYPE_ENTER = 4;
    private final static int GESTURE_TYPE_INSERT = 5;
    private final static int GESTURE_TYPE_INSERT_OR = 6;
    public static final int GESTURE_TYPE_SELECTION = 7;

    /**
     * Set on the first down of a session and cleared only by clearInk, so every down in between
     * counts as a follow-up stroke of the same session.
     */
    public boolean writing;// 处于书写状态 true

    public int hidePointMode = HIDE_POINT_LEAST;// 超出最大点数后隐藏点的模式
    public int maxPointCount = 3000;// 最大点数量
    /**
     * Delay before startTextRecognize's task runs; each new down cancels it, so strokes written
     * faster than this are recognized as one batch.
     */
    public int maxWriteSpaceTime = 500;// 停笔后开始文字识别的等待时间
    /**
     * Wait after a gesture stroke's up before gestureTimeoutRunnable treats it as text; it is only
     * armed when accessibilityGesture is false.
     */
    public int maxGestureTimeout = 300;
    /**
     * Idle time before the insert view hides itself; getInsertAutoHideTime replaces it with 2000
     * when the second eraser is enabled.
     */
    public int insertAutoHideTime = 1500;
    /**
     * hideInsert waits this long plus 100 ms before insertFinish, e.g. 300 + 100 = 400 ms.
     */
    public int insertAnimDuration = 300;

    public int unNightPenColor = Color.BLACK;// 非暗黑模式笔颜色
    public int nightPenColor = 0xfff7f7f7;// 暗黑模式笔颜色
    public int penSize = 3;// 笔大小
    public int penType;// 笔型

    /**
     * Written by onVisibleSizeChanged and compared in handleConfigChange to detect a rotation.
     */
    public int lastOrientation;// 上一次方向

    /**
     * Cached so onVisibleSizeChanged skips setVisibleSize when the size has not changed.
     */
    public float visibleWidth = 0;// 可见区域
    public float visibleHeight = 0;

    /**
     * Points of the current stroke fed to the recognizer; the up point is appended only for
     * gesture strokes.
     */
    public List<TouchPoint> touchPoints = new ArrayList<>();// 当前手写点
    /**
     * Points of the current stroke. A down stores its point twice and an up adds one more, so even
     * a tap yields three points.
     */
    public List<PointF> strokePoints = new ArrayList<>();
    /**
     * Finished strokes batched for text recognition; they share lists with strokePoints and are
     * emptied by clearInk and clearStrokes.
     */
    public List<List<PointF>> strokes = new ArrayList<>();
    public long strokeStartTime;
    /**
     * Set only when a pen-down stroke ends as a gesture; the 200 ms spacing checks in onTouchEvent
     * and setGestureResult measure from it.
     */
    public long lastStrokeEndTime;
    /**
     * Farthest integer distance from the down point, updated only while below 16, because once it
     * reaches 16 the tap test has already failed.
     */
    public int maxMoveDistance;
    /**
     * True from a session's first down until that stroke ends as a gesture, so only the first
     * stroke of a session is analysed as a gesture and later ones go straight to text recognition.
     */
    public boolean penDown;
    /**
     * Cleared when a down outside the insert view closes it; moves and ups of that stroke are then
     * ignored and not forwarded to the engine.
     */
    public boolean strokeActive;
    /**
     * Copies of a pen-down stroke's events made with MotionEvent.obtain, replayed through
     * InjectEventTask if the stroke turns out to be a tap.
     */
    public List<MotionEvent> motionEvents;
    /**
     * Set on the up of a tap so onTouchEvent skips forwarding that event, then reset at its end.
     */
    public boolean clickHandled = false;
    public float downX;// 按下的坐标
    public float downY;
    /**
     * strokeId of the stroke whose final gesture result is awaited; zeroed on each down and when
     * recognition runs, so results that arrive late for an older stroke do nothing.
     */
    public long gestureId;
    /**
     * Wall-clock milliseconds of the pen down, used as the stroke id given to the listener.
     */
    public long strokeId;
    public boolean inserting;
    /**
     * In insertMode 0, records that a stroke started inside the insert rect; later strokes may
     * then start anywhere until recognition resets it.
     */
    public boolean insertAllowed;
    /**
     * True between hideInsert and insertFinish, while onTouchEvent swallows every touch.
     */
    public boolean insertHidePending;
    /**
     * When true, handleGesture's return value decides gesture versus text at once; when false, the
     * answer must come through setGestureResult before maxGestureTimeout.
     */
    public boolean accessibilityGesture;
    /**
     * When false, non-stylus touches are consumed and ignored.
     */
    public boolean fingerWriteable = false;
    public InkViewListener listener;// 监听器
    public int insertMode;

    /**
     * Set once the stroke leaves the tap window; from then on each move is reported to the
     * listener directly instead of being buffered.
     */
    public boolean gestureDetected;
    /**
     * Parallel to rawPoints: gesture data and screen points buffered while the stroke could still
     * be a tap, with a null first entry that pairs with the down point.
     */
    public List<GestureData> gestureDataList;
    public List<PointF> rawPoints;

    /**
     * Recorded only when LogConfig.maxRetries exceeds 3, to log the time between moves.
     */
    public long lastTouchTime;

    /**
     * Read again from GestureInputManager at the start of every session.
     */
    public boolean secondEraserEnabled;
    /**
     * Moves collected after a gesture result has arrived during the stroke; they are tested for a
     * scribble that turns on the second eraser.
     */
    public List<TouchPoint> secondEraserPoints;
    public boolean secondEraser;
    /**
     * Reset on each down and set by setGestureResult whenever a result is ready, which starts the
     * second-eraser tracking in handleTouch.
     */
    public boolean hasGesture;
    /**
     * Set on a session's first down and zeroed at its second down, so the spacing check runs once
     * per session.
     */
    public long downTime;
    /**
     * True when the session's second down came within 200 ms of the previous stroke's end; it
     * blocks delayed and final gesture results.
     */
    public boolean secondDownSpaceTooSmall;

    /**
     * Applies a gesture result that setGestureResult deferred, unless a quick second stroke has
     * arrived since.
     */
    public Runnable delayedGestureRunnable = new Runnable() {
        @Override
        public void run() {
            if (secondDownSpaceTooSmall) {
                return;
            }
            handler.removeCallbacks(gestureTimeoutRunnable);
            if (LogUtil.canLogI()) {
                LogUtil.i(TAG, "gesture result delay: has gesture");
            }
            // Shows the insert view only for the two insert types with a non-empty rect and an
            // insert view available; anything else is executed as a plain gesture.
            if ((gestureType == GESTURE_TYPE_INSERT || gestureType == GESTURE_TYPE_INSERT_OR) && gestureRect != null && !gestureRect.isEmpty() && listener != null && ((InkListenerImpl) listener).hasInsertView()) {
                inserting = true;
                clearStrokes();
                ((InkListenerImpl) listener).showInsert(gestureType, gestureRect);
                // Clears every pending task, including any recognition, before scheduling the
                // auto-hide, so only the hide timer is left.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(insertHideRunnable, getInsertAutoHideTime());
            } else {
                GestureInputManager.getInstance().handleGestureResult(gestureType);
                clearInk();
                if (listener != null) {
                    ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
                }
            }
        }
    };
    /**
     * Type and rect saved by setGestureResult for delayedGestureRunnable to use.
     */
    public RectF gestureRect;
    public int gestureType;



    public final Runnable insertHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideInsert();
        }
    };

    public final Runnable insertFinishRunnable = new Runnable() {
        @Override
        public void run() {
            insertFinish();
        }
    };

    /**
     * Fallback when no final gesture result arrives in time: the stroke is sent to text
     * recognition.
     */
    public final Runnable gestureTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            startTextRecognize();
        }
    };

    public static class MainHandler extends Handler{
        public MainHandler(){
        }
    }

    /**
     * Example: with the second eraser enabled the insert view stays 2000 ms instead of the
     * configured 1500.
     */
    private int getInsertAutoHideTime() {
        return secondEraserEnabled ? 2000 : insertAutoHideTime;
    }

    /**
     * Changes the shared penProp to the night or day color and pushes it to the engine, keeping
     * size and type.
     */
    private void setDarkMode(boolean darkMode) {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "setDarkMode dark :" + darkMode);
        }
        if (inputInterface == null) {
            return;
        }
        updatePenProp(penSize, penType, darkMode ? nightPenColor : unNightPenColor);
        inputInterface.setPenProp(penProp);
    }

    /**
     * Does nothing unless the insert view is shown or hiding. Clearing every task also drops
     * insertFinishRunnable, so the state is reset here directly instead.
     */
    public void cancelInsert() {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "cancelInsert");
        }
        if (!inserting && !insertHidePending) {
            return;
        }
        insertHidePending = false;
        inserting = false;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            clearInk();
            ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
        }
    }

    /**
     * Made lazily by updatePenProp and reused; createEngine sets its first pen through a separate
     * object.
     */
    public PenProp penProp;

    /**
     * The engine is created and started during construction, so the manifest credentials must
     * exist before the view is inflated.
     */
    public InputInkView(Context context) {
        super(context);
        handler = new MainHandler();
        initFromManifest(context);
    }

    public InputInkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handler = new MainHandler();
        initFromManifest(context);
    }

    /**
     * Reads the credentials from application metadata. A NameNotFoundException leaves id null, so
     * it ends in the same IllegalArgumentException as missing keys.
     */
    public final void initFromManifest(Context context) {
        String id = null;
        String key = null;
        String offline = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = info.metaData.getString("authorityId");
            key = info.metaData.getString("authorityKey");
            // May be null when the key is absent and is passed to the engine as is.
            offline = info.metaData.getString("authorityOffline");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("id and key can not empty");
        }
        createEngine(id, key, offline);
    }

    /**
     * Updates the single penProp in place; callers must still pass it to setPenProp for the engine
     * to use it.
     */
    public final void updatePenProp(int penSize, int penType, int penColor) {
        if (penProp == null) {
            penProp = new PenProp();
        }

        penProp.setPenSize(penSize);
        penProp.setPenTypeIndex(penType);
        penProp.setColorIndex(penColor);
    }

    /**
     * Tracks one stroke and decides its role. A stroke under 16 points, moving under 16 pixels and
     * younger than 300 ms is a tap. A pen-down stroke past any of these bounds becomes a gesture
     * candidate streamed to the listener. Strokes drawn while inserting, or after the session's
     * first stroke, go to text recognition on up. Early returns leave strokeActive and
     * clickHandled for onTouchEvent to read.
     */
    public final void handleTouch(float x, float y, int action, MotionEvent fe) {
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The event list is created only for pen-down strokes; moves and ups append under
                // the same condition, so they never touch a stale list.
                if (penDown) {
                    motionEvents = new ArrayList<>();
                    motionEvents.add(MotionEvent.obtain(fe));
                }
                downX = x;
                downY = y;
                strokeStartTime = System.currentTimeMillis();
                // Every down cancels pending recognition, gesture fallback and insert hide, which
                // keeps quickly written strokes in one batch.
                handler.removeCallbacksAndMessages(null);
                // Drops interest in the previous stroke's result, since setGestureResult acts only
                // on a matching id.
                gestureId = 0;
                strokePoints = new ArrayList<>();
                strokePoints.add(new PointF(x, y));
                strokePoints.add(new PointF(x, y));
                touchPoints = new ArrayList<>();
                touchPoints.add(new TouchPoint(x, y));
                secondEraserPoints = new ArrayList<>();
                secondEraser = false;
                clickHandled = false;
                hasGesture = false;
                strokeActive = true;
                // While inserting no gesture analysis runs. In insertMode 0 the first stroke must
                // begin inside the insert rect, or the stroke is dropped and the insert view
                // closes.
                if (inserting) {
                    if (insertMode == 0) {
                        if (!insertAllowed) {
                            RectF insertRect = null;
                            GlobalInsertFunc insertFunc = ((InkListenerImpl) listener).viewHolder.insertFunc;
                            if (insertFunc != null) {
                                insertRect = insertFunc.getInsertRectF();
                            }

                            // a stroke starting outside the insert view closes it
                            if (insertRect == null || !insertRect.contains(x, y)) {
                                strokeActive = false;
                                strokePoints.clear();
                                touchPoints.clear();
                                hideInsert();
                                return;
                            }
                        }
                        insertAllowed = true;
                    }
                    return;
                }
                // Follow-up strokes of a session stop here: they record points but skip gesture
                // buffering.
                if (!penDown){
                    return;
                }
                strokeId = System.currentTimeMillis();
                maxMoveDistance = 0;
                gestureDetected = false;
                gestureDataList = new ArrayList<>();
                rawPoints = new ArrayList<>();
                // The null entry and the down's raw point form slot 0, which notifyGestureData
                // reports with action type 0.
                gestureDataList.add(null);
                rawPoints.add(new PointF(fe.getRawX(), fe.getRawY()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!strokeActive) {
                    return;
                }
                if (penDown) {
                    motionEvents.add(MotionEvent.obtain(fe));
                }
                strokePoints.add(new PointF(x, y));
                if (!inserting && penDown) {
                    touchPoints.add(new TouchPoint(x, y));
                    // Only after a gesture result has arrived during this stroke; a scribble found
                    // in the later points sets secondEraser for the rest of the stroke.
                    if (secondEraserEnabled && hasGesture && !secondEraser) {
                        secondEraserPoints.add(new TouchPoint(x, y));
                        GestureData data = recognizer.computeGestureData(secondEraserPoints);
                        if (data != null && data.getType() == GESTURE_TYPE_SCRIBBLE) {
                            secondEraser = true;
                            if (LogUtil.canLogD()) {
                                LogUtil.d(TAG, LogHelper.startBuilder("secondEraser true: ").append(secondEraserPoints.size()).toString());
                            }
                        }
                    }
                    // After detection each move is reported directly with action type 2 using the
                    // full point list.
                    if (gestureDetected) {
                        handleGestureResult(recognizer.computeGestureData(touchPoints), 2, fe.getRawX(), fe.getRawY());
                        break;
                    }

                    // Example: down at (0,0) and a move to (10,12) gives sqrt(244) ≈ 15.6,
                    // truncated to 15, so the stroke is still tap-sized.
                    if (maxMoveDistance < 16) {
                        float xL = x - downX;
                        float yL = y - downY;
                        maxMoveDistance = Math.max(maxMoveDistance, (int) Math.sqrt(xL * xL + yL * yL));
                    }
                    GestureData data = recognizer.computeGestureData(touchPoints);
                    // While still tap-sized, results are only buffered so that a tap never reaches
                    // the listener as a gesture.
                    if (strokePoints.size() < 16 && maxMoveDistance < 16 && System.currentTimeMillis() - strokeStartTime < 300) {
                        gestureDataList.add(data);
                        rawPoints.add(new PointF(fe.getRawX(), fe.getRawY()));
                        break;
                    }
                    // The stroke has left the tap window: the listener is told, then the buffered
                    // points and the current one are sent, and later moves are reported directly.
                    if (listener != null) {
                        ((InkListenerImpl) listener).updateInk(3, accessibilityGesture, new PointF(downX, downY));
                    }
                    notifyGestureData();
                    handleGestureResult(data, 2, fe.getRawX(), fe.getRawY());
                    gestureDetected = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!strokeActive) {
                    return;
                }
                if (penDown) {
                    motionEvents.add(MotionEvent.obtain(fe));
                }
                strokePoints.add(new PointF(x, y));
                // Insert-mode and follow-up strokes are queued for text recognition, which
                // restarts its delay.
                if (inserting || !penDown) {
                    strokes.add(strokePoints);
                    if (LogUtil.canLogD()) {
                        LogUtil.d(TAG, LogHelper.startBuilder("one stroke: ").append(strokeId).append("; list: ").append(strokePoints).toString());
                    }
                    startTextRecognize();
                    break;
                }
                if (maxMoveDistance < 16) {
                    float xL = x - downX;
                    float yL = y - downY;
                    maxMoveDistance = Math.max(maxMoveDistance, (int) Math.sqrt(xL * xL + yL * yL));
                }
                // A tap forwards the up to the engine itself, because onTouchEvent skips
                // forwarding once clickHandled is set. It then clears the ink and replays the
                // recorded events on the holder's handler when a service listener exists.
                if (strokePoints.size() < 16 && maxMoveDistance < 16 && System.currentTimeMillis() - strokeStartTime < 300) {
                    if (inputInterface != null){
                        inputInterface.onTouchEvent(fe);
                    }
                    clearInk();
                    if (listener != null) {
                        ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
                    }
                    if (listener != null) {
                        if (LogUtil.canLogI()) {
                            LogUtil.i(TAG, "handle click event");
                        }
                        InkListenerImpl listenerImpl = (InkListenerImpl) listener;
                        InputInkViewHolder holder = listenerImpl.viewHolder;
                        if (holder.serviceListener != null && InputInkViewHolder.getHandler(holder) != null) {
                            InputInkViewHolder.getHandler(listenerImpl.viewHolder).post(new InjectEventTask(listenerImpl, motionEvents));
                        }
                    }
                    clickHandled = true;
                    break;
                }
                // A gesture stroke ends here; clearing penDown makes later strokes in this session
                // follow the handwriting path.
                strokes.add(strokePoints);
                penDown = false;
                for (MotionEvent e : motionEvents) {
                    e.recycle();
                }
                motionEvents.clear();
                lastStrokeEndTime = System.currentTimeMillis();
                touchPoints.add(new TouchPoint(x, y));
                // A stroke can end without any move having passed the tap bounds, e.g. one held
                // still longer than 300 ms, so the buffer is flushed now to keep start-before-end
                // order for the listener.
                if (!gestureDetected) {
                    if (listener != null) {
                        ((InkListenerImpl) listener).updateInk(3, accessibilityGesture, new PointF(downX, downY));
                    }
                    notifyGestureData();
                }
                GestureData data = recognizer.computeGestureData(touchPoints);
                // Final report with action type 1, which starts the wait for the gesture result.
                handleGestureResult(data, 1, fe.getRawX(), fe.getRawY());
                break;
        }
    }

    /**
     * Records the orientation even when the size is unchanged, so handleConfigChange will not
     * resize again for the same rotation.
     */
    public void onVisibleSizeChanged(int w, int h) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "onVisibleSizeChanged: " + w + ", " + h + ", " + visibleWidth + ", " + visibleHeight);
        }
        lastOrientation = getContext().getResources().getConfiguration().orientation;
        if (visibleWidth == w && visibleHeight == h) {
            return;
        }
        visibleWidth = w;
        visibleHeight = h;
        if (inputInterface == null) {
            return;
        }
        inputInterface.setVisibleSize(visibleWidth, visibleHeight);
    }
    /**
     * Wraps the recognizer output, adjusts its type for the second eraser and passes it to the
     * listener. Without accessibilityGesture an up only arms the gesture fallback; with it, the
     * listener's answer picks text recognition, the insert view, or a plain ink update. Exceptions
     * are logged and swallowed.
     */
    public final void handleGestureResult(GestureData data, int mActionType, float rawX, float rawY) {
        try {
            if (LogConfig.maxRetries > 3) {
                if (LogUtil.canLogD() && mActionType == 1 && data != null && data.getType() != 0) {
                    LogUtil.d(TAG, "gesture up one stroke - > id: " + strokeId + "; type: " + data.getType() + "; list: " + strokePoints);
                }
            }
            if (listener == null) {
                return;
            }

            AdjustedGestureData realData = null;
            if (data != null) {
                realData = new AdjustedGestureData(data);
                // With the second eraser enabled, a scribble after an earlier gesture stays type
                // 1, while a scribble with no prior gesture is reported as type 9.
                if (secondEraserEnabled) {
                    // a scribble only counts as eraser when it follows a recognized gesture
                    if (hasGesture && secondEraser) {
                        realData.gestureType = GESTURE_TYPE_SCRIBBLE;
                    } else if (realData.gestureType == GESTURE_TYPE_SCRIBBLE) {
                        realData.gestureType = 9;
                    }
                }
            }
            boolean handled = ((InkListenerImpl) listener).handleGesture(strokeId, realData, mActionType, new PointF(rawX, rawY), accessibilityGesture, null);
            // Asynchronous mode: the stroke id becomes the awaited gestureId and text recognition
            // starts unless setGestureResult answers within maxGestureTimeout.
            if (!accessibilityGesture) {
                if (mActionType == 1) {
                    gestureId = strokeId;
                    handler.postDelayed(gestureTimeoutRunnable, maxGestureTimeout);
                }
                return;
            }
            // In accessibility mode, moves are only reported and the decision waits for the up.
            if (mActionType != 1) {
                return;
            }
            if (!handled) {
                if (LogUtil.canLogI()) {
                    LogUtil.i(TAG, "handleGestureResult gesture result: no gesture, recognize text");
                }
                startTextRecognize();
                return;
            }
            clearInk();
            if (LogUtil.canLogI()) {
                LogUtil.i(TAG, "handleGestureResult gesture result: has gesture");
            }
            // Uses the recognizer's type, not the adjusted one, to decide on inserting.
            int projectedGestureType = data.getType();
            // A missing rect is replaced by an empty one, so the isEmpty test rejects insertion
            // without a null check.
            RectF rect = GestureManager.getInstance().insertRect;
            if (rect == null) {
                rect = new RectF();
            }
            if ((projectedGestureType == GESTURE_TYPE_INSERT || projectedGestureType == GESTURE_TYPE_INSERT_OR) && !rect.isEmpty()) {
                inserting = true;
                if (listener != null) {
                    clearStrokes();
                    ((InkListenerImpl) listener).showInsert(projectedGestureType, rect);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(insertHideRunnable, getInsertAutoHideTime());
                }
            } else {
                ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e(TAG, "gesture result: error");
            }
        }
    }

    /**
     * Starts the engine, creates the drawing and recognizer interfaces, and sets the first pen
     * with the day color; night mode is applied later by handleConfigChange or setConfig.
     */
    public final void createEngine(String id, String key, String offline) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "createEngine");
        }
        engine = AsaInkEngine.createEngine(getContext(), id, key, offline);
        engine.start();
        inputInterface = engine.getGlobalInterface();
        inputInterface.create();
        recognizer = engine.getRecognizeAlgorithmInterface();
        recognizer.create(getContext());
        if (inputInterface == null) {
            return;
        }

        PenProp prop = new PenProp();
        prop.setColorIndex(unNightPenColor);
        prop.setPenTypeIndex(penType);
        prop.setPenSize(penSize);
        inputInterface.setPenProp(prop);
    }

    /**
     * Ignored until the engine interface exists.
     */
    public void setEstimated(boolean estimated, EstimatedParams params) {
        if (LogUtil.canLogI()) {
            LogUtil.i(TAG, "enableEstimated: " + estimated);
        }
        if (inputInterface == null) {
            return;
        }
        inputInterface.enableEstimated(estimated, params);
    }

    /**
     * Also ends the writing session, so the next down starts a new one with penDown set again.
     */
    public void clearInk() {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "clear");
        }
        writing = false;
        strokes.clear();
        if (inputInterface != null) {
            inputInterface.clear();
        }
        invalidate();
    }

    /**
     * Like clearInk but leaves writing set, keeping the session open while the insert view is in
     * use.
     */
    public void clearStrokes() {
        strokes.clear();
        if (inputInterface != null) {
            inputInterface.clear();
        }
        invalidate();
    }

    /**
     * Updates the pen color when the night mode changes and leaves it unchanged when the mode is
     * undefined. On a rotation it reports the new window size, adding the navigation bar height
     * when there is one.
     */
    public void handleConfigChange() {
        try {
            Configuration config = getContext().getResources().getConfiguration();
            switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    if (LogUtil.canLogD()) {
                        LogUtil.d(TAG, " onConfigurationChanged is night");
                    }
                    setDarkMode(true);
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    if (LogUtil.canLogD()) {
                        LogUtil.d(TAG, " onConfigurationChanged is light");
                    }
                    setDarkMode(false);
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default:
                    break;
            }
            if (lastOrientation != config.orientation) {
                int h = 0;
                if (GestureUtils.hasNavigationBar(getContext())) {
                    h = GestureUtils.getNavigationBarHeight(getContext());
                }
                onVisibleSizeChanged(getWindowWidth(), getWindowHeight() + h);
            }
        } catch (Exception e) {
            if (LogUtil.canLogD()) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Uses the default display's metrics, so the size is the display area as reported by
     * WindowManager.
     */
    private int getWindowHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Single-pointer events ask the parent not to intercept, so strokes reach this view;
     * multi-pointer events let the parent take over.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(ev.getPointerCount() <= 1);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replays the buffered tap-window points to the listener, index 0 with action type 0 and the
     * rest with 2; it must run before the live reports of the stroke.
     */
    public final void notifyGestureData() {
        try {
            if (gestureDataList != null && rawPoints != null && listener != null) {
                for (int i = 0; i < gestureDataList.size(); i++) {
                    ((InkListenerImpl) listener).handleGesture(strokeId, gestureDataList.get(i), i == 0 ? 0 : 2, rawPoints.get(i), accessibilityGesture, null);
                }
            }
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Runs once per shown insert view because it checks inserting. It starts the hide animation
     * and blocks touches until insertFinish runs after the animation time plus 100 ms.
     */
    public final void hideInsert() {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, LogHelper.startBuilder("hideInsert: ").append(insertHidePending).append(", ").append(inserting).toString());
        }
        if (!inserting) {
            return;
        }
        inserting = false;
        clearInk();
        insertHidePending = true;
        if (listener != null) {
            GlobalInsertFunc insertFunc = ((InkListenerImpl) listener).viewHolder.insertFunc;
            if (insertFunc != null) {
                insertFunc.hideInsertView(false);
            }
        }
        handler.postDelayed(insertFinishRunnable, insertAnimDuration + 100);
    }

    /**
     * Receives the final gesture decision for a stroke. Only action type 1 for the awaited
     * gestureId counts, and a ready result either shows the insert view or runs the gesture, while
     * a negative result starts text recognition.
     */
    public void setGestureResult(long id, boolean gestureIsReady, int actionType, int finalGestureType, RectF insertRect) {
        if (actionType == 1 && id == gestureId) {
            if (secondEraserEnabled && secondDownSpaceTooSmall) {
                return;
            }
            long spaceTime = System.currentTimeMillis() - lastStrokeEndTime;
            if (gestureIsReady) {
                if (LogUtil.canLogI()) {
                    LogUtil.i(TAG, "gesture result spaceTime: " + spaceTime);
                }
                // A result arriving within 200 ms of the stroke end is held until 210 ms after it.
                // Example: spaceTime 50 gives a 160 ms delay, so a second down in that window can
                // still cancel it.
                if (secondEraserEnabled && spaceTime < 200 && (finalGestureType == GESTURE_TYPE_INSERT || finalGestureType == GESTURE_TYPE_INSERT_OR || finalGestureType == GESTURE_TYPE_BACK_SPACE || finalGestureType == GESTURE_TYPE_ENTER || finalGestureType == GESTURE_TYPE_SELECTION)) {
                    if (LogUtil.canLogI()) {
                        LogUtil.i(TAG, "gesture result: delay gesture result - " + finalGestureType);
                    }
                    gestureType = finalGestureType;
                    gestureRect = insertRect;
                    handler.postDelayed(delayedGestureRunnable, 200 - spaceTime + 10);
                    return;
                }
                handler.removeCallbacks(gestureTimeoutRunnable);
                if (LogUtil.canLogI()) {
                    LogUtil.i(TAG, "gesture result: has gesture");
                }
                // Inserting also needs a non-empty rect and an insertFunc on the holder; otherwise
                // the type is executed as a gesture.
                if ((finalGestureType == GESTURE_TYPE_INSERT || finalGestureType == GESTURE_TYPE_INSERT_OR) && insertRect != null && !insertRect.isEmpty() && listener != null && ((InkListenerImpl) listener).viewHolder.insertFunc != null) {
                    inserting = true;
                    clearStrokes();
                    GlobalInsertFunc insertFunc = ((InkListenerImpl) listener).viewHolder.insertFunc;
                    if (insertFunc != null) {
                        insertFunc.showInsertView(finalGestureType, insertRect);
                    }
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(insertHideRunnable, getInsertAutoHideTime());
                } else {
                    GestureInputManager.getInstance().handleGestureResult(finalGestureType);
                    clearInk();
                    if (listener != null) {
                        ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
                    }
                }
            } else {
                handler.removeCallbacks(gestureTimeoutRunnable);
                if (LogUtil.canLogI()) {
                    LogUtil.i(TAG, "gesture result: no gesture, recognize text");
                }
                startTextRecognize();
            }
        }
        // Set for any ready result, even a stale or move-phase one, which turns on second-eraser
        // tracking for the current stroke.
        if (gestureIsReady) {
            hasGesture = true;
        }
    }

    /**
     * Cancels all pending tasks, then after maxWriteSpaceTime (500 ms by default) snapshots the
     * strokes and clears them. An edit target and at least one stroke send the snapshot to the
     * service listener; otherwise recognition is cancelled.
     */
    public final void startTextRecognize() {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "initTimer");
        }
        handler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (LogUtil.canLogD()) {
                    LogUtil.d(TAG, "initTimer post delayed");
                }
                gestureId = 0;
                // The copy is taken first because clearInk and clearStrokes empty the shared list.
                List<List<PointF>> cloneStrokes = new ArrayList<>(strokes);
                // In insert mode the session stays open, the next stroke must again start inside
                // the insert rect, and the auto-hide timer restarts.
                if (inserting) {
                    insertAllowed = false;
                    clearStrokes();
                    handler.postDelayed(insertHideRunnable, getInsertAutoHideTime());
                } else {
                    clearInk();
                }
                if (listener != null) {
                    if (LogConfig.maxRetries > 3) {
                        GestureInputManager.getInstance().commitStartTime = System.currentTimeMillis();
                    }
                    InputInkViewHolder holder = ((InkListenerImpl) listener).viewHolder;
                    if (holder.editTarget != null && cloneStrokes.size() != 0) {
                        AccessibilityServiceListener serviceListener = holder.serviceListener;
                        if (serviceListener != null) {
                            serviceListener.onTextRecognize(cloneStrokes);
                        }
                    } else {
                        GestureInputManager.getInstance().cancelRecognize();
                    }
                }
                if (listener != null && !inserting) {
                    ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
                }
            }
        };
        handler.postDelayed(runnable, maxWriteSpaceTime);
    }

    /**
     * Acts only while a hide is pending; cancelInsert may already have reset the state.
     */
    public void insertFinish() {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, LogHelper.startBuilder("insertFinish\uff1a").append(insertHidePending).append(", ").append(inserting).toString());
        }
        if (!insertHidePending) {
            return;
        }
        insertHidePending = false;
        inserting = false;
        handler.removeCallbacks(insertFinishRunnable);
        if (listener != null) {
            ((InkListenerImpl) listener).updateInk(2, accessibilityGesture, null);
        }
    }

    public boolean isWriting(){
        return writing;
    }

    public boolean isInserting() {
        return inserting;
    }

    /**
     * Tears down the interface, then the engine, then the recognizer, nulling each so the guarded
     * calls stop using them.
     */
    public void release() {
        if (inputInterface != null) {
            inputInterface.destroy();
            inputInterface = null;
        }
        if (engine != null) {
            engine.stop();
            engine.release();
            engine = null;
        }
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * The ink is drawn entirely by the engine interface onto this view's canvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inputInterface != null) {
            inputInterface.rendToCanvas(canvas);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Stylus and finger share the same flow, except that finger input is ignored unless
     * fingerWriteable. Events of a tap or a rejected stroke are not forwarded to the engine. Every
     * event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (insertHidePending) {
            return true;
        }
        if (LogConfig.maxRetries > 3) {
            lastTouchTime = System.currentTimeMillis();
            if (LogUtil.canLogD()) {
                LogUtil.d(TAG, LogHelper.startBuilder("onTouchEvent: ").append(event.getX()).append(", ").append(event.getY()).append(", ").append(event.getAction()).toString());
            }
        }
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
            // The first down while not writing opens a session and reads the second-eraser
            // setting.
            if (!writing && event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                secondDownSpaceTooSmall = false;
                writing = true;
                penDown = true;
                secondEraserEnabled = GestureInputManager.getInstance().isSecondEraserSupported();
                ((InkListenerImpl) listener).updateInk(1, accessibilityGesture, null);
            } else {
                // The session's second down measures its gap from the last gesture stroke and
                // cancels all pending tasks, including any deferred or awaited gesture result.
                if (secondEraserEnabled && event.getAction() == MotionEvent.ACTION_DOWN && downTime > 0) {
                    secondDownSpaceTooSmall = System.currentTimeMillis() - lastStrokeEndTime < 200;
                    if (LogUtil.canLogI()) {
                        LogUtil.i(TAG, LogHelper.startBuilder("onTouchEvent secondDownSpaceTooSmall: ").append(secondDownSpaceTooSmall).append(", ").append(lastStrokeEndTime + 200 - System.currentTimeMillis()).toString());
                    }
                    downTime = 0;
                    handler.removeCallbacksAndMessages(null);
                }
            }

            handleTouch(event.getX(), event.getY(), event.getAction(), event);
            // A tap or rejected stroke is not drawn; control falls through to reset clickHandled.
            if (!strokeActive || clickHandled) {
                if (LogUtil.canLogI()) {
                    LogUtil.i(TAG, LogHelper.startBuilder("isClicked true: ").append(event.getX()).append(", ").append(event.getY()).toString());
                }
            } else {
                if (inputInterface != null && inputInterface.onTouchEvent(event)) {
                    invalidate();
                } else {
                    if (LogUtil.canLogD()) {
                        LogUtil.d(TAG, LogHelper.startBuilder("inputInterface null or onTouchEvent false: ").append(event.getX()).append(", ").append(event.getY()).append(", ").append(event.getAction()).toString());
                    }
                }
                if (LogConfig.maxRetries > 3) {
                    if (LogUtil.canLogD() && event.getAction() == MotionEvent.ACTION_MOVE) {
                        LogUtil.d("TEST_DELAY", LogHelper.startBuilder("touch move once time: ").append(System.currentTimeMillis() - lastTouchTime).append(", ").append(accessibilityGesture).toString());
                    }
                }
                return true;
            }
        } else {
            // Finger touches are consumed even when ignored, so they never reach views below.
            if (!fingerWriteable) {
                return true;
            }
            if (!writing && event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                secondDownSpaceTooSmall = false;
                writing = true;
                penDown = true;
                secondEraserEnabled = GestureInputManager.getInstance().isSecondEraserSupported();
                ((InkListenerImpl) listener).updateInk(1, accessibilityGesture, null);
            } else {
                // Same second-down spacing check as the stylus branch.
                if (secondEraserEnabled && event.getAction() == MotionEvent.ACTION_DOWN && downTime > 0) {
                    secondDownSpaceTooSmall = System.currentTimeMillis() - lastStrokeEndTime < 200;
                    if (LogUtil.canLogI()) {
                        LogUtil.i(TAG, LogHelper.startBuilder("onTouchEvent secondDownSpaceTooSmall: ").append(secondDownSpaceTooSmall).append(", ").append(lastStrokeEndTime + 200 - System.currentTimeMillis()).toString());
                    }
                    downTime = 0;
                    handler.removeCallbacksAndMessages(null);
                }
            }

            handleTouch(event.getX(), event.getY(), event.getAction(), event);
            if (strokeActive && !clickHandled) {
                if (inputInterface != null && inputInterface.onTouchEvent(event)) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d(TAG, LogHelper.startBuilder("inputInterface onTouchEvent: ").append(event.getX()).append(", ").append(event.getY()).toString());
                    }
                    invalidate();
                }
                return true;
            }
        }

        // Reset after a tap's up has been skipped, so the next stroke starts clean.
        clickHandled = false;
        return true;
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setAccessibilityGesture(boolean accessibilityGesture) {
        this.accessibilityGesture = accessibilityGesture;
    }

    /**
     * Copies every setting from the config; a null config changes nothing. Pen and point limits
     * reach the engine only if it exists, with the color chosen from the current night mode.
     */
    public void setConfig(GlobalWriteConfig config) {
        if (LogUtil.canLogD()) {
            LogUtil.d(TAG, LogHelper.startBuilder("setConfig: ").append(config).toString());
        }
        if (config == null) {
            return;
        }
        hidePointMode = config.hidePointMode;
        maxPointCount = config.maxPointCount;
        maxWriteSpaceTime = config.maxWriteSpaceTime;
        maxGestureTimeout = config.maxGestureTimeout;
        insertAutoHideTime = config.insertAutoHideTime;
        insertAnimDuration = config.insertAnimDuration;
        nightPenColor = config.nightModePenColor;
        unNightPenColor = config.unNightModePenColor;
        penSize = config.penSize;
        penType = config.penType;
        insertMode = config.insertMode;
        if (inputInterface != null) {
            boolean night = Configuration.UI_MODE_NIGHT_YES == (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            updatePenProp(penSize, penType, night ? nightPenColor : unNightPenColor);
            inputInterface.setPenProp(penProp);
            inputInterface.setMaxPoints(maxPointCount, hidePointMode);
        }
    }

    public void setInputInkViewListener(InkViewListener listener){
        this.listener = listener;
    }

    public void setMinWriteSpaceTime(int time){
    }

    public void setFingerWriteable(boolean fingerWriteable) {
        this.fingerWriteable = fingerWriteable;
    }
    /**
     * Mutable copy of a recognizer result, so handleGestureResult can rewrite the type; a null
     * source leaves type 0 and null path and point.
     */
    public static class AdjustedGestureData extends GestureData {
        public int gestureType;
        public Path gesturePath;
        public PointF positivePoint;

        public AdjustedGestureData(GestureData gestureData) {
            if (gestureData != null) {
                this.gestureType = gestureData.getType();
                this.gesturePath = gestureData.getGesturePath();
                this.positivePoint = gestureData.getPositivePoint();
            }
        }

        @Override
        public Path getGesturePath() {
            return gesturePath;
        }

        @Override
        public PointF getPositivePoint() {
            return positivePoint;
        }

        @Override
        public int getType() {
            return gestureType;
        }

        /**
         * Carries no raw payload: it always returns an empty array.
         */
        @Override
        public byte[] getData() {
            return new byte[0];
        }
    }
}
