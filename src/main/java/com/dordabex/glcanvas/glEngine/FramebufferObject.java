/*
 * Sets up an offscreen render target: a width×height RGBA texture is attached as colour attachment
 * 0 of a new framebuffer and cleared to transparent black, and the default framebuffer is left
 * bound at the end. Callers draw into it by binding getFramebufferId() and read the result through
 * getFboTextureId().
 */
package com.dordabex.glcanvas.glEngine;

import android.opengl.GLES20;
import android.util.Log;

public class FramebufferObject {
    public int framebufferIds[] = new int[1];
    public int textureIds[];
    public int width = 0;
    public int height = 0;


    public FramebufferObject(int width, int height) {
        this.width = width;
        this.height = height;

        // glTexImage2D below allocates storage for whatever texture is bound to GL_TEXTURE_2D, so
        // this relies on createTexture leaving the new texture bound; the null data leaves the
        // contents undefined until the clear further down.
        textureIds = new int[]{VertexUtil.createTexture(null)};
        //创建一个和输出图大小的 纹理
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        //创建Fbo并绑定
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        // Zero means generation failed; the object then keeps its texture but framebufferIds[0]
        // stays 0, the id of the default framebuffer.
        if (framebufferIds[0] == 0) {
            Log.e("FramebufferObject", "generation FBO fail");
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);

        // 附着纹理到Fbo的颜色缓冲上
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);

        // 检测是否绑定成功
        int frameBufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        String log = "frame_buffer_status ";
        // An incomplete status is only logged; construction carries on and no exception reaches
        // the caller.
        if (frameBufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            switch (frameBufferStatus) {
                case GLES20.GL_FRAMEBUFFER_UNSUPPORTED:
                    log += "fbo unsupported";
                    break;
                default:
                    log += "Framebuffer Error";
            }
            Log.d("FramebufferObject", log);
        }

        // Runs while the FBO is still bound, so the new texture starts fully transparent; it also
        // leaves the global clear colour at 0,0,0,0.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);//解除绑定
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFboTextureId() {
        return textureIds[0];
    }

    public int getFramebufferId() {
        return framebufferIds[0];
    }
}
