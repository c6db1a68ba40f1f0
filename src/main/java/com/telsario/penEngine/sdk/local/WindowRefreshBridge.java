/*
 * Forwards redraw requests from the paint engine's GlobalEngineListener callback to a
 * GlobalModelListener, so an engine-side invalidate becomes a window refresh in the global-mode
 * logic.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.global.GlobalEngineListener;
import com.telsario.penEngine.sdk.global.GlobalModelListener;

/**
 * 窗口刷新的适配器
 * 作用：接收 SDK 的刷新指令，并将其适配到全局模式的逻辑入口
 */
public class WindowRefreshBridge implements GlobalEngineListener {

    public GlobalModelListener modelListener;

    public void setModelListener(GlobalModelListener modelListener) {
        this.modelListener = modelListener;
    }

    /**
     * 当 SDK 内部要求重绘视图时调用
     */
    @Override
    public void invalidate() {
        // Until setModelListener has been called, invalidate requests are dropped, and the refresh
        // is always forwarded with a null argument.
        if (modelListener != null) {
            //把SDK的刷新请求转发给逻辑处理层
            modelListener.onRefreshWindow(null);
        }
    }
}
