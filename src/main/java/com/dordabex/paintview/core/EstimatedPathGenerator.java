/*
 * Collects the points of a stroke, passes each touch event to the native estimatedPath estimator,
 * and prepares strokes for recognition. normalizePoints smooths the raw points into a
 * quadratic-curve Path, scales it so the longer view side spans NORMALIZE_SCALE, and resamples it
 * at fixed spacing. recognizeErase and recognizeTrajectory pass those samples to native
 * recognizers and return their result strings, and parsePath turns such a string back into a
 * smoothed Path. onTouchDown must start each stroke, because it clears touchPoints before move and
 * up events append to it.
 */
package com.dordabex.paintview.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EstimatedPathGenerator {
  /**
   * Scratch buffer for Matrix.getValues in normalizePoints, overwritten at every sample.
   */
  public float[] matrixValues;
  public double smoothRatio = 1.2;
  public double threshold = 100;
  public float minDistance = 2f;                        //小于这个阈值的两个描点被视为同一个点
  /**
   * Divisor in getScaleFactor: after normalization the longer view side spans 1000 units.
   */
  public int NORMALIZE_SCALE = 1000;                        //两个轴上的归一化范围
  public float longStep = 4f;                                  //长路径的采样间距
  public float shortStep = 2f;                               //短路径的采样间距
  /**
   * Compared against the normalized path length, not pixels. Longer paths are sampled every
   * longStep units, the rest every shortStep.
   */
  public int longThreshold = (int) 24f;        //区分长短路径的长度阈值
  public int sampleThreshold = 1;
  public String estimateLogTag = "EstimatedGenerator";

  public int viewWidth;
  public int viewHeight;
  /**
   * Multiplies only the coordinates stored in touchPoints; the native estimator receives the
   * unscaled values.
   */
  public float touchScale = 1f;
  public ArrayList<TouchPoint> touchPoints = new ArrayList<>();
  public int moveCount = 0;

  public PathMeasure pathMeasure;

  /**
   * Built with one core thread per processor, no upper limit and a SynchronousQueue, so a task
   * submitted while no thread is idle starts a new thread. Threads beyond the core count end after
   * 10 seconds idle.
   */
  public ThreadPoolExecutor executor;
  /**
   * Pool for the chunks of large outlines, created on first use by EstimatedGenerator.extractOutLine.
   */
  public ThreadPoolExecutor outLineExecutor;
  public double estimateFactor = 1.0;                          //估计线的模型系数
  public double estimateMaxLength = 100.0;                     //估计线的最大长度
  public int estimatedRequestPointsCount = 1;                  //每次请求的预测点个数

  public EstimatedPathGenerator() {
    pathMeasure = new PathMeasure();

    // corePoolSize: 线程池的基本大小,当提交一个任务到线程池时, 线程池会创建一个线程来执行任务, 即使其他空闲的基本线程能够执行新任务也会创建线程. 除非调用了 prestartAllCoreThreads 或 prestartCoreThread 方法
    // maximumPoolSize: 线程池的最大线程数, 表示在线程池中最多能创建多少个线程
    // keepAliveTime(非核心线程闲置超时时长): 非核心线程没有任务时的最大闲置时长, 超出这个时长后, 将会被销毁回收.
    // unit: 上面那个最大闲置时长的单位
    // workQueue: 存放任务的队列, 常见的阻塞队列有：
    // 1. ArrayBlockingQueue 有界队列 按照 FIFO 原则对元素进行排序
    // 2. LinkedBlockingQueue 无界队列 按照 FIFO 原则对元素进行排序 因为永远都不会满, 也就是永远都不会开辟非核心线程来执行提交的任务
    // 3. SynchronousQueue 同步交换机, 没有数据缓冲作用
    // 4. PriorityBlockingQueue 优先级队列具有优先级的无界阻塞队列, 可以指定元素的优先级
    // 5. DelayQueue 优先级队列, 它中的元素只有当其指定的延迟时间到了，才能够从队列中获取到该元素, 是一个无界队列
    // threadFactory: 顾名思义, 用来创建线程的, 默认使用 Executors.defaultThreadFactory, 使内创建的线程都处于相同的线程组, 具有 NORM_PRIORITY 优先级, 都是非守护线程.
    // 使用它构造的是以 "pool-N-thread-" 为前缀然后自增序号为具体名称的线程 ———— 例如：pool-1-thread-1、pool-1-thread-2、pool-1-thread-3
    // handler:  这就是拒绝策略了！它定义了线程池拒绝任务时的处理办法. 当线程池没有能力接受新的任务且阻塞队列也已经被排满时
    //
    // 当一个任务被添加进线程池时, 首先查看当前线程池的线程数是否小于 corePoolSize , 如果小于，则创建核心线程 (即使这个时候其他的核心线程是空闲的) ；
    // 如果大于，则查看阻塞队列是否已满，如果阻塞队列未满，则把任务添加到阻塞队列中, 等待执行；
    // 如果当前线程池的线程数小于 maximumPoolSize 则创建非核心线程来执行任务；
    // 如果当前线程池的线程数已经达到 maximumPoolSize, 那就只能执行拒绝策略了！
    executor = new ThreadPoolExecutor(
        Runtime.getRuntime().availableProcessors(),
        Integer.MAX_VALUE,
        10,
        TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>()
    );

    matrixValues = new float[9];
  }

  /**
   * Pixels per normalized unit, e.g. a 1080x2400 view gives 2400/1000 = 2.4. viewWidth and
   * viewHeight must be set first. With both at 0 this throws, which also makes normalizePoints
   * throw for any stroke of two or more points.
   */
  public float getScaleFactor() {
    float endCoord = Math.max(viewWidth, viewHeight);
    if (endCoord == 0) {
      throw new IllegalArgumentException("view width must set be larger than 0");
    }
    return endCoord / NORMALIZE_SCALE;
  }

  /**
   * Reads the native result format: a flag, then x,y pairs. The first pair is a moveTo. Every
   * later pair at least minDistance from the last accepted one adds a quadratic curve whose
   * control is that accepted point and whose end is the midpoint. Returns an empty Path when the
   * flag is 0 or fewer than two pairs are given.
   */
  public final Path parsePath(String[] pathPoints) {
    Path resultPath = new Path();
    boolean isCurve = Integer.parseInt(pathPoints[0]) != 0;
    int pointNums = (pathPoints.length - 1) / 2;
    if (isCurve && pointNums > 1) {
      float lastX = Float.parseFloat(pathPoints[1]);
      float lastY = Float.parseFloat(pathPoints[2]);
      resultPath.moveTo(lastX, lastY);
      // Starts at 0, so the first pair is tested against itself and skipped by isFarEnough.
      for (int i = 0; i < pointNums; ++i) {
        float currentX = Float.parseFloat(pathPoints[2 * i + 1]);
        float currentY = Float.parseFloat(pathPoints[2 * i + 2]);
        if (isFarEnough(lastX, lastY, currentX, currentY)) {
          resultPath.quadTo(lastX, lastY, (lastX + currentX) / 2, (lastY + currentY) / 2);
          lastX = currentX;
          lastY = currentY;
        }
      }
    }
    return resultPath;
  }

  public final ArrayList<TouchPoint> normalizePoints(ArrayList<TouchPoint> rawTouchPoints) {
    float step;
    ArrayList<TouchPoint> normalTouchPoints = new ArrayList<>();
    if (rawTouchPoints.size() <= 0) {
      LogUtils.d(estimateLogTag, "genNormalizationPathPoints old size = " + rawTouchPoints.size() + ", new size = " + normalTouchPoints.size());
      return normalTouchPoints;
    }

    TouchPoint startPoint = rawTouchPoints.get(0);

    int rawPointSize = rawTouchPoints.size();

    // A single point is copied with pressure and tilt 0 and its downTime kept, without building a
    // path.
    if (rawPointSize == 1) {
      normalTouchPoints.add(new TouchPoint(startPoint.x, startPoint.y, 0, 0, startPoint.downTime));
    } else {
      Path rawPath = new Path();
      if (rawTouchPoints.size() > 1) {
        TouchPoint firstPoint = rawTouchPoints.get(0);
        rawPath.moveTo(firstPoint.x, firstPoint.y);
        float lastX = firstPoint.x;
        float lastY = firstPoint.y;

        // Covers interior points only. Points nearer than minDistance to the last accepted point
        // are dropped, and the last raw point is handled after the loop so the path ends exactly
        // on it.
        for (int i = 1; i < rawTouchPoints.size() - 1; ++i) {
          //待探测的描点
          TouchPoint point = rawTouchPoints.get(i);

          //待探测的描点必须与上一个描点距离大于设定的阈值
          if (isFarEnough(lastX, lastY, point.x, point.y)) {
            // 以上一个描点为控制点，两描点的中点为终点绘制贝塞尔曲线
            float currentMidX = (point.x + lastX) / 2;
            float currentMidY = (point.y + lastY) / 2;

            rawPath.quadTo(lastX, lastY, currentMidX, currentMidY);
            lastX = point.x;
            lastY = point.y;
          }
        }

        TouchPoint lastPoint = rawTouchPoints.get(rawTouchPoints.size() - 1);

        rawPath.quadTo(lastX, lastY, lastPoint.x, lastPoint.y);
      }

      new RectF();

      Matrix matrix = new Matrix();
      // Scales by the inverse of getScaleFactor, e.g. a factor of 2.4 turns a 240-pixel stroke
      // into 100 units. All later lengths and the returned points are in these units.
      float scaleFactor = 1 / this.getScaleFactor();
      matrix.setScale(scaleFactor, scaleFactor);

      rawPath.transform(matrix);

      pathMeasure.setPath(rawPath, false);
      float length = pathMeasure.getLength();

      if (length > longThreshold) {
        step = longStep;
      } else {
        step = shortStep;
      }

      //四舍五入
      int normalTouchPointSize = Math.round(length / step);
      if (normalTouchPointSize != 0) {
        Matrix posTan = new Matrix();
        for (int i = 0; i < normalTouchPointSize; ++i) {
          pathMeasure.getMatrix(i * step, posTan, PathMeasure
              .POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
          posTan.getValues(this.matrixValues);
          // Only the translation entries are read, which give the position on the path. These
          // points keep the default pressure 1 and downTime 0.
          normalTouchPoints.add(new TouchPoint(this.matrixValues[Matrix.MTRANS_X],
              this.matrixValues[Matrix.MTRANS_Y]));
        }
        if ((length % step) != 0) {
          pathMeasure.getMatrix(length, posTan, PathMeasure
              .POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
          posTan.getValues(this.matrixValues);
          normalTouchPoints.add(new TouchPoint(this.matrixValues[Matrix.MTRANS_X],
              this.matrixValues[Matrix.MTRANS_Y]));
        }
      }
      // Reached when the length rounds to zero samples, e.g. a path of 0.9 with step 2. The raw
      // start point is then returned without normalization.
      if (normalTouchPoints.size() == 0) {
        normalTouchPoints.add(new TouchPoint(startPoint.x, startPoint.y, 0, 0, startPoint.downTime));
      }
    }
    LogUtils.d(estimateLogTag, "genNormalizationPathPoints old size = " + rawTouchPoints.size() + ", new size = " + normalTouchPoints.size());
    return normalTouchPoints;
  }

  public void onTouchDown(float x, float y, float pressure, float tilt, float orientation,
                          long downTime, float readDistance) {
    // Drops the previous stroke so touchPoints holds only the current one.
    touchPoints.clear();

    TouchPoint touchPoint = new TouchPoint(x * touchScale, y * touchScale, pressure, tilt,
        orientation, downTime, MotionEvent.ACTION_DOWN, false);
    touchPoints.add(touchPoint);

    estimatedPath.setNativeEstimateTouchDownPoint(x, y, touchPoint.downTime, pressure,
        touchPoint.tilt, touchPoint.orientation, readDistance);
  }

  public void onTouchUp(float x, float y, float pressure, float tilt, long downTime,
                        float readDistance) {
    // This constructor fixes orientation at 0, and that is the value the native call receives.
    TouchPoint touchPoint = new TouchPoint(x * touchScale, y * touchScale, pressure, tilt,
        downTime, MotionEvent.ACTION_UP, false);
    touchPoints.add(touchPoint);

    // Times the native touch-up call and logs the elapsed milliseconds.
    long time = System.currentTimeMillis();
    estimatedPath.setNativeEstimateTouchUpPoint(x, y, touchPoint.downTime, pressure, touchPoint.tilt,
        touchPoint.orientation, readDistance);

    LogUtils.e("onTouchUpEvent Time:", (System.currentTimeMillis() - time) + "");
  }

  /**
   * The threshold is inclusive: a distance equal to minDistance counts as far enough. E.g. (0,0)
   * and (1,1) are 1.41 apart, which is below 2, so the result is false.
   */
  public final boolean isFarEnough(float lastX, float lastY, float currentX, float currentY) {
    float distance = (float) Math.sqrt((lastX - currentX) * (lastX - currentX) + (lastY - currentY) * (lastY - currentY));
    return distance >= minDistance;
  }

  public boolean onTouchMove(float x, float y, float pressure, float tilt, float orientation,
                             long downTime, boolean history, float readDistance) {

    TouchPoint touchPoint = new TouchPoint(x * touchScale, y * touchScale, pressure,
        tilt, orientation, downTime, MotionEvent.ACTION_MOVE,
        history);

    touchPoints.add(touchPoint);
    // onTouchDown does not reset this, so it counts move events across strokes.
    moveCount++;
    // history is passed to native code as 1 or 0.
    estimatedPath.setNativeEstimateTouchMovePoint(x, y, touchPoint.downTime, pressure,
        touchPoint.tilt, touchPoint.orientation, readDistance,
        history ? 1 : 0);

    // Always reports the event as handled.
    return true;
  }

  /**
   * Normalizes the stroke, splits it into parallel x, y and time arrays, and returns the string
   * from estimatedPath.eraseGesture unchanged. Time values are 0 for resampled points, because
   * normalizePoints does not copy downTime into them.
   */
  public final String recognizeErase(ArrayList<TouchPoint> rawPoints) {
    ArrayList<TouchPoint> normalPoints = normalizePoints(rawPoints);
    System.nanoTime();
    double[] xPoints = new double[normalPoints.size()];
    double[] yPoints = new double[normalPoints.size()];
    double[] tPoints = new double[normalPoints.size()];
    for (int i = 0; i < xPoints.length; i++) {
      xPoints[i] = normalPoints.get(i).x;
      yPoints[i] = normalPoints.get(i).y;
      tPoints[i] = normalPoints.get(i).downTime;
    }
    // Constant passed as the last native argument in both recognizers.
    int isTouchDown = 200;
    String results = estimatedPath.eraseGesture(xPoints, yPoints, tPoints, isTouchDown);

    return results;
  }

  /**
   * Same preparation as recognizeErase, but the arrays go to estimatedPath.trajectoryRecog.
   */
  public String recognizeTrajectory(ArrayList<TouchPoint> rawPoints) {
    ArrayList<TouchPoint> normalPoints = normalizePoints(rawPoints);
    System.nanoTime();
    double[] xPoints = new double[normalPoints.size()];
    double[] yPoints = new double[normalPoints.size()];
    double[] tPoints = new double[normalPoints.size()];
    for (int i = 0; i < xPoints.length; i++) {
      xPoints[i] = normalPoints.get(i).x;
      yPoints[i] = normalPoints.get(i).y;
      tPoints[i] = normalPoints.get(i).downTime;
    }
    int isTouchDown = 200;

    String results = estimatedPath.trajectoryRecog(xPoints, yPoints, tPoints, isTouchDown);
    return results;
  }
}
