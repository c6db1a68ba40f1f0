/*
 * Declares one sampled pen point: position, pressure, orientation, tilt and time in milliseconds.
 */
package com.telsario.penEngine.sdk.ent;

public interface EntInkPoint {
	/**
	 * 获取点横坐标
	 */
	float getX();
	/**
	 * 获取点纵坐标
	 */
	float getY();
	/**
	 * 获取笔压
	 */
	float getPressure();
	/**
	 * 获取笔方向
	 */
	float getOrientation();
	/**
	 * 获取笔倾角
	 */
	float getTilt();
	/**
	 * 获取绘制时间，单位ms
	 */
	long getTime();
}
