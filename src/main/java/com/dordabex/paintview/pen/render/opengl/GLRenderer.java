/*
 * Owns the GL textures of the stroke renderers: cacheTexture creates one, leaves it bound to
 * GL_TEXTURE_2D and fills it from a bitmap when one is given (GlState sizes an empty one itself).
 * Needs a current GL context.
 */
package com.dordabex.paintview.pen.render.opengl;

import android.graphics.Bitmap;

import com.dordabex.glcanvas.glEngine.VertexUtil;

public class GLRenderer {
    public int cacheTexture(Bitmap bitmap) {
        return VertexUtil.createTexture(bitmap);
    }
}
