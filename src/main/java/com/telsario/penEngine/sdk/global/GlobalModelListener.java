/*
 * Callback for redraw regions, plus the three feedback-mode values used by setMaxPoints.
 */
package com.telsario.penEngine.sdk.global;

import android.graphics.RectF;

public interface GlobalModelListener {
	//int touchType：0.无笔迹 1.所有直线笔迹 2.边界和选择的笔迹
	int HIDE_POINT_NONE_LINE = 0;
	int HIDE_POINT_ALL_LINE = 1;
	int HIDE_POINT_SINGLE_LINE = 2;

	/**
	 * 刷新窗口
	 * @param region 刷新区域
	 */
	void onRefreshWindow(RectF region);
}
