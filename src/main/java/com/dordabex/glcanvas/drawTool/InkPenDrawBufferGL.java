/*
 * Stroke buffer holding a VertextObject; recycle resets its vertex buffers and drops the reference
 * before the base class recycles.
 */
package com.dordabex.glcanvas.drawTool;

import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.glcanvas.glEngine.VertextObject;

/**
 * Android平台下的笔迹缓存类
 */
public class InkPenDrawBufferGL extends IInkPenDrawBuffer {
    @Override
    public void recycle() {
        VertextObject vertexObject = (VertextObject)getBuffer();
        vertexObject.resetVertexBufferObject();
        setBuffer(null);
        super.recycle();
    }
}
