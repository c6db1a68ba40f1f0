/*
 * Keeps the pan and zoom that the pen shaders share in static fields and creates three layer
 * textures that also serve as render targets. The static helpers compile shaders, set the viewport
 * and projection, and move or reset the offsets. The constructor resets those statics, so creating
 * an instance resets pan and zoom for every drawer.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.GLRenderer;
import com.dordabex.paintview.pen.render.opengl.utils.Codes;
import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

public class GlState {

    /**
     * PenPointShader and PenTextureShader read these on every draw; setScale replaces the scale,
     * translate adds to the offsets.
     */
    public static float scaleX = 1.0f,scaleY = 1.0f;
    public static float offsetX = 0.0f,offsetY = 0.0f;

    /**
     * 图层帧缓冲，目标图层，记录线让上一层线评审不被覆盖，记录线画上
     */
    //图层绘制
    public int[] texture1,texture2,texture3;

    public GLRenderer renderer;


    public GlState(GLRenderer renderer_p){
        offsetX = 0;
        offsetY = 0;
        scaleX = 1f;
        scaleY = 1f;
        renderer = renderer_p;
    }

    public void initialize(){
        createFramebuffers();
    }

    /**
     * 创建多块缓冲区
     */
    public void createFramebuffers() {

        // For each layer: get a texture id from the renderer, allocate Codes.firstCode by
        // Codes.secondCode RGBA storage on the texture bound to GL_TEXTURE_2D, then attach that
        // texture as color attachment 0 of the framebuffer with the same id number. That id can
        // then be passed as the frame argument of the draw methods.
        texture1 = new int[1];
        texture1[0] = renderer.cacheTexture((Bitmap) null);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA,
                Codes.firstCode, Codes.secondCode, 0, GLES30.GL_RGBA,
                GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,texture1[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, texture1[0], 0);
        // glClearColor only sets the clear value; nothing is cleared here, and the draw methods
        // clear only when their clear flag is set.
        GLES30.glClearColor(0, 0, 0, 0);

        texture2 = new int[1];
        texture2[0] = renderer.cacheTexture((Bitmap) null);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA,
                Codes.firstCode, Codes.secondCode, 0, GLES30.GL_RGBA,
                GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,texture2[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, texture2[0], 0);
        GLES30.glClearColor(0, 0, 0, 0);

        texture3 = new int[1];
        texture3[0] = renderer.cacheTexture((Bitmap) null);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA,
                Codes.firstCode, Codes.secondCode, 0, GLES30.GL_RGBA,
                GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,texture3[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, texture3[0], 0);
        GLES30.glClearColor(0, 0, 0, 0);
    }

    /**
     * 加载指定shader脚本程序
     */
    public static int compileShader(int type, String shaderCode) {

        // Returns 0 when the shader cannot be created or does not compile. On a compile failure
        // the messages go through GlErrorLogger with code 1, so they appear only while its logging
        // is enabled, and the shader is deleted. Callers treat 0 as failure.
        int shader = GLES30.glCreateShader(type);

        if (shader != 0) {
            GLES30.glShaderSource(shader, shaderCode);
            GLES30.glCompileShader(shader);

            int[] ret = new int[1];
            GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, ret, 0);

            if (ret[0] == 0) {
                GlErrorLogger.checkError(1, "Could not compile shader:" + type);
                GlErrorLogger.checkError(1, "GLES30 Error:" + GLES30.glGetShaderInfoLog(shader));
                GLES30.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }


    public static void resetState() {
        scaleX = 1f;
        scaleY = 1f;
        offsetX = 0f;
        offsetY = 0f;
    }

    /**
     * Offsets accumulate across calls: translate(5, 0) twice leaves offsetX at 10.
     */
    public static void translate(float offsetX_p, float offsetY_p) {
        offsetX += offsetX_p;
        offsetY += offsetY_p;

        MatrixState.setCamera(offsetX_p, offsetY_p, 0.0f,
                        offsetX_p, offsetY_p, -1.0f, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Resets the model matrix and sets an orthographic projection over 0..width and 0..height with
     * depth 0 to 1000, with the camera at the origin looking down -z, so vertex x,y are in
     * viewport pixels.
     */
    public static void setViewport(int width, int height) {
        GLES30.glViewport(0, 0, width,height);
        MatrixState.resetModelMatrix();
        MatrixState.setOrtho(0.0f, width, height, 0.0f, 0.0f, 1000.0f);
        MatrixState.setCamera(0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
    }

    public static void resetOffset() {
        offsetX = 0f;
        offsetY = 0f;
        MatrixState.setCamera(0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
    }

    public static void setScale(float scaleX_p, float scaleY_p) {
        scaleX = scaleX_p;
        scaleY = scaleY_p;
    }

}
