/*
 * GL helpers of the canvas engine: direct float buffers, textures, and the two draw calls
 * (points of a stroke, and a textured quad). Coordinates are view pixels, which the orthographic
 * projection of GLES30Draw maps; viewWidth and viewHeight, when set above 0, replace the surface
 * size for the viewport.
 */
package com.dordabex.glcanvas.glEngine;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexUtil {
    public static float viewWidth = 0;
    public static float viewHeight = 0;

    public static FloatBuffer createBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    /** Makes a texture, filled from bitmap unless it is null, and leaves it bound. */
    public static int createTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return ids[0];
    }

    public static float getViewWidth() {
        return viewWidth;
    }

    public static float getViewHeight() {
        return viewHeight;
    }

    /** The GL canvas does not scroll, so view and vertex coordinates are the same. */
    public static float getScrollVertexCoordX(float x) {
        return x;
    }

    public static float getScrollVertexCoordY(float y) {
        return y;
    }

    /**
     * Draws count points of four floats each with the current program; alphaBuffer is the point
     * program's per-point alpha and is null on the shader path, where segmentation is already a
     * uniform.
     */
    public static void drawPoint(FloatBuffer positionBuffer, int positionHandle, FloatBuffer alphaBuffer, int alphaHandle,
                                 int count, float[] color, int colorHandle, int textureId, float segmentation) {
        GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 16, positionBuffer);
        if (alphaBuffer != null) {
            GLES20.glVertexAttribPointer(alphaHandle, 1, GLES20.GL_FLOAT, false, 4, alphaBuffer);
        }
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
    }

    /** Draws the textured quad vertexBuffer (four corners of three floats) with program. */
    public static void drawBuffer(int program, int positionHandle, int textureHandle, int textureId,
                                  FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
