/*
 * Custom gesture callback: the service reports size changes of the recognition window, such as on
 * rotation, and asks for feature data computed from touch points.
 */
package com.dordabex.globalwrite.sdk;

import com.telsario.penEngine.sdk.algorithm.GestureData;
import com.telsario.penEngine.sdk.algorithm.TouchPoint;

import java.util.List;

public interface CustomGestureListener {
    /**
     * 识别的窗口大小发生改变的时候回调，如横竖屏切换
     * @param width 宽度
     * @param height 高度
     */
    void onSizeChanged(int width, int height);

    /**
     * 根据自定义的点来计算特征值
     * @param points 触点
     * @return 处理后的结果
     */
    GestureData computeGestureData(List<TouchPoint> points);
}
