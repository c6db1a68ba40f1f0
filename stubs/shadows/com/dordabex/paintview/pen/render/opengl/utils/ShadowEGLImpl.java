/*
 * Stand-in for the device's GPU under Robolectric: a shadow of the platform EGL10 implementation
 * (com.google.android.gles_jni.EGLImpl), whose native library the host doesn't have. It answers as
 * a device without a GPU: no display, no matching config, so EglHelper.initialize fails and
 * GLRenderCache keeps its pixels in a Bitmap; release calls do nothing.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {

    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return EGL10.EGL_NO_DISPLAY;
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        return false;
    }

    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        numConfig[0] = 0;
        return false;
    }

    @Implementation
    protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return false;
    }

    @Implementation
    protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    @Implementation
    protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return false;
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return false;
    }
}
