/*
 * Matrix state of the GL canvas engine (GLES30Draw / GLES20Draw) under the names they call. It
 * hands on to the engine's shared paintview.pen.render.opengl.utils.MatrixState: setInitStack,
 * setProjectOrtho and getFinalMatrix are its resetModelMatrix, setOrtho and getMvpMatrix, and
 * rotate turns its model matrix about the z axis around a point.
 */
package com.dordabex.glcanvas.glEngine;

import android.opengl.Matrix;

public class MatrixState {

    public static void setInitStack() {
        com.dordabex.paintview.pen.render.opengl.utils.MatrixState.resetModelMatrix();
    }

    public static void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        com.dordabex.paintview.pen.render.opengl.utils.MatrixState.setOrtho(left, right, bottom, top, near, far);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy, float upz) {
        com.dordabex.paintview.pen.render.opengl.utils.MatrixState.setCamera(cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    /** Moves the light away from the camera eye, where setCamera puts it. */
    public static void setLightLocation(float x, float y, float z) {
        float[] light = com.dordabex.paintview.pen.render.opengl.utils.MatrixState.lightPosition;
        light[0] = x;
        light[1] = y;
        light[2] = z;
        if (com.dordabex.paintview.pen.render.opengl.utils.MatrixState.lightPositionBuffer != null) {
            com.dordabex.paintview.pen.render.opengl.utils.MatrixState.lightPositionBuffer.put(light).position(0);
        }
    }

    public static float[] getFinalMatrix() {
        return com.dordabex.paintview.pen.render.opengl.utils.MatrixState.getMvpMatrix();
    }

    /** Rotates the model matrix by angle degrees about the axis (0, 0, z) through (centerX, centerY). */
    public static void rotate(float angle, float centerX, float centerY, float z) {
        float[] model = com.dordabex.paintview.pen.render.opengl.utils.MatrixState.modelMatrix;
        Matrix.translateM(model, 0, centerX, centerY, 0);
        Matrix.rotateM(model, 0, angle, 0, 0, z);
        Matrix.translateM(model, 0, -centerX, -centerY, 0);
    }
}
