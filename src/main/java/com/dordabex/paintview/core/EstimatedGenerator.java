/*
 * Drives stroke prediction and analysis for one drawing surface: each touch event is stored,
 * scaled by touchScale, in the touch-point list held by estimatorState and forwarded to
 * estimatedPath, which returns predicted points, outline data, B-spline smoothing and ADE values.
 * A stroke starts with onTouchDownEvent, whose full overload clears the list, goes on with move
 * events and ends with an up event; getEstimatedPoints, recognition, gesture and ADE calls then
 * read that same list. Outlines of more than 10000 points are split across a lazily created thread
 * pool, also kept in estimatorState, until extractOutLineShutDownNew stops it. The shorter touch
 * overloads hand everything to estimatorState instead.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EstimatedGenerator {
    /**
     * Public and mutable: every setter and touch handler writes into this single object, and the
     * point list, scale and executor all live on it.
     */
    public EstimatedPathGenerator estimatorState = new EstimatedPathGenerator();

    /**
     * 修改TouchScale的值
     * @param scale  值
     */
    public void setEngineScale(float scale) {
        // Only the copies stored in the touch list are multiplied by this; the full touch handlers
        // still pass unscaled x and y to estimatedPath.
        estimatorState.touchScale = scale;
    }

    /**
     * 修改估计线的模型系数
     * @param factor 模型系数
     */
    public void setEstimateFactor(double factor) {
        // Read together with estimateMaxLength by getEstimatedPoints on every call, so a change
        // applies from the next prediction.
        estimatorState.estimateFactor = factor;
    }

    /**
     * 修改估计线的最大长度
     * @param maxLength 最大长度
     */
    public void setEstimateMaxLength(double maxLength) {
        estimatorState.estimateMaxLength = maxLength;
    }

    /**
     * 设置画布宽度
     * @param width 宽度
     */
    public void setViewWidth(int width) {
        EstimatedPathGenerator state = this.estimatorState;
        state.viewWidth = width;
        Math.max(width, state.viewHeight);
    }

    /**
     * 设置画布高度
     * @param height 高度
     */
    public void setViewHeight(int height) {
        EstimatedPathGenerator state = this.estimatorState;
        state.viewHeight = height;
        Math.max(state.viewWidth, height);
    }

    /**
     * 设置最小轨迹长度
     * @param px
     */
    public void setEstimatedMiniTraceLength(float px) {
        // From here on the setters pass their arguments straight to estimatedPath and keep no copy
        // in estimatorState, so their values cannot be read back here.
        estimatedPath.setNativeLimitLength(px);
    }

    /**
     * 设置历史点个数上限
     * @param num 历史点个数
     */
    public void setEstimatedHistoryPointCount(int num) {
        estimatedPath.setNativeHistoryPointLimit(num);
    }

    /**
     * 设置需要预测的时间，单位：ms
     * @param est 需要预测的时间
     */
    public void setEstimatedTime(long est) {
        estimatedPath.setNativeEstimatedTime(est);
    }

    /**
     * 设置预测距离
     * @param estDis
     * @param sgm1
     * @param sgm2
     */
    public void setEstimatedExStrRang(double estDis, double sgm1, double sgm2) {
        estimatedPath.setNativeEstimatiedExStrRang(estDis, sgm1, sgm2);
    }

    /**
     * 预测是否过点
     * @param isPre
     * @param isPost
     */
    public void setEstimatedPrePost(boolean isPre, boolean isPost) {
        estimatedPath.setNativeEstimatedPrePost(isPre, isPost);
    }

    /**
     * 设置dpi
     * @param dpi dpi
     * @param dpiType dpi类型
     */
    public void setEstimatedDpi(float dpi, int dpiType) {
        estimatedPath.setNativeEstimatedDpi(dpi, dpiType);
    }

    public void setEstimateConvertEnable(boolean enable) {
        estimatedPath.setNativeEstimateConvertEnable(enable);
    }

    public void setPredictVelocity(float velocityX, float velocityY) {
        estimatedPath.setNativePredictVelocity(velocityX, velocityY);
    }

    public void setEstimatedLog(boolean enable, String level, int shutdown) {
        estimatedPath.setNativeEstimatedLog(enable, level, shutdown);
    }

    /**
     * 添加描边关键点
     */
    public void addOutLineKeyPoint(float x, float y, float size) {
        // Packed in x, y, size order and, unlike stored touch points, not multiplied by
        // touchScale.
        float[] keyPoint = {x, y, size};
        estimatedPath.nAddOutLineDate(keyPoint);
    }

    /**
     * 是否打开日志
     * @param enable 是否打开
     */
    public void enableLog(boolean enable) {
        // The flag is static on LogUtils, so it switches logging for every generator, not only
        // this one.
        LogUtils.enableLog = enable;
    }

    /**
     * 根据事件频率设置每次请求的预测点个数
     * @param time 时间（毫秒）
     * @param totalRequest 每秒事件个数
     */
    public void setEventTime(long time, int totalRequest) {
        EstimatedPathGenerator state = this.estimatorState;
        // The interval is milliseconds per event, truncated: 120 events per second gives 8 and so
        // 1 predicted point, 180 gives 5 and 2, 240 gives 4 and 3, 360 gives 2 and 4. A
        // totalRequest of 0 divides to infinity, which the cast turns into Integer.MAX_VALUE, so 1
        // point; a negative count lands in the last branch.
        int interval = (int) (1000.0F / totalRequest);
        if (interval >= 8) {
            state.estimatedRequestPointsCount = 1;
        } else if (interval >= 5) {
            state.estimatedRequestPointsCount = 2;
        } else if (interval >= 4) {
            state.estimatedRequestPointsCount = 3;
        } else {
            state.estimatedRequestPointsCount = 4;
        }
        LogUtils.d(state.estimateLogTag, "getEventTimeInterval estimatedRequestPointsCount = " + state.estimatedRequestPointsCount);
        // moveCount restarts here and is incremented by each full-argument move event.
        state.moveCount = 0;
    }

    /**
     * 开始，需要eraserSize
     *
     * @param x 点击的x坐标
     * @param y 点击的y坐标
     * @param size 橡皮檫的宽度
     */
    public void onTouchDownEvent(float x, float y, float size, float tilt,
                                 float orientation, long downTime, float pressure, float speed, float accuracy) {
        EstimatedPathGenerator state = this.estimatorState;
        // Clearing here is what starts a new stroke; the previous stroke's points are gone for
        // recognition, ADE and any caller still holding the list from getTouchPoint.
        state.touchPoints.clear();
        float scale = state.touchScale;
        // The stored point gets 0 in the slot where move events pass 2 and the up event 1;
        // accuracy is not stored and only reaches estimatedPath.
        TouchPoint point = new TouchPoint(x * scale, y * scale, size, tilt, orientation, downTime, 0, false,
                pressure, speed);
        state.touchPoints.add(point);
        estimatedPath.setNativeEstimateTouchDownPoint(x, y, point.downTime, size, point.tilt, point.orientation,
                pressure, speed, accuracy);
    }

    /**
     * 开始，需要eraserSize
     *
     * @param x 点击的x坐标
     * @param y 点击的y坐标
     * @param eraserSize 橡皮檫的宽度
     * @param downTime 系统时间戳
     * @param pressure 压力值
     */
    public void onTouchDownEvent(float x, float y, float eraserSize, float tilt,
                                 float orientation, long downTime, float pressure) {
        // Leaves all handling, including any reset of the list, to estimatorState.onTouchDown;
        // speed and accuracy are not available on this path.
        estimatorState.onTouchDown(x, y, eraserSize, tilt, orientation, downTime, pressure);
    }

    /**
     * 开始，需要eraserSize
     *
     * @param x 点击的x坐标
     * @param y 点击的y坐标
     * @param eraserSize 橡皮檫的宽度
     * @param downTime 系统时间戳
     */
    public void onTouchDownEvent(float x, float y, float eraserSize, float tilt,
                                 float orientation, long downTime) {
        // Uses 1f as pressure when the caller has none.
        estimatorState.onTouchDown(x, y, eraserSize, tilt, orientation, downTime, 1f);
    }

    /**
     * 移动点，需要eraserSize
     *
     * @param x 点击的x坐标
     * @param y 点击的y坐标
     * @param eraserSize 橡皮檫的宽度
     * @param moveTime 系统时间戳
     * @return 始终为true
     */
    public boolean onTouchMoveEvent(float x, float y, float eraserSize, float tilt, float orientation, long moveTime, boolean forceEstimate, float pressure, float speed, float accuracy) {
        EstimatedPathGenerator state = this.estimatorState;
        float scale = state.touchScale;
        // forceEstimate is kept on the stored point and also sent to estimatedPath as 1 or 0.
        TouchPoint point = new TouchPoint(x * scale, y * scale, eraserSize, tilt, orientation, moveTime, 2,
                forceEstimate, pressure, speed);
        state.touchPoints.add(point);
        state.moveCount++;
        estimatedPath.setNativeEstimateTouchMovePoint(x, y, point.downTime, eraserSize, point.tilt,
                point.orientation, pressure, speed, accuracy, forceEstimate ? 1 : 0);
        return true;
    }

    /**
     * 移动点，需要eraserSize
     *
     * @param x 点击的x坐标
     * @param y 点击的y坐标
     * @param eraserSize 橡皮檫的宽度
     * @param moveTime 系统时间戳
     * @param forceEstimate 是否强制定义
     * @return 始终为true
     */
    public boolean onTouchMoveEvent(float x, float y, float eraserSize, float tilt,
                                    float orientation, long moveTime, boolean forceEstimate,
                                    float pressure) {
        estimatorState.onTouchMove(x, y, eraserSize, tilt, orientation, moveTime, forceEstimate, pressure);
        return true;
    }

    /**
     * 移动点，需要eraserSize
     *
     * @param x 点击的x坐标
     * @param y 点击的y坐标
     * @param eraserSize 橡皮檫的宽度
     * @param moveTime 系统时间戳
     * @param forceEstimate 是否强制定义
     * @return 始终为true
     */
    public boolean onTouchMoveEvent(float x, float y, float eraserSize, float tilt,
                                    float orientation, long moveTime, boolean forceEstimate) {
        estimatorState.onTouchMove(x, y, eraserSize, tilt, orientation, moveTime, forceEstimate, 1f);
        return true;
    }

    /**
     * 抬起点
     *
     * @param x 抬起点的x坐标
     * @param y 抬起点的y坐标
     * @param downTime 抬起点的系统时间戳
     */
    public void onTouchUpEvent(float x, float y, float eraserSize, float tilt, long downTime, float pressure, float speed, float accuracy) {
        // ll and addStartTime are both read on entry, so the last two logs measure almost the same
        // span; both only feed logging.
        long ll = System.currentTimeMillis();
        EstimatedPathGenerator state = this.estimatorState;
        long addStartTime = System.currentTimeMillis();
        float scale = state.touchScale;
        // This constructor takes no orientation, so the value later sent to estimatedPath is
        // whatever TouchPoint holds for it by default.
        TouchPoint point = new TouchPoint(x * scale, y * scale, eraserSize, tilt, downTime, 1, false, pressure,
                speed);
        state.touchPoints.add(point);
        LogUtils.e("yss", "add Time:" + (System.currentTimeMillis() - addStartTime));
        estimatedPath.setNativeEstimateTouchUpPoint(x, y, point.downTime, eraserSize, point.tilt,
                point.orientation, pressure, speed, accuracy);
        LogUtils.e("yss", "upPoint Time:" + (System.currentTimeMillis() - addStartTime));
        LogUtils.e("yss", "onTouchUpEvent:" + (System.currentTimeMillis() - ll));
    }

    /**
     * 抬起点
     *
     * @param x 抬起点的x坐标
     * @param y 抬起点的y坐标
     * @param downTime 抬起点的系统时间戳
     */
    public void onTouchUpEvent(float x, float y, float eraserSize, float tilt, long downTime,
                               float pressure) {
        estimatorState.onTouchUp(x, y, eraserSize, tilt, downTime, pressure);
    }

    /**
     * 抬起点
     *
     * @param x 抬起点的x坐标
     * @param y 抬起点的y坐标
     * @param downTime 抬起点的系统时间戳
     */
    public void onTouchUpEvent(float x, float y, float eraserSize, float tilt, long downTime) {
        estimatorState.onTouchUp(x, y, eraserSize, tilt, downTime, 1f);
    }

    /**
     * 获取预测点
     *
     * @return 预测点
     */
    public TouchPoint getEstimatedPoints() {
        EstimatedPathGenerator state = this.estimatorState;
        TouchPoint point = null;
        // With no stored points, or a null estimate from estimatedPath, the result is null, so
        // callers must check before drawing.
        if (state.touchPoints.size() > 0) {
            EstimatePoint estimatePoint = estimatedPath.estimatePoint(state.estimateFactor,
                    state.estimateMaxLength);
            if (estimatePoint != null) {
                TouchPoint estimated = estimatePoint.touchPoint;
                // Only x, y and downTime are copied into a fresh point; the returned object is not
                // part of the touch list.
                point = new TouchPoint(estimated.x, estimated.y);
                point.downTime = estimatePoint.touchPoint.downTime;
            }
        }
        return point;
    }

    /**
     * 提取描边
     * @param isContinue
     */
    public OutLineData getOutLineDateContinue(boolean isContinue) {
        return estimatedPath.getContinueOutLineData(isContinue);
    }

    /**
     * 提取描边最开始的第一个描边点
     */
    public OutLineData getOutLineDateStart() {
        return estimatedPath.getOutLineData();
    }

    public OutLineDataInc getOutLineDateStartInc() {
        return estimatedPath.getOutLineDataInc();
    }

    public OutLineDataInc getOutLineDateContinueInc(boolean isContinue) {
        return estimatedPath.getContinueOutLineDataInc(isContinue);
    }

    public void resetOutLineData() {
        estimatedPath.nClearOutLineDate();
    }


    public ArrayList<TouchPoint> getCurrentNormalizationPoints() {
        EstimatedPathGenerator state = this.estimatorState;
        // Passes the live list itself to normalizePoints; what comes back is decided by
        // estimatorState.
        return state.normalizePoints(state.touchPoints);
    }

    /**
     * Builds a closed Path around the given points: their x and y go to
     * estimatedPath.contourClipper, whose comma-separated result is parsed by parsePath.
     */
    public Path extractOutLine(ArrayList<TouchPoint> touchPointsBackup, float scaleFactor) {
        EstimatedPathGenerator state = this.estimatorState;
        int size = touchPointsBackup.size();
        ArrayList<TouchPoint> subPathList = new ArrayList<>();
        LogUtils.d(state.estimateLogTag, "touchPointsSize:" + size);
        String result;
        // Example: 25000 points give groupCount 2 and lastLength 5000, so three tasks cover
        // 0-9999, 10000-19999 and 20000-24999; exactly 20000 gives two tasks, and 10000 or fewer
        // stays on the single-call path below.
        if (size > 10000) {
            // split the points into chunks of 10000 and extract each chunk on the pool
            int groupCount = size / 10000;
            int lastLength = size % 10000;
            LogUtils.d(state.estimateLogTag, "lastSqliteLength:" + lastLength);
            int taskCount = lastLength > 0 ? groupCount + 1 : groupCount;
            CountDownLatch latch = new CountDownLatch(taskCount);
            int start = 0;
            for (int task = 0; task < taskCount; task++) {
                int end;
                int nextStart;
                // Only the final partial chunk uses lastLength; nextStart is not advanced because
                // the loop ends after it.
                if (task == taskCount - 1 && lastLength != 0) {
                    end = start + lastLength - 1;
                    nextStart = start;
                } else {
                    nextStart = start + 10000;
                    end = nextStart - 1;
                }
                // A one-point chunk, such as the last one for 20001 points, starts no task but
                // still counts down so the await below can finish.
                if (start == end) {
                    LogUtils.d(state.estimateLogTag, "indexArray:(" + start + "," + end + ")");
                    latch.countDown();
                } else {
                    ContourClipThread extractTask = new ContourClipThread(state, start, end, touchPointsBackup,
                            scaleFactor, subPathList, latch);
                    // Created on first use with a core size of the processor count and a
                    // SynchronousQueue, so each task is handed straight to a thread and a new
                    // thread is started when none is idle; threads beyond the core end after 10
                    // idle seconds.
                    if (state.outLineExecutor == null) {
                        state.outLineExecutor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                                Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                    }
                    state.outLineExecutor.execute(extractTask);
                }
                start = nextStart;
            }
            try {
                // Blocks until every chunk has counted down; if the wait is interrupted, the code
                // continues with whatever subPathList holds at that moment.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtils.d(state.estimateLogTag, "subPathListSize:" + subPathList.size());
            int subSize = subPathList.size();
            double[] xs = new double[subSize];
            double[] ys = new double[subSize];
            // A null entry leaves 0 at that index, since new arrays start zeroed.
            for (int index = 0; index < subSize; index++) {
                if (subPathList.get(index) != null) {
                    xs[index] = subPathList.get(index).x;
                    ys[index] = subPathList.get(index).y;
                }
            }
            // The chunk outputs are passed once more through contourClipper as a whole to give the
            // final outline string.
            result = estimatedPath.contourClipper(xs, ys, scaleFactor);
        } else {
            // Up to 10000 points are sent in one call; an empty list sends empty arrays.
            LogUtils.d(state.estimateLogTag, "indexArray:(0," + (size - 1) + ")");
            double[] xs = new double[size];
            double[] ys = new double[size];
            for (int index = 0; index < size; index++) {
                xs[index] = touchPointsBackup.get(index).x;
                ys[index] = touchPointsBackup.get(index).y;
            }
            result = estimatedPath.contourClipper(xs, ys, scaleFactor);
        }
        // The result string is split on commas for parsePath, and the path is closed so the
        // outline ends where it began.
        Path path = state.parsePath(result.split(","));
        path.close();
        LogUtils.d(state.estimateLogTag, "extractOutLine result =" + result);
        return path;
    }

    public ArrayList<TouchPoint> getTouchPoint() {
        // Returns the live list, not a copy; edits by the caller change what prediction,
        // recognition and ADE see, and the next full down event clears it.
        return estimatorState.touchPoints;
    }

    public void extractOutLineShutDownNew() {
        EstimatedPathGenerator state = this.estimatorState;
        ThreadPoolExecutor executor = state.outLineExecutor;
        // shutdownNow interrupts running chunk tasks; dropping the reference makes the next large
        // extraction build a fresh pool.
        if (executor != null && !executor.isShutdown()) {
            state.outLineExecutor.shutdownNow();
            state.outLineExecutor = null;
        }
    }

    /**
     * 获取轨迹识别结果
     * @return 识别结果
     */
    public RecognizeShapeData getTrajectoryRecogResult() {
        EstimatedPathGenerator state = this.estimatorState;
        RecognizeShapeData data = null;
        try {
            // Building or parsing failures are logged and give null. On success the result keeps a
            // reference to the live touch list rather than a copy.
            RecognizeShapeData shapeData = RecognizeShapeData.parseShape(state.recognizeTrajectory(state.touchPoints),
                    10.0F, state.getScaleFactor());
            if (shapeData != null) {
                shapeData.setPoints(state.touchPoints);
            }
            data = shapeData;
        } catch (Exception e) {
            LogUtils.e(state.estimateLogTag, e.getMessage());
        }
        return data;
    }

    /**
     * Same parse as above for a caller-supplied list, but the points are not attached to the
     * result.
     */
    public RecognizeShapeData getTrajectoryRecogResult(ArrayList<TouchPoint> touchPoints) {
        try {
            return RecognizeShapeData.parseShape(estimatorState.recognizeTrajectory(touchPoints), 10.0F,
                    estimatorState.getScaleFactor());
        } catch (Exception e) {
            LogUtils.e("EstimatedGenerator", e.getMessage());
            return null;
        }
    }

    public RecognizeShapeData getRecognizeDataRecogResult(RecognizeData data) {
        RecognizeShapeData shapeData = null;
        if (data != null) {
            StringBuilder builder = new StringBuilder();
            // Shape types 1, 4 and 6 with points become the type followed by x,y pairs, each value
            // followed by a comma: type 1 with points (1,2) and (3,4) gives 1, then
            // 1.0,2.0,3.0,4.0 each with a trailing comma. Any of these types without points falls
            // to the else branch and returns null.
            if ((data.getShapeType() == 1 || data.getShapeType() == 4 || data.getShapeType() == 6)
                    && data.getTouchPoints() != null && data.getTouchPoints().size() > 0) {
                builder.append(data.getShapeType());
                builder.append(",");
                for (TouchPoint point : data.getTouchPoints()) {
                    builder.append(point.x);
                    builder.append(",");
                    builder.append(point.y);
                    builder.append(",");
                }
            } else {
                // Type 2 needs both points and a circle radius; its string ends with the radius x
                // and y and a trailing 0. Any other type gives null.
                if (data.getShapeType() != 2) {
                    return null;
                }
                builder.append("2,");
                if (data.getTouchPoints() == null || data.getTouchPoints().size() <= 0) {
                    return null;
                }
                for (TouchPoint point : data.getTouchPoints()) {
                    builder.append(point.x);
                    builder.append(",");
                    builder.append(point.y);
                    builder.append(",");
                }
                if (data.getCircleRadius() == null) {
                    return null;
                }
                builder.append(data.getCircleRadius().x + ",");
                builder.append(data.getCircleRadius().y + ",");
                builder.append("0,");
            }
            // Unlike the trajectory methods this uses a fixed scale of 1.0F instead of
            // getRecognizeScale, and parse exceptions are not caught here.
            shapeData = RecognizeShapeData.parseShape(builder.toString(), 10.0F, 1.0F);
        }
        return shapeData;
    }

    public GestureData getEraserGestureResult() {
        EstimatedPathGenerator state = this.estimatorState;
        // buildGestureString runs outside the try, so only exceptions from parseGesture are turned
        // into null.
        String gesture = state.recognizeErase(state.touchPoints);
        GestureData data;
        try {
            data = GestureData.parseGesture(gesture, 10.0F, state.getScaleFactor());
        } catch (Exception e) {
            LogUtils.e(state.estimateLogTag, e.getMessage());
            data = null;
        }
        return data;
    }

    /**
     * The returned long is the ptr that the count, add-points and end calls below take, so this
     * call has to come before them.
     */
    public long orderBSplineSmoothCreate() {
        return estimatedPath.nOrderBSplineSmoothCreate();
    }

    public void twoOrderBSplineSmoothCount(long ptr, List<TouchPoint> points, int level) {
        estimatedPath.smoothTwoOrderBSpline(ptr, points, level);
    }

    public void threeOrderBSplineSmoothCount(long ptr, List<TouchPoint> points, int level) {
        estimatedPath.smoothThreeOrderBSpline(ptr, points, level);
    }

    public void orderBSplineSmoothEnd(long ptr) {
        estimatedPath.nOrderBSplineSmoothEnd(ptr);
    }

    public void orderBSplineSmoothAddPoints(long ptr, List<TouchPoint> points, int level) {
        estimatedPath.addOrderBSplinePoints(ptr, points, level);
    }

    public String getADE(TouchPoint touchPoint, int offset) {
        EstimatedPathGenerator state = this.estimatorState;
        // Only points from index offset onward are sent: with 10 stored points and offset 7, the
        // last three go to getAdeNative. An offset equal to the size sends empty arrays; a larger
        // one returns an empty string without calling it.
        int count = state.touchPoints.size() - offset;
        String ade;
        if (count < 0) {
            ade = "";
        } else {
            double x = touchPoint.x;
            double y = touchPoint.y;
            double time = touchPoint.downTime;
            double[] xs = new double[count];
            double[] ys = new double[count];
            double[] times = new double[count];
            for (int index = 0; index < count; index++) {
                TouchPoint historyPoint = state.touchPoints.get(offset + index);
                xs[index] = historyPoint.x;
                ys[index] = historyPoint.y;
                times[index] = historyPoint.downTime;
            }
            ade = estimatedPath.getAdeNative(x, y, time, xs, ys, times);
        }
        return ade;
    }

    public float getLastADE(TouchPoint touchPoint, int offset) {
        EstimatedPathGenerator state = this.estimatorState;
        int count = state.touchPoints.size() - offset;
        float ade;
        // A negative count gives -1.0F instead of calling getLastAdeNative; otherwise the history
        // is built exactly as in getADE.
        if (count < 0) {
            ade = -1.0F;
        } else {
            double x = touchPoint.x;
            double y = touchPoint.y;
            double time = touchPoint.downTime;
            double[] xs = new double[count];
            double[] ys = new double[count];
            double[] times = new double[count];
            for (int index = 0; index < count; index++) {
                TouchPoint historyPoint = state.touchPoints.get(offset + index);
                xs[index] = historyPoint.x;
                ys[index] = historyPoint.y;
                times[index] = historyPoint.downTime;
            }
            ade = estimatedPath.getLastAdeNative(x, y, time, xs, ys, times);
        }
        return ade;
    }

    public double getRealPredictTime() {
        return estimatedPath.getRealPredictTimeNative();
    }
}
