package com.dordabex.globalwrite.sdk;

import android.graphics.RectF;
import android.view.View;

/**
 * 无障碍辅助服务插入函数接口
 */
public interface GlobalInsertFunc {
    /**
     * 显示文本插入视图
     * @param type 类型
     * @param rect 文本区域
     */
    void showInsertView(int type, RectF rect);

    /**
     * 隐藏视图
     * @param hole true:挖孔 false：不挖孔
     */
    void hideInsertView(boolean hole);

    /**
     * 追加文本
     * @param text 文本
     */
    void appendText(String text);

    /**
     * 获取插入区域
     */
    RectF getInsertRectF();

    /**
     * 获取view
     */
    View getView();
}
