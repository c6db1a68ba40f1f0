/*
 * Creates an EGL display, config, surface and OpenGL ES 2 context through the EGL10 API and makes
 * them current on the calling thread. Set the public size, surfaceType, holder and shareContext
 * fields before calling initialize. initialize fills egl, eglDisplay, eglConfig, eglSurface,
 * eglContext and gl, which makeCurrent and release then use, so initialize must come first.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EglHelper {

    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLConfig eglConfig;
    public EGLSurface eglSurface;
    public EGLContext eglContext;
    public GL10 gl;

    /**
     * Defaults to a pbuffer. EGL_PIXMAP_BIT selects a pixmap surface and 3 selects a window
     * surface, both built on holder. Any other value falls back to a pbuffer.
     */
    public int surfaceType = EGL10.EGL_PBUFFER_BIT;
    public int redSize = 8;
    public int greenSize = 8;
    public int blueSize = 8;
    public int alphaSize = 8;
    public int depthSize = 16;
    public int renderableType = 4;
    public EGLContext shareContext = EGL10.EGL_NO_CONTEXT;
    /**
     * Native window or pixmap object handed to EGL; it is only read when surfaceType selects a
     * pixmap or window surface.
     */
    public Object holder;

    public EglHelper(){}

    public GlError initialize(int width, int height) {
        int[] configAttribs = {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_RENDERABLE_TYPE, renderableType,
                EGL10.EGL_SURFACE_TYPE, (surfaceType == EGL10.EGL_PIXMAP_BIT || surfaceType == 3)
                        ? EGL10.EGL_WINDOW_BIT : EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        // 选择配置参数
        int[] num_config = new int[1];
        // This first call passes no array and only fills num_config with the number of matching
        // configs, so the array below can be sized exactly.
        egl.eglChooseConfig(eglDisplay, configAttribs, null, 0, num_config);
        if(num_config[0] == 0) {
            return GlError.ConfigErr;
        }
        EGLConfig[] configs = new EGLConfig[num_config[0]];
        egl.eglChooseConfig(eglDisplay, configAttribs, configs, num_config[0], num_config);
        eglConfig = configs[0];

        // 创建渲染surface
        switch (surfaceType) {
            case EGL10.EGL_PIXMAP_BIT:
                eglSurface = egl.eglCreatePixmapSurface(eglDisplay, eglConfig, holder, surfaceAttribs);
                break;
            case 3:
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, surfaceAttribs);
                break;
            default:
                eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs);
                break;
        }
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            return GlError.ConfigErr;
        }

        // 创建渲染上下文
        int[] contextAttrib = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        // A shareContext other than EGL_NO_CONTEXT lets this context share textures and buffers
        // with that context.
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, shareContext, contextAttrib);

        // Binds the new surface and context to this thread and sets gl.
        makeCurrent();
        return GlError.OK;
    }

    public void makeCurrent() {
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL10) eglContext.getGL();
    }


    public void release() {
        if(egl == null) {
            return;
        }
        // Unbinds the context before destroying the surface and context, then terminates the
        // display; it does nothing if initialize never ran.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }



}
