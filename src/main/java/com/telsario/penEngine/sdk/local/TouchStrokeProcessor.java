/*
 * Turns Android touch events into stroke calls on an AsaDrawEngine: a down starts a stroke, moves
 * feed the historical and current points plus an optional predicted tip point, and an up or cancel
 * ends it. Prediction comes from the EstimatedCallBack when one is set and otherwise from the
 * built-in EstimatedGenerator, which also supplies shape recognition results that reach the engine
 * before onUp or while the pen is held still. With delayed recognition on, a stylus lift does not
 * end the stroke at once. The lift is queued and a main-thread timer ends the stroke after
 * delayMillis unless a new stylus down comes first. In that case the queued points, plus hover
 * points added by queueMoveEvent, are replayed and the stroke continues.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.dordabex.paintview.core.EstimatedGenerator;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.core.TouchPoint;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.telsario.penEngine.sdk.draw.CurveCutOffListener;
import com.telsario.penEngine.sdk.draw.EstimatedCallBack;
import com.telsario.penEngine.sdk.draw.EstimatedParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Ui 触摸事件处理
 * 根据事件逻辑判断生成estimated trajectory 及 shape 形状 再进行渲染绘制
 **/
public class TouchStrokeProcessor implements Handler.Callback {

    private final static int MessageType_AddMove = 1;
    private final static int MessageType_Up = 2;

    /**
     * Prediction is used only while this is true and estimatedTimeLot is positive.
     */
    public boolean estimatedEnabled = false;
    public boolean shapeRecogEnabled = false;
    public boolean delayedRecogEnabled = false;
    /**
     * Hold time in ms. At 0, shapes are recognized only at lift; a positive value makes
     * recognition depend on the pen staying still for longer than this.
     */
    public int recogHoldTime = 0;
    /**
     * A recognized path must be longer than this, measured with PathMeasure, to be kept.
     */
    public float minCurveLength = 250f;
    /**
     * Distance on either axis from anchorPoint beyond which a sample counts as movement in
     * updateStillState.
     */
    public float moveThreshold = 5f;
    public EstimatedGenerator estimator = null;
    public Handler handler = null;
    public int estimatedTimeLot = 16;
    public int delayMillis = 20;
    /**
     * Copies of the lifted stylus event and of later hover events, each obtained without history;
     * dropped copies are recycled.
     */
    public List<MotionEvent> pendingEvents = null;  //延迟队列
    /**
     * Row 0 holds x and row 1 holds y of the current event's historical samples, with a final slot
     * for the current point that onTouchMove writes.
     */
    public float[][] xyBuffer = new float[2][];
    public int minTraceLength = 200;
    public int historyPointCount = 7;
    /**
     * Maximum stroke duration in ms measured from the down time; 0 disables the cut.
     */
    public long cutOffTime = 0;
    public EstimatedCallBack estimatedCallback;
    public CurveCutOffListener cutOffListener;
    public PathMeasure pathMeasure = new PathMeasure();
    // 加到 MotionEvent 方向值上的偏移量 (π/2)
    public float orientationOffset = 1.5707964f;

    public boolean drawing;
    public long lastMoveTime;
    public PointF anchorPoint = new PointF();
    public AsaDrawEngine engine;
    public TouchPoint estimatedPoint;
    public RecognizeShapeData recogResult = null;
    /**
     * Counts movement samples up to 3, and is counted down by still samples while longPressActive.
     */
    public int stillCount = 0;
    public boolean longPressActive = false;

    public TouchStrokeProcessor(AsaDrawEngine eng) {
        this.engine = eng;
        this.estimator = new EstimatedGenerator();
        // Bound to the main looper, so the delayed messages and handleMessage run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper(),this);
        this.pendingEvents = new ArrayList<>();

    }

    /**
     * Removes queued timers and drops the handler; events already in pendingEvents stay in the
     * list.
     */
    public void release() {
        if (this.handler!=null) {
            this.handler.removeMessages(MessageType_AddMove);
            this.handler.removeMessages(MessageType_Up);
            this.handler = null;
        }


    }

    public void reset() {
        if (this.engine == null)
            return;
        // A held stylus stroke is first ended through flushPending, so it gets its onUp before the
        // onCancel below.
        if (this.delayedRecogEnabled && this.delayMillis > 0 && this.pendingEvents.size() > 0) {
            this.handler.removeMessages(MessageType_AddMove);
            this.flushPending();
        }
        this.drawing = false;
        this.engine.onCancel(0, 0);
        this.estimatedPoint = null;
        this.recogResult = null;
        this.engine.setRecognizeShapeData(null);
        this.engine.setRecognizeShapeData(null);
    }

    public void setDpi(float dpi) {
        if (this.estimator != null)
            this.estimator.setEstimatedDpi(dpi, 0);
    }

    public void setCurveCutOff(long time, CurveCutOffListener listener) {
        this.cutOffTime = time;
        this.cutOffListener = listener;
    }

    public void setEstimatedCallback(EstimatedCallBack callback) {
        this.estimatedCallback = callback;
    }

    public void setEstimatedParams(EstimatedParams params) {
        if (params != null) {
            // Also overwrites estimatedTimeLot, as setEstimatedEnabled does, so whichever runs
            // last decides it.
            this.estimatedTimeLot = params.getTimeLot();
            this.historyPointCount = params.getPointCount();
            this.minTraceLength = params.getTraceLength();
        }
    }

    public void setEstimatedEnabled(boolean enabled, int lot) {
        this.estimatedEnabled = enabled;
        this.estimatedTimeLot = lot;
    }

    public void setShapeRecog(boolean enabled, int hold, float threshold) {
        this.shapeRecogEnabled = enabled;
        this.recogHoldTime = hold;
        this.moveThreshold = threshold;
    }

    public void setMinCurveLength(float len) {
        this.minCurveLength = len;
    }

    public void setDelayedRecog(boolean enabled, int ms) {
        this.delayedRecogEnabled = enabled;
        this.delayMillis = ms;
    }

    /**
     * True while a lifted stylus stroke is waiting for its timer.
     */
    public boolean hasPendingRecog() {
        return this.handler.hasMessages(MessageType_AddMove);
    }

    public boolean onTouch(MotionEvent e) {
        int toolType = e.getToolType(0);
        this.engine.setInputToolType(toolType);
        float x = e.getX();
        float y = e.getY();
        float pressure = e.getPressure();
        float diameter = e.getAxisValue(MotionEvent.AXIS_TILT);
        int action = e.getAction();
        long eventTime = e.getEventTime();
        float orientation = e.getOrientation() + this.orientationOffset;
        if (action == MotionEvent.ACTION_DOWN) {
            // A down arrives while a lifted stroke is still held, so both timers are cancelled and
            // cannot end that stroke.
            if (this.delayedRecogEnabled && this.delayMillis > 0 && this.pendingEvents.size() > 0) {
                this.handler.removeMessages(MessageType_Up);
                this.handler.removeMessages(MessageType_AddMove);
                // For a stylus the held stroke continues instead of a new one starting. The first
                // queued event is the lift, which was already drawn, so it is dropped. The rest
                // are replayed as moves, with pressure, axis 25 value and orientation stepped
                // linearly from the first remaining event toward this down's values. Example: two
                // remaining events, a first pressure of 0.2 and a down pressure of 0.6 give a step
                // of 0.2, replayed as 0.2 then 0.4.
                if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    if (this.pendingEvents.size() >= 2) {
                        this.pendingEvents.remove(0).recycle();
                        float first_pre = this.pendingEvents.get(0).getPressure();
                        float pre_step = (pressure - first_pre) / this.pendingEvents.size();
                        float cur_orient = this.pendingEvents.get(0).getOrientation() + this.orientationOffset;
                        float or_step = (orientation - cur_orient) / this.pendingEvents.size();
                        float first_di = this.pendingEvents.get(0).getAxisValue(MotionEvent.AXIS_TILT);
                        float di_step = (diameter - first_di) / this.pendingEvents.size();
                        for (MotionEvent ev : this.pendingEvents) {
                            float ex = ev.getX();
                            float ey = ev.getY();
                            long et = ev.getEventTime();
                            this.estimator.onTouchMoveEvent(ex, ey, first_pre, first_di, cur_orient, et, false);
                            this.onTouchMove(ex, ey, first_pre, first_di, cur_orient, et);
                            ev.recycle();
                            first_pre += pre_step;
                            first_di += di_step;
                            cur_orient += or_step;
                        }
                    } else {
                        this.pendingEvents.get(0).recycle();
                    }
                    // With fewer than two queued events nothing is replayed; either way drawing
                    // stays true and the down itself adds no point.
                    this.pendingEvents.clear();
                    return true;
                } else {
                    // Other tools end the held stroke at its lift point, which clears drawing so
                    // that a fresh stroke starts below.
                    this.flushPending();
                }
            }
            // A down while already drawing is ignored. The estimator gets the current view size,
            // scale, history count and minimum trace length before it sees the down.
            if (!this.drawing) {
                this.drawing = true;
                this.estimator.setViewWidth(this.engine.getWidth());
                this.estimator.setViewHeight(this.engine.getHeight());
                this.estimator.setEngineScale(this.engine.GetScale());
                this.estimator.setEstimatedHistoryPointCount(this.historyPointCount);
                this.estimator.setEstimatedMiniTraceLength(this.minTraceLength);
                this.estimator.onTouchDownEvent(x, y, pressure, diameter, orientation, eventTime);
                if (this.estimatedCallback != null) {
                    this.estimatedCallback.clearPoints();
                    this.estimatedCallback.addPoint(new com.telsario.penEngine.sdk.algorithm.TouchPoint(x, y, pressure, eventTime, false));
                }
                this.engine.onDown(x, y, pressure, diameter, orientation);
                this.estimatedPoint = null;
                this.anchorPoint.set(x, y);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (this.drawing) {
                this.drawing = false;
                this.engine.onCancel(x, y);
                this.estimatedPoint = null;
                this.recogResult = null;
                this.engine.setRecognizeShapeData(null);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (this.drawing) {
                this.feedHistory(e);
                // Delayed stylus lift: the lift is drawn as a move, and a history-free copy
                // relabelled as a move is queued. The stroke stays open until the timer fires or a
                // new down arrives.
                if (this.delayedRecogEnabled && this.delayMillis > 0 && toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    this.updateStillState(x, y, eventTime);
                    this.updateRecognition(eventTime);
                    this.onTouchMove(x, y, pressure, diameter, orientation, eventTime);
                    MotionEvent copy = MotionEvent.obtainNoHistory(e);
                    copy.setAction(MotionEvent.ACTION_MOVE);
                    this.pendingEvents.add(copy);
                    Message msg = this.handler.obtainMessage();
                    msg.what = MessageType_AddMove;
                    msg.obj = copy;
                    this.handler.sendMessageDelayed(msg, this.delayMillis);
                } else {
                    this.drawing = false;
                    this.estimator.onTouchUpEvent(x, y, pressure, diameter, eventTime);
                    this.updateRecognition(eventTime);
                    this.onTouchUp(x, y);
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE && this.drawing) {
            this.feedHistory(e);
            this.updateStillState(x, y, eventTime);
            this.updateRecognition(eventTime);
            // Example: cutOffTime 3000, a down at 1000 and this move at 4100 give 3100 > 3000. The
            // stroke ends here, and later moves are ignored until the next down.
            if (this.cutOffTime > 0L && this.cutOffTime < eventTime - e.getDownTime()) {
                this.drawing = false;
                this.onTouchUp(x, y);
                if (this.cutOffListener != null)
                    this.cutOffListener.onCurveCutOff();
            } else {
                this.onTouchMove(x, y, pressure, diameter, orientation, eventTime);
            }
        }
        return true;
    }

    /**
     * Must run before onTouchMove for the same event, because it sizes xyBuffer with one spare
     * slot that onTouchMove fills. Historical samples reach the estimator flagged as history, and
     * reach the callback only while prediction is active.
     */
    public final void feedHistory(MotionEvent e) {
        int historySize = e.getHistorySize();
        this.xyBuffer[0] = new float[historySize + 1];
        this.xyBuffer[1] = new float[this.xyBuffer[0].length];
        for (int i = 0; i < historySize; ++i) {
            float hx = e.getHistoricalX(i);
            float hy = e.getHistoricalY(i);
            float hp = e.getHistoricalPressure(i);
            float hd = e.getHistoricalAxisValue(25, i);
            long ht = e.getHistoricalEventTime(i);
            float ho = e.getHistoricalOrientation(i) + this.orientationOffset;
            this.estimator.onTouchMoveEvent(hx, hy, hp, hd, ho, ht, true);
            if (this.estimatedEnabled && this.estimatedTimeLot > 0 && this.estimatedCallback != null)
                this.estimatedCallback.addPoint(new com.telsario.penEngine.sdk.algorithm.TouchPoint(hx, hy, hp, ht, true));
            this.xyBuffer[0][i] = hx;
            this.xyBuffer[1][i] = hy;
        }
    }

    /**
     * Requires at least one queued event. Ends the stroke at the first queued event, the stylus
     * lift, then recycles and clears every copy.
     */
    public final void flushPending() {
        MotionEvent first = this.pendingEvents.get(0);
        float fx = first.getX();
        float fy = first.getY();
        float fp = first.getPressure();
        float fd = first.getAxisValue(MotionEvent.AXIS_TILT);
        long ft = first.getEventTime();
        this.drawing = false;
        this.estimator.onTouchUpEvent(fx, fy, fp, fd, ft);
        this.updateRecognition(ft);
        this.onTouchUp(fx, fy);
        for (MotionEvent ev : this.pendingEvents) {
            ev.recycle();
        }
        this.pendingEvents.clear();
    }

    /**
     * Writes into the last slot of whatever buffers feedHistory last allocated. When prediction is
     * active, the callback, if set, takes precedence over the built-in estimator, which yields a
     * point only when its move call returns true. The engine receives the predicted point as the
     * tip, or the real point when there is none.
     */
    public final void onTouchMove(float x, float y, float pressure, float diameter, float orientation, long eventTime) {
        this.xyBuffer[0][this.xyBuffer[0].length - 1] =  x;
        this.xyBuffer[1][this.xyBuffer[0].length - 1] =  y;
        boolean useEstimated = this.estimatedEnabled && this.estimatedTimeLot > 0;
        if (useEstimated) {
            if (this.estimatedCallback != null) {
                com.telsario.penEngine.sdk.algorithm.TouchPoint input = new com.telsario.penEngine.sdk.algorithm.TouchPoint(x, y, pressure, eventTime, false);
                this.estimatedCallback.addPoint(input);
                com.telsario.penEngine.sdk.algorithm.TouchPoint result = this.estimatedCallback.getEstimatedPoint();
                this.estimatedPoint = ((result != null) ? new TouchPoint(result.getX(), result.getY(), result.getPressure()) : null);
            } else {
                boolean canQuery = this.estimator.onTouchMoveEvent(x, y, pressure, diameter, orientation, eventTime, false);
                if (canQuery) {
                    this.estimator.setEstimatedTime(this.estimatedTimeLot);
                    this.estimatedPoint = this.estimator.getEstimatedPoints();
                } else {
                    this.estimatedPoint = null;
                }
            }
            if (this.estimatedPoint != null) {
                this.engine.onMove(this.xyBuffer[0], this.xyBuffer[1], pressure, diameter, orientation, this.estimatedPoint.x, this.estimatedPoint.y, this.estimatedPoint.pressure);
            } else {
                this.engine.onMove(this.xyBuffer[0], this.xyBuffer[1], pressure, diameter, orientation, x, y, pressure);
            }
        } else {
            this.engine.onMove(this.xyBuffer[0], this.xyBuffer[1], pressure, diameter, orientation, x, y, pressure);
        }
    }

    public final void onTouchUp(float x, float y) {
        // Lift-time recognition applies only when there is no hold time. The result is set before
        // onUp so the engine has it at the lift, then cleared along with the predicted point.
        if (this.shapeRecogEnabled && this.recogHoldTime == 0) {
            this.recogResult = this.estimator.getTrajectoryRecogResult();
            this.engine.setRecognizeShapeData(this.recogResult);
        }
        this.engine.onUp(x, y);
        this.estimatedPoint = null;
        this.recogResult = null;
        this.engine.setRecognizeShapeData(null);
    }

    /**
     * Example with recogHoldTime 500: lastMoveTime 1000 and eventTime 1600 give 600 > 500, so
     * recognition runs. A result whose path is not longer than minCurveLength leaves the previous
     * recogResult in place, and whatever recogResult then holds is sent to the engine. Below the
     * hold time the shape is cleared.
     */
    public final void updateRecognition(long eventTime) {
        if (this.shapeRecogEnabled && this.recogHoldTime > 0) {
            if (eventTime - this.lastMoveTime > this.recogHoldTime) {
                RecognizeShapeData result = this.estimator.getTrajectoryRecogResult();
                if (result == null) {
                    this.recogResult = null;
                } else {
                    Path p = result.getPathResult();
                    this.pathMeasure.setPath(p, false);
                    result.getRecognCurveType();
                    if (this.pathMeasure.getLength() > this.minCurveLength) {
                        this.recogResult = result;
                    }
                }
                this.engine.setRecognizeShapeData(this.recogResult);
            } else {
                this.recogResult = null;
                this.engine.setRecognizeShapeData(null);
            }
        }
    }

    /**
     * anchorPoint and lastMoveTime update only on a movement sample that finds stillCount already
     * at 3, so short jitter does not restart the hold timer. Example with threshold 5 and anchor
     * (100,100): (103,104) counts as still and (106,100) as movement.
     */
    public final void updateStillState(float x, float y, long eventTime) {
        boolean moved = Math.abs(x - this.anchorPoint.x) > this.moveThreshold || Math.abs(y - this.anchorPoint.y) > this.moveThreshold;
        if (moved) {
            if (this.stillCount < 3) {
                ++this.stillCount;
            } else {
                this.longPressActive = true;
                this.lastMoveTime = eventTime;
                this.anchorPoint.set(x, y);
            }
        } else {
            // While longPressActive, a still sample only decrements the count; once the count is
            // 0, the next still sample clears the flag.
            if (this.longPressActive && this.stillCount > 0) {
                --this.stillCount;
            } else {
                this.stillCount = 0;
                this.longPressActive = false;
            }
        }
    }

    @Override
    public boolean handleMessage( Message msg) {
        // A message that arrives after the queue was emptied is declined.
        if (this.pendingEvents.size() <= 0)
            return false;
        if (msg.what == MessageType_AddMove) {
            if (this.engine != null)
                this.flushPending();
            return true;
        }
        if (msg.what == MessageType_Up) {
            // The hover-exit message ends the stroke at once and drops the pending move timer.
            this.handler.removeMessages(MessageType_AddMove);
            this.flushPending();
            return true;
        }
        return false;
    }

    /**
     * Acts only while a lifted stylus stroke is held. A hover exit schedules the end of the stroke
     * after 20 ms. Other events are queued as copies when they are more than 5 px from the last
     * queued event on either axis, and these become the replayed points on the next stylus down.
     * Always returns false.
     */
    public boolean queueMoveEvent(MotionEvent e) {
        if (this.delayedRecogEnabled && this.delayMillis > 0 && this.pendingEvents.size() > 0) {
            if (e.getAction() == MotionEvent.ACTION_HOVER_EXIT && this.pendingEvents.size() > 0) {
                Message msg = this.handler.obtainMessage();
                msg.what = MessageType_Up;
                this.handler.sendMessageDelayed(msg, 20L);
            } else {
                int count = this.pendingEvents.size();
                MotionEvent last = this.pendingEvents.get(count - 1);
                float lx = last.getX();
                float ly = last.getY();
                float ex = e.getX();
                float ey = e.getY();
                if (Math.abs(ex - lx) > 5.0f || Math.abs(ey - ly) > 5.0f) {
                    MotionEvent copy = MotionEvent.obtainNoHistory(e);
                    this.pendingEvents.add(copy);
                }
            }
        }

        return false;
    }
}
