/*
 * Builds a ruler tool, chosen by numeric id, on the draw engine registered for a DrawInterface. It
 * then routes touch events and enable or disable requests to that tool. tool stays null when no
 * engine exists or the id is unknown, and handleTouch then returns false.
 */
package com.telsario.penEngine.sdk.local;

import android.view.MotionEvent;

import com.dordabex.paintview.widget.ISmartDrawTool;
import com.dordabex.paintview.widget.RulerView;
import com.dordabex.paintview.widget.XiaoMiRulerView;
import com.telsario.penEngine.sdk.draw.DrawInterface;

/**
 * 原画布标尺、尺规画图工具，外围统一封装，便于调用
 */
public class SmartDrawToolHolder {


    public DrawInterface drawInterface;

    public ISmartDrawTool tool;

    public SmartDrawToolHolder(DrawInterface drawInterface, int toolId) {
        this.drawInterface = drawInterface;
        // Without an engine the constructor stops here, leaving tool null.
        if (EngineRegistry.getDrawEngine(drawInterface) == null || EngineRegistry.getDrawEngine(drawInterface).getDrawEngine() == null) {
            return;
        }
        // 1: 标尺, 2: XiaoMi 标尺
        switch (toolId) {
            case 1: {

                tool = new RulerView(EngineRegistry.getDrawEngine(drawInterface).getDrawEngine());

            }
            break;
            case 2: {

                tool = new XiaoMiRulerView(EngineRegistry.getDrawEngine(drawInterface).getDrawEngine());
            }
            break;
            default: {

                // Unknown ids leave tool null.
                return;
            }
        }
    }

    public void clear() {
        tool = null;
    }

    public void setEnabled(boolean enabled) {
        if (EngineRegistry.getDrawEngine(drawInterface) == null) {
            return;
        }
        if (enabled) {
            // tool is passed even when it is null.
            EngineRegistry.getDrawEngine(drawInterface).enableSmartDrawTool(tool);
        } else {
            EngineRegistry.getDrawEngine(drawInterface).disableSmartDrawTool();
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (tool == null || event == null) {
            return false;
        }
        // 单指触摸且绘制模型需要时，以ACTION_MOVE传给工具
        if (event.getPointerCount() == 1 && drawInterface instanceof DrawModel && ((DrawModel) drawInterface).shouldForceMove()) {
            // A copy is obtained so the caller's event keeps its original action, and recycle
            // returns the copy once the tool has handled it.
            MotionEvent eventMove = MotionEvent.obtain(event);
            eventMove.setAction(MotionEvent.ACTION_MOVE);
            boolean bReturn = tool.onTouchEvent(eventMove);
            eventMove.recycle();
            return bReturn;
        }

        return tool.onTouchEvent(event);
    }
}
