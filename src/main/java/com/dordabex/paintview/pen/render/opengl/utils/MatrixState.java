/*
 * Holds process-wide static matrix state for GL drawing: an orthographic projection, a camera
 * view, a model matrix with a fixed-depth push/pop stack, and a light position that follows the
 * camera. modelMatrix starts null, so resetModelMatrix must run before translate, scale,
 * pushMatrix or getMvpMatrix. All of this state is shared with no locking.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MatrixState {

    public static float[] projectionMatrix = new float[16];

    public static float[] viewMatrix = new float[16];

    public static float[] zeroVector = {0.0f,0.0f,0.0f};

    public static float[] modelMatrix;

    /**
     * Holds room for 10 saved matrices; more than 10 pushes without pops run past the end of the
     * array.
     */
    public static float[][] matrixStack = new float[10][16];
    /**
     * -1 means empty; pushMatrix increments before writing, so the first push lands in slot 0.
     */
    public static int stackTop = -1;


    // 投影矩阵
    public static void setOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    // 摄像机位置朝向信息
    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy, float upz) {
        Matrix.setLookAtM(viewMatrix, 0,  cx, cy, cz, tx, ty, tz, upx, upy, upz);
        // Places the light at the camera eye and copies it into a direct native-order buffer for
        // GL.
        lightPosition[0] = cx;
        lightPosition[1] = cy;
        lightPosition[2] = cz;
        lightPositionBytes.clear();
        lightPositionBytes.order(ByteOrder.nativeOrder());
        lightPositionBuffer = lightPositionBytes.asFloatBuffer();
        lightPositionBuffer.put(lightPosition);
        lightPositionBuffer.position(0);
    }

    public static void resetModelMatrix() {
        modelMatrix = new float[16];

        // A rotation of 0 degrees yields the identity matrix.
        Matrix.setRotateM(modelMatrix, 0, 0, 1, 0, 0);

    }

    // 保护现场
    public static void pushMatrix() {
        stackTop++;
        for (int i = 0; i < 16; i++) {
            matrixStack[stackTop][i] = modelMatrix[i];
        }
    }

    // 恢复现场
    public static void popMatrix() {
        // Needs a matching earlier pushMatrix; with stackTop at -1 this index is out of range.
        for (int i = 0; i < 16; i++) {
            modelMatrix[i] = matrixStack[stackTop][i];
        }
        stackTop--;
    }

    public static void translate(float dx, float dy, float dz) {
        Matrix.translateM(modelMatrix, 0, dx, dy, dz);
    }

    public static void scale(float sx, float sy, float sz) {
        Matrix.scaleM(modelMatrix, 0, sx, sy, sz);
    }

    public static float[] getIdentityMatrix() {
        return new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };
    }

    public static float[] lightPosition = new float[3];
    public static ByteBuffer lightPositionBytes = ByteBuffer.allocateDirect(3 * 4);
    public static FloatBuffer lightPositionBuffer;

    public static float[] mvpMatrix = new float[16];
    public static float[] getMvpMatrix() {
        // Computes projection * view * model, so a vertex is transformed by the model matrix
        // first, then the view, then the projection.
        float[] viewModelMatrix = new float[16];
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
        return mvpMatrix;
    }

}
