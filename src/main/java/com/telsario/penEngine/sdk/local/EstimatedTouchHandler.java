/*
 * Turns Android touch events into down, move, up and cancel calls on an AsaDrawEngine, optionally
 * extending each move with one predicted point. The prediction comes either from a caller-supplied
 * EstimatedCallBack, which is fed every point and then asked for an estimate, or from the built-in
 * EstimatedGenerator. The drawing flag makes moves, ups and cancels count only after a down has
 * started a stroke. release drops the engine, and onTouchEvent must not be called after it.
 */
package com.telsario.penEngine.sdk.local;

import android.view.MotionEvent;

import com.dordabex.paintview.core.EstimatedGenerator;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.telsario.penEngine.sdk.algorithm.TouchPoint;
import com.telsario.penEngine.sdk.draw.EstimatedCallBack;
import com.telsario.penEngine.sdk.draw.EstimatedParams;

public class EstimatedTouchHandler {
	public boolean drawing;
	public final EstimatedGenerator estimator;
	public AsaDrawEngine drawEngine;
	public EstimatedCallBack callback;

	public EstimatedTouchHandler(AsaDrawEngine drawEngine) {
		this.drawEngine = drawEngine;
		estimator = new EstimatedGenerator();
	}

	public void release() {
		drawEngine = null;
	}

	// ── 预测相关参数 ──────────────────────────────────────────────────────────

	public int timeLot            = 16;
	/**
	 * pointCount and traceLength reach the generator only at the next pen-down, while timeLot is
	 * also reapplied after each successful estimate.
	 */
	public int pointCount         = 7;
	public int traceLength        = 200;
	public boolean estimatedEnabled = false;

	/**
	 * 设置预测 DPI
	 */
	public void setEstimatedDpi(float dpi) {
		estimator.setEstimatedDpi(dpi, 0);
	}

	public void setCallback(EstimatedCallBack callback) {
		this.callback = callback;

	}

	/**
	 * 开启/关闭笔点预测.
	 *
	 * @param enable 是否开启
	 * @param estimatedParams 预测参数
	 */
	public void setEstimatedParams(boolean enable, EstimatedParams estimatedParams) {
		// With null params only the enabled state changes, and the previous values are kept.
		this.estimatedEnabled = enable;
		if (estimatedParams != null) {
			this.timeLot            = estimatedParams.getTimeLot();
			this.pointCount         = estimatedParams.getPointCount();
			this.traceLength        = estimatedParams.getTraceLength();
		}
	}

	/**
	 * 触摸事件入口.
	 * MOVE 阶段开启预测时走估点路径渲染。
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int toolType = event.getToolType(0);
		drawEngine.setInputToolType(toolType);

		float x = event.getX();
		float y = event.getY();
		float p = event.getPressure();
		// The variable named size holds the tilt axis value, and that value is what the generator
		// and the draw engine receive in their size position.
		float size = event.getAxisValue(MotionEvent.AXIS_TILT);
		// Actions other than down, move, up and cancel, such as secondary-pointer events, match no
		// case but are still reported as handled.
		int action = event.getAction();
		long eventTime = event.getEventTime();
		float orient = event.getOrientation();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A second down while a stroke is in progress is ignored, so that stroke
				// continues.
				if (!drawing) {
					drawing = true;

					estimator.setViewWidth(drawEngine.getWidth());
					estimator.setViewHeight(drawEngine.getHeight());
					estimator.setEstimatedHistoryPointCount(pointCount);
					estimator.setEstimatedMiniTraceLength(traceLength);
					estimator.setEstimatedTime(timeLot);
					estimator.onTouchDownEvent(x, y, p, size, orient, eventTime);
					// A custom predictor starts each stroke with a history holding only this down
					// point.
					if (callback != null) {
						callback.clearPoints();
						callback.addPoint(new TouchPoint(x, y, p, eventTime, false));
					}
					drawEngine.onDown(x, y, p, size, orient);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					int historySize = event.getHistorySize();
					// The arrays hold the batched historical samples with the current point in the
					// last slot; for example, 3 historical samples give arrays of length 4, with
					// the current x and y at index 3.
					float[] strokeX = new float[historySize + 1];
					float[] strokeY = new float[historySize + 1];
					for (int i = 0; i < historySize; i++) {
						strokeX[i] = event.getHistoricalX(i);
						strokeY[i] = event.getHistoricalY(i);
						float historicalX = strokeX[i];
						float historicalY = strokeY[i];
						float historicalPressure = event.getHistoricalPressure(i);
						float historicalScale = event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, i);
						float historicalAngle = event.getHistoricalOrientation(i);
						long historicalTime = event.getHistoricalEventTime(i);
						// Historical samples feed prediction only when it is on and timeLot is
						// positive; they go to the callback if one is set, otherwise to the
						// generator, never to both.
						if (estimatedEnabled && timeLot > 0) {
							if (callback != null) {
								callback.addPoint(new TouchPoint(historicalX, historicalY, historicalPressure, historicalTime, true));
							} else {
								estimator.onTouchMoveEvent(
										historicalX,
										historicalY,
										historicalPressure,
										historicalScale,
										historicalAngle,
										historicalTime,
										true
								);
							}
						}
					}
					strokeX[historySize] = x;
					strokeY[historySize] = y;

					// 预测路径
					com.dordabex.paintview.core.TouchPoint estimatedPoint = null;
					if (estimatedEnabled && timeLot > 0) {
						if (callback != null) {
							callback.addPoint(new TouchPoint(strokeX[historySize], strokeY[historySize], p, eventTime, false));

							TouchPoint estimatedPoints = callback.getEstimatedPoint();
							if (estimatedPoints != null) {
								estimatedPoint =  new com.dordabex.paintview.core.TouchPoint(estimatedPoints.getX(), estimatedPoints.getY(), estimatedPoints.getPressure());
							}
						} else {
							// The generator's return value tells whether an estimate is ready;
							// only then is the time window reapplied and the estimated point read.
							if (estimator.onTouchMoveEvent(
									strokeX[historySize],
									strokeY[historySize],
									p,
									size,
									orient,
									eventTime,
									false)) {
								estimator.setEstimatedTime(timeLot);
								estimatedPoint = estimator.getEstimatedPoints();
							}
						}
						// With an estimate, the move carries the predicted point and the method
						// returns early; otherwise the call below repeats the current point as the
						// predicted end.
						if (estimatedPoint != null) {
							drawEngine.onMove(strokeX, strokeY, p, size, orient,
									estimatedPoint.x, estimatedPoint.y, estimatedPoint.pressure);
							return true;
						}
					}
					drawEngine.onMove(strokeX, strokeY, p, size, orient,
							strokeX[historySize], strokeY[historySize], p);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (drawing) {
					drawing = false;
					drawEngine.onUp(x, y);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if (drawing) {
					drawing = false;
					drawEngine.onCancel(x, y);
				}
				break;
		}
		return true;
	}
}
