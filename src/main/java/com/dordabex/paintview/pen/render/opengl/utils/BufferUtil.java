/*
 * Allocates direct float buffers in native byte order, as OpenGL vertex data needs, at 4 bytes per
 * float.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {

    public static FloatBuffer createFloatBuffer(int count) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * count);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asFloatBuffer();
    }


}
