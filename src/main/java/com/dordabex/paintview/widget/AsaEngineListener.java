/*
 * Callback set that a drawing engine uses to report redraw requests, scroll range updates,
 * selection and handle changes, copied vector data, window loading, undo step changes and zoom
 * changes back to its host. Most methods pass the IDrawEngine that raised the event, so one
 * listener can serve several engines.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.path.ObjectData;

/**
 *
 * 绘画引擎事件接口：
 * 主要监听刷新屏幕 选择对象 比例变化事件 加载新的绘画数据
 */
public interface AsaEngineListener {
    /**
     * Every ACTION_ value other than ACTION_NULL is a distinct single bit, so several can be
     * combined with | and tested with &. ACTION_EDIT equals 0x80 despite its extra zero digit.
     */
    int ACTION_NULL = 0x00000000;//初始状态
    int ACTION_DELETE = 0x00000001;//删除
    int ACTION_ROTATE = 0x00000002;//旋转
    int ACTION_MOVE = 0x00000004;//移动
    int ACTION_SCALE = 0x00000008;//缩放
    int ACTION_COPY = 0x00000010;//移动复制
    int ACTION_SELECT = 0x00000020;//框选
    int ACTION_CUT = 0x00000040;//剪切
    int ACTION_EDIT = 0x000000080;//是否可以编辑
    int ACTION_FLAT_REVISE = 0x00010000;//平铺修正
    /***
     * 刷新窗口
     */
    void onRefreshWindow(IDrawEngine engine);

    /***
     * 指定范围的刷新窗口事件
     */
    void onRefreshWindowRectF(IDrawEngine engine, RectF rectF);

    /***
     * 根据滚动条滚动到指定的位置
     */
    void onUpdateScrollableRange(IDrawEngine engine, float totalHeight, float range);

    void onFormRanksNumberOverstep(int form_ranks, int num, int max);

    /**
     * 当被选择图形在图形内部时，如果按住拖动触发；
     * 选择完成后，取手指离开屏幕的状态进行判断；
     **/
    void onSelectActionDoing(int actionDown, RectF selectArea, Path selectPath, PointF selectPoint, float doX, float doY);

    /**
     * 返回手写图形的选择信息，用于各种编辑操作
     **/
    void onPathSelected(IDrawEngine engine, ObjectData selectObjectData, RectF selectArea, Path selectPath);


    /**
     * 选择图形把手时的响应参数；
     **/
    void onHandleSelected(IDrawEngine engine, boolean isSelected);

    /**
     * 复制矢量图形：
     **/
    void onPathCopied(byte[] copiedData);

    /**
     * 加载显示当前窗口。
     **/
    void onLoadedCurrentWindow(IDrawEngine engine);

    /**
     * pathInfo中虚拟存储对象发生变化的事件；
     **/
    void onStepChanged(IDrawEngine engine, int step);

    /***
     * 比例更新
     */
    void onScaleChange(ScaleInfo scaleInfo);
}
