package com.dordabex.globalwrite.sdk;

import android.content.ComponentName;

import java.util.List;

/**
 * 无障碍辅助服务方法接口
 */
public interface AccessibilityServiceFunc {
    /**
     * 开启屏幕手写功能
     */
    void onCreate(GlobalInsertFunc insertFunc);

    /**
     * 停止屏幕手写功能
     */
    void onDestroy();

    /**
     * 收到{@link android.content.res.Configuration}变化
     */
    void onConfigurationChanged();

    /**
     * 获取配置中的组件
     * @param componentNameList 组件列表
     */
    void setComponentName(List<ComponentName> componentNameList);

    /**
     * 识别完成
     * @param result 识别结果
     */
    void onRecognizeCompleted(String result);

    /**
     * 设置配置参数
     * @param config 配置
     */
    void setConfig(GlobalWriteConfig config);

    /**
     * 通知service后续的处理
     */
    void onHandleSearchTask();


    /**
     * 插入完成后
     * @param currentActivity 当前 activity
     */
    void onInsertFinish(String currentActivity);

    /**
     * 隐藏全局静态图层
     */
    void hideStaticView();

    /**
     * 设置调试模式
     *  @param debug true开启调试，false关闭调试
     */
    void setDebugMode(boolean debug);

    /**
     * 配置InputMenuFunc
     * @param inputMenuFunc InputMenuFunc
     */
    void setInputMenuFunc(InputMenuFunc inputMenuFunc);
    /**
     * 菜单点击事件
     * @param menuItem 菜单项
     * @param value 菜单项的值
     */
    void onMenuClick(int menuItem, int value);

    /**
     * 开启或关闭预估笔迹功能
     * @param enable true开启，false关闭
     * @param params 预估笔迹参数{@link  EstimatedParams}
     */
    void enableEstimated(boolean enable, EstimatedParams params);

    /**
     * 禁用/启用无障碍手势
     * @param disable true禁用，false启用
     * 已废弃，请使用{@link #enableCustomGesture(boolean)}
     */
    @Deprecated
    void enableAccessibilityGesture(boolean disable);

    /**
     * 启用/禁用自定义手势
     * @param enable true启用，false禁用
     */
    void enableCustomGesture(boolean enable);

    /**
     * 更改识别方案
     * @param plan 识别方案编号
     */
    boolean changeGesturePlan(String plan);

    /**
     * 取消手写时的回调
     * @param service {@link IAccessibilityService}
     * @param accessibilityInjectTime 无障碍事件时间戳
     */
    void onInputSearchTask(IAccessibilityService service,long accessibilityInjectTime);


    /**
     * 设置回调
     * @param listener 无障碍服务回调{@link AccessibilityServiceListener}
     */
    void setAccessibilityServiceListener(AccessibilityServiceListener listener);

    /**
     * 设置自定义手势回调
     * @param listener 自定义手势回调{@link CustomGestureListener}
     */
    void setCustomGestureListener(CustomGestureListener listener);
}
