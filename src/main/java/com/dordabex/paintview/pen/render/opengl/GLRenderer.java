/*
 * Owns the GL textures of the stroke renderers: cacheTexture creates one, leaves it bound to
 * GL_TEXTURE_2D and fills it from a bitmap when one is given (GlState sizes an empty one itself).
 * Needs a current GL context.
 */
package com.dordabex.paintview.pen.render.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;

public class GLRenderer {
    public int cacheTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES30.glGenTextures(1, ids, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, ids[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return ids[0];
    }
}
