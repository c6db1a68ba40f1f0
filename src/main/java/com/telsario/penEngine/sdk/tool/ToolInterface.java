/*
 * Declares what every pen tool must support: being created and destroyed, switched on or off,
 * given an id, and adjusting a touch event's coordinates.
 */
package com.telsario.penEngine.sdk.tool;

import android.view.MotionEvent;

public interface ToolInterface {

    /**
     *
     * 创建工具
     */
    void create();

    /**
     * 销毁工具
     */
    void destroy();

    /**
     * @param event 点事件
     */
    boolean reviseCoordinate(MotionEvent event);


    void enableTool(boolean enable);

    void setToolId(int id);
}
