/*
 * Stores one sampled pen or touch point: view coordinates, pressure, tilt, orientation, timestamp,
 * motion action, velocity and a history flag. The constructors chain into each other, each adding
 * fields on top of the defaults set by the no-argument one. Static and instance helpers test a
 * stroke against a Region, measure distances and format points for logs.
 */
package com.dordabex.paintview.core;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 手写描点信息
 */
public class TouchPoint {
  //手笔的坐标
  public float x;
  public float y;
  // 时间戳
  public long downTime;
  //手写描的笔状态
  public int action;
  //压力感应
  public float pressure;
  //倾斜角度
  public float tilt;
  //方向角度
  public float orientation;
  public float vx;
  public float vy;
  public boolean isHistory;

  /**
   * Defaults are pressure 1, tilt 1, orientation 0 and action ACTION_DOWN; vx and vy keep Java's
   * default of 0.
   */
  public TouchPoint() {
    this.x = 0.0f;
    this.y = 0.0f;
    this.downTime = 0;
    this.action = MotionEvent.ACTION_DOWN;
    this.pressure = 1.0f;
    this.tilt = 1.0f;
    this.orientation = 0.f;
    this.isHistory = false;
  }

  /**
   * TouchPoint 描点对象
   *
   * @param x float 描点的 View 上的 x 坐标
   * @param y float 描点的 View 上的 y 坐标
   */
  public TouchPoint(float x, float y) {
    this();
    this.x = x;
    this.y = y;
  }

  /**
   * TouchPoint 描点对象
   *
   * @param x float 描点的 View 上的 x 坐标
   * @param y float 描点的 View 上的 y 坐标
   */
  public TouchPoint(float x, float y, float pressure) {
    this(x, y);
    this.pressure = pressure;
  }

  /**
   * Resets action to ACTION_DOWN and isHistory to false; the longer constructors set them again
   * afterwards.
   */
  public TouchPoint(float x, float y, float pressure, float tilt, float orientation, long downTime) {
    this(x, y, pressure);
    this.tilt = tilt;
    this.downTime = downTime;
    this.orientation = orientation;
    this.action = MotionEvent.ACTION_DOWN;
    this.isHistory = false;
  }

  public TouchPoint(float x, float y, float pressure, float tilt, float orientation, long downTime, final int action) {
    this(x, y, pressure, tilt, orientation, downTime);
    this.action = action;
  }

  public TouchPoint(float x, float y, float pressure, float tilt, float orientation, long downTime, final int action, boolean isHistory) {
    this(x, y, pressure, tilt, orientation, downTime, action);
    this.isHistory = isHistory;
  }

  public TouchPoint(float x, float y, float pressure, float tilt, float orientation, long downTime, final int action, boolean isHistory, float vx, float vy) {
    this(x, y, pressure, tilt, orientation, downTime, action, isHistory);
    this.vx = vx;
    this.vy = vy;
  }

  /**
   * Same as the orientation variant, but orientation is fixed at 0.
   */
  public TouchPoint(float x, float y, float pressure, float tilt, long downTime) {
    this(x, y, pressure);
    this.tilt = tilt;
    this.downTime = downTime;
    this.orientation = 0.f;
    this.action = MotionEvent.ACTION_DOWN;
    this.isHistory = false;
  }

  public TouchPoint(float x, float y, float pressure, float tilt, long downTime, final int action, boolean isHistory) {
    this(x, y, pressure, tilt, 0.f, downTime, action, isHistory);
  }

  public TouchPoint(float x, float y, float pressure, float tilt, long downTime, final int action, boolean isHistory, float vx, float vy) {
    this(x, y, pressure, tilt, 0.f, downTime, action, isHistory);
    this.vx = vx;
    this.vy = vy;
  }

  public TouchPoint(TouchPoint other) {
    this.x = other.x;
    this.y = other.y;
    this.downTime = other.downTime;
    this.action = other.action;
    this.pressure = other.pressure;
    this.tilt = other.tilt;
    this.orientation = other.orientation;
    this.isHistory = other.isHistory;
    this.vx = other.vx;
    this.vy = other.vy;
  }

  /**
   * Two points are equal when x and y each differ by at most 0.001; pressure, time and every other
   * field are ignored.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof TouchPoint) {
      TouchPoint touchPoint = (TouchPoint) obj;
      return Math.abs(touchPoint.x - x) <= 0.001 && Math.abs(touchPoint.y - y) <= 0.001;
    }
    return false;
  }

  /**
   * Reports whether any point of the stroke lies within about 2 pixels of currentRegion. Each
   * point becomes a 4x4 box truncated to ints, e.g. (10.7, 5.2) gives (8,3,12,7). The region is
   * copied before op so the caller's region is left unchanged, and op returns true when the
   * intersection is not empty. Stops at the first hit; an empty list gives false.
   */
  public static Boolean isCrossRegion(Region currentRegion, ArrayList<TouchPoint> line) {

    for (int i = 0; i < line.size(); i++) {
      float x = line.get(i).x;
      float y = line.get(i).y;

      Region lineRegion = new Region();
      Rect rect = new Rect();
      rect.set((int) (x - 2), (int) (y - 2), (int) (x + 2), (int) (y + 2));
      lineRegion.set(rect);
      Region resultRegion = new Region(currentRegion);
      boolean intersects = resultRegion.op(lineRegion, Region.Op.INTERSECT);
      if (intersects) {
        return true;
      }
    }
    return false;
  }

  /**
   * Plain Euclidean distance, e.g. (0,0) to (3,4) gives 5.
   */
  public float DistanceTo(TouchPoint point1) {
    float dx = point1.x - this.x;
    float dy = point1.y - this.y;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Updates only the named fields; time, action and flags keep their values.
   */
  public void set(float x, float y, float pressure) {
    this.x = x;
    this.y = y;
    this.pressure = pressure;
  }

  public void set(float x, float y, float pressure, float tilt, float orientation) {
    this.x = x;
    this.y = y;
    this.pressure = pressure;
    this.tilt = tilt;
    this.orientation = orientation;
  }

  /**
   * Tab-separated x, y, tilt, orientation and downTime; pressure and action are left out.
   */
  public String toSimpleString() {
    return x + "\t" + y + "\t" + tilt + "\t" + orientation + "\t" + downTime;
  }

  @Override
  public String toString() {
    return "TouchPoint{" + "x=" + x + ", y=" + y + ", downTime=" + downTime + ", action=" + action +
        ", pressure=" + pressure + ", tilt=" + tilt + ", orientation=" + orientation +
        ", isHistory=" + isHistory + '}';
  }
}
