/*
 * Redraw callback; AsaGlobalEngine calls invalidate only on the main thread.
 */
package com.dordabex.paintview.global;

public interface GlobalEngineListener {

    int MODE_HIDE_NONE_LINE = 0;// 保留所有绘画痕迹
    int MODE_HIDE_ALL_LINE = 1;// 隐藏之前所有的绘画痕迹
    int MODE_HIDE_SINGLE_LINE = 2;// 仅仅隐藏一次绘画痕迹

    void invalidate();
}
