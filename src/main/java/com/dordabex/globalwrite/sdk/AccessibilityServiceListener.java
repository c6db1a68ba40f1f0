/*
 * Callbacks the host registers through AccessibilityServiceFunc.setAccessibilityServiceListener,
 * so the handwriting service can hand off platform work to it. That work is recording gestures or
 * recognition tasks, classifying a focused node, recognizing stroke lists, injecting motion
 * events, reporting the multi-window layout, adjusting window flags and following the static
 * layer's visibility. The int constants are the codes passed into onRecord and setWindowFlags and
 * returned by getNodeType, and callers compare against them rather than the raw numbers.
 */
package com.dordabex.globalwrite.sdk;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * 无障碍辅助服务接口回调
 */
public interface AccessibilityServiceListener {


    /**
     * Codes for onRecord's recordType; with values 1 and 2, a recordType of 0 matches neither.
     */
    int RECORD_TYPE_GESTURE = 1;
    int RECORD_TYPE_RECOGNIZE = 2;
    /**
     * 录制手势或者识别任务
     * @param recordType {@link #RECORD_TYPE_GESTURE} 录制手势
     *                   {@link #RECORD_TYPE_RECOGNIZE} 录制识别任务
     * @param record 记录内容
     */
    void onRecord(int recordType, String record);

    /**
     * 获取节点类型
     * @param edit info
     * @return {@link #NODE_TYPE_NATIVE_EDIT_TEXT} {@link #NODE_TYPE_OTHER}
     */
    int getNodeType(AccessibilityNodeInfo edit);

    /**
     * 原生获取的
     */
    int NODE_TYPE_NATIVE_EDIT_TEXT = 0;
    /**
     * 其他方式获取的，或者没办法获取
     */
    int NODE_TYPE_OTHER = 1;
    /**
     * 无效值
     */
    int NODE_TYPE_NONE = -1;


    /**
     * 识别轨迹
     *
     * @param strokes 各触点的轨迹
     */
    void onTextRecognize(List<List<PointF>> strokes);

    /**
     * 注入事件
     *
     * @param events 事件
     */
    void injectInputEvent(List<MotionEvent> events);

    /**
     * 注入事件
     *
     * @param event 事件
     */
    void injectInputEvent(MotionEvent event);

     /**
     * 多窗口模式支持
     *
     * @return 多窗口模式下的各窗口信息
     */
    List<MultiWindowBean> getMultiWindowList();


    /**
     * Codes for setWindowFlags' windowType, telling the menu window and the ink drawing window
     * apart from any other window.
     */
    int WINDOW_TYPE_DEFAULT = 0;
    int WINDOW_TYPE_MENU = 1;
    int WINDOW_TYPE_INK_VIEW = 2;
    /**
     * 设置窗口标志
     * @param canvas 窗口参数
     * @param windowType {@link #WINDOW_TYPE_MENU} or {@link #WINDOW_TYPE_INK_VIEW} or {@link #WINDOW_TYPE_DEFAULT}
     */
    void setWindowFlags(WindowManager.LayoutParams canvas, int windowType);


    /**
     * 静态图层显示状态变化
     *
     * @param show 是否显示
     */
    void onStaticViewStateChanged(boolean show);


}
