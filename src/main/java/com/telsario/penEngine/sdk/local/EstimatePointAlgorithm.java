/*
 * Adapts the pen engine's algorithm interface onto an EstimatedGenerator held in estimator. Each
 * compute call copies the incoming touch list and replays it into the generator as one down event
 * followed by moves. It then reads a predicted point, an eraser gesture or a trajectory
 * recognition result and wraps it in the SDK's own types. create must run first, because every
 * compute call returns null while estimator is null, and destroy drops it again. countDataPath
 * flattens strokes into generator points and asks the generator for an outline path.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Path;

import com.dordabex.paintview.core.EstimatedGenerator;
import com.telsario.penEngine.impl_android.entity.InkStrokeAdapter;
import com.telsario.penEngine.sdk.algorithm.AlgorithmInterface;
import com.telsario.penEngine.sdk.algorithm.GestureData;
import com.telsario.penEngine.sdk.algorithm.ShapeData;
import com.telsario.penEngine.sdk.algorithm.TouchPoint;
import com.telsario.penEngine.sdk.ent.EntInkPoint;
import com.telsario.penEngine.sdk.ent.EntInkStoke;

import java.util.ArrayList;
import java.util.List;

/**
 * 预估点
 */
public class EstimatePointAlgorithm implements AlgorithmInterface {

    /**
     * Null until create and again after destroy; isReady is just this null check.
     */
    public EstimatedGenerator estimator/*算法*/;

    /**
     * Replays a whole stroke: the first element as a touch-down, every later one as a move that
     * carries its history flag. No up event is sent. The list must be non-empty, since get(0)
     * throws otherwise, so callers check the size first.
     */
    public final void feedTouchPoints(List<TouchPoint> touchPointList) {


        // down
        TouchPoint firstTouchPoint = touchPointList.get(0);
        estimator.onTouchDownEvent(
                firstTouchPoint.getX(),
                firstTouchPoint.getY(),
                firstTouchPoint.getPressure(),
                firstTouchPoint.getTilt(),
                firstTouchPoint.getOrientation(),
                firstTouchPoint.getTime()
        );

        // move
        for (int i = 1, len = touchPointList.size(); i < len; i++) {

            TouchPoint tp = touchPointList.get(i);
            estimator.onTouchMoveEvent(
                    tp.getX(),
                    tp.getY(),
                    tp.getPressure(),
                    tp.getTilt(),
                    tp.getOrientation(),
                    tp.getTime(),
                    tp.isHistory()
            );
        }


    }

    public final boolean isReady() {

        boolean ret = estimator != null;
        return ret;
    }


    @Override
    public TouchPoint computeEstimatePoint(int futureTM, List<TouchPoint> touchPointList) {
        if (!isReady()) {
            return null;
        }
        // The replay works on a snapshot, so the loop in feedTouchPoints does not see later
        // changes to the caller's list.
        List<TouchPoint> cpList = new ArrayList<>(touchPointList);

        if (cpList.size() == 0) {
            return null;
        }

        feedTouchPoints(cpList);
        // 计算预估点
        estimator.setEstimatedTime(futureTM);
        com.dordabex.paintview.core.TouchPoint cptp = estimator.getEstimatedPoints();


        if (cptp == null) {
            return null;
        }

        // 转换对象
        TouchPoint tp = new TouchPoint(cptp.x, cptp.y, cptp.pressure, cptp.downTime,false);
        tp.setTilt(0);  // 当前estimator 无一下属性
        tp.setOrientation(0);
        return tp;

    }

    @Override
    public GestureData computeGestureData(List<TouchPoint> touchPointList) {
        if (!isReady()) {
            return null;
        }
        List<TouchPoint> cpList = new ArrayList<>(touchPointList);

        if (cpList.size() == 0) {
            return null;
        }

        feedTouchPoints(cpList);

        // The result is wrapped even when it is null; GestureDataAdapter's getters then return
        // null or 0.
        com.dordabex.paintview.core.GestureData cp = estimator.getEraserGestureResult();

        GestureDataAdapter adapter = GestureDataAdapter.wrap(cp);

        return adapter;
    }

    @Override
    public ShapeData computeShapeData(List<TouchPoint> touchPointList) {
        if (!isReady()) {
            return null;
        }
        List<TouchPoint> cpList = new ArrayList<>(touchPointList);

        if (cpList.size() == 0) {
            return null;
        }

        feedTouchPoints(cpList);

        com.dordabex.paintview.core.RecognizeShapeData cp = estimator.getTrajectoryRecogResult();

        ShapeDataAdapter adapter = ShapeDataAdapter.wrap(cp);
        return adapter;
    }

    @Override
    public Path countDataPath(List<EntInkStoke> path) {
        // Points of all strokes go into one list in stroke order, keeping only x and y. The pen
        // size is the largest among the strokes, so sizes 2 and 5 give 5. An empty stroke list
        // leaves pSize at 0.
        ArrayList<com.dordabex.paintview.core.TouchPoint> points = new ArrayList<>();
        float pSize = 0;
        for (EntInkStoke stk : path) {
            // Every stroke must be an InkStrokeAdapter, or the cast throws ClassCastException.
            pSize = Math.max(pSize, ((InkStrokeAdapter) stk).getPath().getPenSize());
            for (EntInkPoint pt : stk.getPoints()) {
                points.add(new com.dordabex.paintview.core.TouchPoint(pt.getX(), pt.getY()));
            }
        }

        // Unlike the compute methods there is no isReady check here, so create must have run.
        return this.estimator.extractOutLine(points, pSize);
    }

    @Override
    public void create() {
        estimator = new EstimatedGenerator();
    }

    @Override
    public void destroy() {
        estimator = null;
    }

    @Override
    public void setViewSize(float width, float height) {
        // Sizes are truncated to int, so 1080.7 becomes 1080. Before create the call is ignored
        // and is not remembered for later.
        if (isReady()) {
            estimator.setViewWidth((int) width);
            estimator.setViewHeight((int) height);
        }
    }
}
