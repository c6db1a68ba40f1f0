/*
 * Runs one slice of a stroke through estimatedPath.contourClipper on its own thread and adds the
 * resulting points to a shared list. The caller passes in the points, an inclusive index range, a
 * tolerance, the output list and a CountDownLatch, and can await the latch to know when every
 * slice has reported.
 */
package com.dordabex.paintview.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ContourClipThread extends Thread {
  public final CountDownLatch latch;
  public final EstimatedPathGenerator generator;
  public final int startIndex;
  public final int endIndex;
  public final ArrayList points;
  public final float tolerance;
  public final List resultPoints;

  public ContourClipThread(EstimatedPathGenerator generator,
                           int startIndex,
                           int endIndex,
                           ArrayList points,
                           float tolerance,
                           List resultPoints,
                           CountDownLatch latch) {
    this.generator = generator;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.points = points;
    this.tolerance = tolerance;
    this.resultPoints = resultPoints;
    this.latch = latch;
  }

  @Override
  public void run() {
    // No Runnable was given to the Thread constructor, so this call does nothing.
    super.run();
    LogUtils.d(this.generator.estimateLogTag, "indexArray:(" + startIndex + "," + endIndex + ")");
    // endIndex is inclusive, hence the +1 for subList's exclusive end.
    List<TouchPoint> subPoints = points.subList(startIndex, endIndex + 1);
    double[] xArray = new double[subPoints.size()];
    double[] yArray = new double[subPoints.size()];
    for (int i = 0; i < xArray.length; i++) {
      xArray[i] = subPoints.get(i).x;
      yArray[i] = subPoints.get(i).y;
    }
    String result = estimatedPath.contourClipper(xArray, yArray, tolerance);
    String[] contourPoints = result.split(",");

    // 首项非 0 时，其后为成对的 x、y 坐标
    ArrayList<TouchPoint> drawPoints = new ArrayList<>();
    boolean isValid = Integer.parseInt(contourPoints[0]) != 0;
    // Integer division drops a trailing unpaired token. E.g. "1,10,20,30,40" gives (10,20) and
    // (30,40), while "1,10,20" yields no points because at least two pairs are required.
    int pointNums = (contourPoints.length - 1) / 2;
    if (isValid && pointNums > 1) {
      for (int i = 0; i < pointNums; i++) {
        float x = Float.parseFloat(contourPoints[2 * i + 1]);
        float y = Float.parseFloat(contourPoints[2 * i + 2]);
        drawPoints.add(new TouchPoint(x, y));
      }
    }

    for (int i = 0; i < drawPoints.size(); i++) {
      // resultPoints is shared with the threads of other slices, so points from different slices
      // can end up in any order.
      resultPoints.add(drawPoints.get(i));
    }
    // Counted down only after the points are added, so a thread returning from await sees this
    // slice's output.
    latch.countDown();
  }
}
