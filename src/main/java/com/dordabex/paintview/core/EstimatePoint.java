/*
 * Plain holder of a TouchPoint with a coefficient on each axis.
 */
package com.dordabex.paintview.core;

/**
 * 预测点：预测的描点及两个轴上的系数。
 */
public class EstimatePoint {
    public TouchPoint touchPoint = new TouchPoint();
    public double acoeX;
    public double acoeY;
}
