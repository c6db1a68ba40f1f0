/*
 * Implements ToolInterface by delegating to a SmartDrawToolHolder that setToolId creates. Until
 * then, and after destroy, enabling does nothing and reviseCoordinate returns false. The draw
 * interface must still be attached when setToolId runs, because after detachDrawInterface later id
 * changes are ignored.
 */
package com.telsario.penEngine.sdk.local;

import android.view.MotionEvent;

import com.telsario.penEngine.sdk.draw.DrawInterface;
import com.telsario.penEngine.sdk.tool.ToolInterface;

/**
 * 原画布标尺、尺规画图工具
 */
public class SmartDrawTool implements ToolInterface {

    public SmartDrawToolHolder toolHolder;

    public DrawInterface drawInterface;

    public SmartDrawTool(DrawInterface drawInterface) {
        this.drawInterface = drawInterface;
    }

    public void detachDrawInterface() {
        this.drawInterface = null;
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {
        if (toolHolder != null) {
            toolHolder.clear();
        }
        toolHolder = null;
    }

    @Override
    public void enableTool(boolean isEnable) {
        if(toolHolder == null) {
            return;
        }
        toolHolder.setEnabled(isEnable);
    }

    @Override
    public boolean reviseCoordinate(MotionEvent event) {
        // True only when a holder exists and its tool consumed the event.
        return toolHolder != null && toolHolder.handleTouch(event);
    }

    @Override
    public void setToolId(int id) {
        if(drawInterface == null) {
            return;
        }
        // Each call replaces the previous holder without clearing or disabling its tool.
        toolHolder = new SmartDrawToolHolder(drawInterface, id);
    }
}
