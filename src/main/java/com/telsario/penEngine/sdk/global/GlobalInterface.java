/*
 * Declares the real-time drawing session, which is created and destroyed around use. It takes
 * touch input through onTouchEvent, draws into a supplied canvas through rendToCanvas, and reports
 * regions to redraw through a GlobalModelListener. Pen properties, the visible area, the feedback
 * mode and optional point prediction are configured on it, with prediction either built in or
 * supplied through a custom callback.
 */
package com.telsario.penEngine.sdk.global;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.telsario.penEngine.sdk.draw.EstimatedCallBack;
import com.telsario.penEngine.sdk.draw.EstimatedParams;
import com.telsario.penEngine.sdk.draw.PenProp;

/**
 * 全局实时接口
 */

public interface GlobalInterface {

	/**
	 * 监听
	 */
	void create();

	/**
	 * 监听回收
	 */
	void destroy();

	/**
	 * 设置笔属性
	 * @param prop 笔属性
	 */
	void setPenProp(PenProp prop);


	/**
	 * 设置可视大小(单位px 默认0)
	 * @param x 已绘制完成的线段单独绘制的区域x坐标
	 * @param y 已绘制完成的线段单独绘制的区域y坐标
	 */
	void setVisibleSize(float x, float y);

	/**
	 * Sets the top of the visible area, alongside the size given by setVisibleSize.
	 */
	void setVisibleTop(float top);

	/**
	 * 设置软件反馈模式
	 * @param drawActivePoint 是否绘制活动点 {@link GlobalModelListener#HIDE_POINT_NONE_LINE}
	 * @param drawPoint 是否绘制笔迹数量：0.无笔迹 1.所有直线笔迹 2.边界点 {@link GlobalModelListener#HIDE_POINT_ALL_LINE}
	 */
	void setMaxPoints(int drawActivePoint, int drawPoint);

	/**
	 * 绘制图片
	 * @param canvas 画布
	 */
	void rendToCanvas(Canvas canvas);

	/**
	 * 设置监听器
	 * @param modelListener 实时回调
	 */
	void setGlobalModelListener(GlobalModelListener modelListener);

	/**
	 * 清空
	 */
	void clear();

	/**
	 * model需要实现事件传递
	 * @param event 点击事件
	 * @return true：事件传递成功 false：事件传递失败
	 */
	boolean onTouchEvent(MotionEvent event);

	/**
	 * 设置自定义预测算法
	 * @param callback 算法回调接口
	 */
	void setCustomerEstimatedAlgorithm(EstimatedCallBack callback);

	/**
	 * 是否启用预测
	 * @param enable true启用预测
	 * @param estimatedParams 预测参数
	 */
	void enableEstimated(boolean enable, EstimatedParams estimatedParams);


	void setPicColorBitmap(Bitmap bmp);
}
