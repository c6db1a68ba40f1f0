/*
 * Provides canvas drawing as a lazily created singleton: it sets blending, the viewport and a
 * y-down orthographic projection, then draws textured quads and point strokes with programs
 * obtained from GLInitSingleton. Every program and handle field starts at 0 and is filled by the
 * first call that needs it, so onSurfaceChange has to run before drawing, and prepareDrawPoint
 * must precede setShaderCalculateUniform and drawPoint. framebufferId holds the offscreen target
 * that drawBufferTexture binds for a single draw and then releases to 0. The static
 * IS_SHADER_CALCULATE chooses the point path for all instances together.
 */
package com.dordabex.glcanvas.glEngine;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GLES30Draw {
    private final static String TAG = "GLES20Draw";
    public int viewHeight;
    public static GLES30Draw instance = null;
    /**
     * A value of 0 means no offscreen target, and drawBufferTexture draws into whatever
     * framebuffer is currently bound.
     */
    public int framebufferId = 0;//绑定的颜色缓存id
    public float backgroundColor[] = new float[4];//清空画板时用到的背景色
    public int displayProgram;
    public int mvpHandle;
    public int avPositionHandle;
    public int afTextureHandle;
    /**
     * Static and built only once; its four (s,t) pairs match, in order, the four corners from
     * getFloatBuffer.
     */
    public static FloatBuffer texCoordBuffer;
    //合成到显示时的着色器
    public int fboProgram;
    public int fboPositionHandle;
    public int fboTextureHandle;
    public int fboPressureHandle;

    //绘制正常点的
    public int pointProgram;
    public int pointPositionHandle;
    public int pointMvpHandle;
    public int pointColorHandle;
    public int pointAlphaHandle;

    //在着色器里计算点尺寸
    public int shaderProgram;
    public int shaderPositionHandle;
    public int shaderMvpHandle;

    public int shaderTypeHandle;
    public int shaderParam1Handle;
    public int shaderParam2Handle;
    public int shaderParam3Handle;

    public int shaderPenSizeHandle;
    public int shaderColorHandle;
    public int viewHeightHandle;
    public int segmentationHandle;
    public int penSizeHandle;
    /**
     * Holds the last value from setShaderCalculateUniform (1 for pen type 3, else 0) and is passed
     * on by drawPoint.
     */
    public float segmentation = 0.0f;
    public static boolean IS_LINE_MODE = false;
    public static boolean IS_SHADER_CALCULATE = true;

    /**
     * 获取单实例
     */
    public static synchronized GLES30Draw getInstance() {
        if (instance == null) {
            instance = new GLES30Draw();
        }
        return instance;
    }

    /**
     * The size arguments matter only on the call that creates the singleton; afterwards the
     * existing instance is returned as is.
     */
    public static synchronized GLES30Draw getInstance(int width, int height) {
        if (instance == null) {
            instance = new GLES30Draw(width, height);
        }
        return instance;
    }

    public GLES30Draw() {
        //初始化GL引擎
        GLInitSingleton.getInstance();

        if (texCoordBuffer == null) {
            float texCoords[] = {0, 0, 1, 0, 0, 1, 1, 1};
            texCoordBuffer = VertexUtil.createBuffer(texCoords);
        }
        setBackgroundColor(Color.TRANSPARENT);
    }

    public GLES30Draw(int width, int height) {
        this();
        viewHeight = height;
        onSurfaceChange(width, height);
        Log.d(TAG, "create GLES20Draw width:" + width + " height:" + height);
    }

    public void recycle() {
    }

    /**
     * 将int类型的颜色值转换成浮点型数组
     *
     * @param color int类型的颜色值
     * @return 浮点型数组
     */
    public final float[] colorToFloats(int color) {
        float[] result = new float[4];
        // Splits an ARGB int into RGBA floats between 0 and 1; 0xFF00FF00, for example, yields
        // r=0, g=1, b=0, a=1.
        result[0] = ((color & 0x00FF0000) >> 16) / 255f;
        result[1] = ((color & 0x0000FF00) >> 8) / 255f;
        result[2] = (color & 0x000000FF) / 255f;
        // The unsigned shift keeps alpha non-negative for values of 0x80 and above, where a signed
        // shift would carry the sign bit.
        result[3] = ((color & 0xFF000000) >>> 24) / 255f;
        return result;
    }

    /**
     * 设置绘图的缓冲区ID
     *
     * @param glFrameBufferID 缓冲区ID
     */
    public void bindFrameBuffer(int glFrameBufferID) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glFrameBufferID);
        // Binds immediately and remembers the id so drawBufferTexture can bind it again later.
        this.framebufferId = glFrameBufferID;
        Log.d(TAG, "bindFrameBuffer glFrameBufferID" + glFrameBufferID);
    }

    public int getFramebufferID() {
        return framebufferId;
    }

    public void setFramebufferID(int framebufferId) {
        // Records the id without binding; it takes effect on the next drawBufferTexture.
        this.framebufferId = framebufferId;
    }

    /**
     * 设置GL当前绘图窗口
     *
     * @param width  宽度
     * @param height 高度
     */
    public void onSurfaceChange(int width, int height) {
        viewHeight = height;
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);//关闭深度测试
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending: the source adds in
        // full and the destination is kept in proportion to the source's transparency.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);//打开混合

        //启用抗抖动
        GLES20.glEnable(GLES20.GL_DITHER);
        int portWidth = width;
        int portHeight = height;
        // Positive view sizes from VertexUtil replace the arguments for the viewport alone; the
        // projection keeps the passed width and height.
        if (VertexUtil.getViewWidth() > 0) {
            portWidth = (int) VertexUtil.getViewWidth();
        }

        if (VertexUtil.getViewHeight() > 0) {
            portHeight = (int) VertexUtil.getViewHeight();
        }

        GLES20.glViewport(0, 0, portWidth, portHeight);
        Log.d(TAG, "glViewport w:" + width + " h=" + height + " portWidth=" + portWidth + " portHeight=" + portHeight);
        MatrixState.setInitStack();
        // Depth runs from minus to plus half the shorter side; a 720×1280 surface gives -360 to
        // 360.
        float zOffset = Math.min(width, height) * 0.5f;
        // Bottom is height and top is 0, so the origin is the top-left corner and y increases
        // downward, as in view coordinates.
        MatrixState.setProjectOrtho(0, width, height, 0, -zOffset, zOffset);
        MatrixState.setCamera(0, 0, 0, 0, 0, -1, 0, 1, 0);
        MatrixState.setLightLocation(0, 0, 1);
    }

    /**
     * 绑定激活的纹理
     *
     * @param textureid 激活的纹理id
     */
    public void lineBindActiveTexture(int textureid) {
        // Locations are looked up on the first call and cached in the fields for later calls.
        if (fboProgram == 0) {
            GLInitSingleton glInit = GLInitSingleton.getInstance();
            fboProgram = glInit.getFboProgram();
            fboPositionHandle = glInit.getFboPosition();
            fboTextureHandle = glInit.getFboTexture();
            fboPressureHandle = glInit.getFboPressure();
            glInit.getFboColor();
            glInit.getFboMatrix();
        }
        //激活纹理单元0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        //绑定纹理id到2D纹理目标
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureid);

        //使用着色器程序
        GLES20.glUseProgram(fboProgram);

        //使能顶点属性数组
        GLES20.glEnableVertexAttribArray(fboPositionHandle);
        // Enabling the arrays is all this does; attribute pointers and the draw call are left to
        // the caller, with this program current.
        GLES20.glEnableVertexAttribArray(fboTextureHandle);
        GLES20.glEnableVertexAttribArray(fboPressureHandle);
    }


    /**
     * 画buffer里的顶点
     *
     * @param buffer  顶点buffer
     */
    public void drawPoint(FloatBuffer buffer, FloatBuffer sbuffer, int size, int n, float[] color) {
        // On the shader path the alpha buffer and its handle are passed as null and 0; the handles
        // used by either path come from prepareDrawPoint and are 0 before it runs.
        if (IS_SHADER_CALCULATE) {
            VertexUtil.drawPoint(buffer, shaderPositionHandle, null, 0, n, color, shaderColorHandle, size, segmentation);
        } else {
            VertexUtil.drawPoint(buffer, pointPositionHandle, sbuffer, pointAlphaHandle, n, color, pointColorHandle, size, segmentation);
        }
    }

    public void drawBufferTexture(int texid, FloatBuffer vexBuffer) {
        if (displayProgram == 0) {
            GLInitSingleton glInit = GLInitSingleton.getInstance();
            displayProgram = glInit.getDisplayProgram();
            avPositionHandle = glInit.getAvPosition();
            afTextureHandle = glInit.getAfTexture();
            glInit.getvColor();
            mvpHandle = glInit.getMVP();
        }
        // The target is bound just for this draw and reset to 0 afterwards, so an earlier binding
        // the caller had is lost.
        if (framebufferId != 0) {
            //激活当前绘图缓冲区
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // The final matrix is fetched from MatrixState on every draw, so matrix changes since the
        // previous draw are picked up.
        GLES20.glUseProgram(displayProgram);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, MatrixState.getFinalMatrix(), 0);

        VertexUtil.drawBuffer(displayProgram, avPositionHandle, afTextureHandle, texid, vexBuffer, texCoordBuffer);

        if (framebufferId != 0) {
            //取消当前的绘图缓冲区
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * 获取浮点buffer,用于绘制比颜色
     *
     * @param x      原点坐标x
     * @param y      原点坐标y
     * @param width  宽度
     * @param height 长度
     */

    public FloatBuffer getFloatBuffer(float x, float y, float width, float height) {
        // Edges are converted through VertexUtil's scroll mapping, and the corners are emitted as
        // (x, y+h), (x+w, y+h), (x, y), (x+w, y), each with z 0.
        float nDestY = VertexUtil.getScrollVertexCoordY(y + height);
        float nDestY2 = VertexUtil.getScrollVertexCoordY(y);
        float nDestX = VertexUtil.getScrollVertexCoordX(x);
        float nDestX2 = VertexUtil.getScrollVertexCoordX(x + width);

        return VertexUtil.createBuffer(new float[]{
                nDestX, nDestY, 0,
                nDestX2, nDestY, 0,
                nDestX, nDestY2, 0,
                nDestX2, nDestY2, 0
        });
    }

    public int checkError() {
        return GLES20.glGetError();
    }

    //==============画笔命令流程=================================

    public void setShaderCalculateUniform(int penType, float penSize, float minPenSize, float finalPenSizeDiff, float minPressure) {
        // Uniform writes land in whichever program is current, so prepareDrawPoint must already
        // have activated shaderProgram.
        GLES20.glUniform1i(shaderTypeHandle, penType);
        GLES20.glUniform1f(shaderParam1Handle, minPenSize);
        GLES20.glUniform1f(shaderParam2Handle, finalPenSizeDiff);
        GLES20.glUniform1f(shaderParam3Handle, minPressure);
        // Any pen type other than 3 leaves this at 0 and does not touch penSizeHandle, which keeps
        // its previous value.
        float segmentation = 0;
        // 笔类型3时启用分段并传入笔尺寸
        if (penType == 3) {
            segmentation = 1.0f;
            GLES20.glUniform1f(penSizeHandle, penSize);
        }

        Log.d(TAG, "setShaderCalculateUniform penSize = " + penSize + " segmentation = " + segmentation);
        // Kept in the field so drawPoint hands VertexUtil the same value the shader receives.
        this.segmentation = segmentation;
        GLES20.glUniform1f(segmentationHandle, segmentation);
    }

    public void prepareDrawPoint(float penSize) {
        //绘制点时的通用变量初始化
        if (IS_SHADER_CALCULATE) {
            // Handles for each path are fetched once, when that path's program id is still 0;
            // switching IS_SHADER_CALCULATE loads the other set on its first use.
            if (shaderProgram == 0) {
                GLInitSingleton glInit = GLInitSingleton.getInstance();
                shaderProgram = glInit.getPointCalculateProgram();
                shaderPositionHandle = glInit.calcPosition;
                shaderMvpHandle = glInit.calcMVPMatrix;
                shaderTypeHandle = glInit.calcPenType;
                shaderParam1Handle = glInit.calcMinPenSize;
                shaderParam2Handle = glInit.calcPenMinSize;
                shaderParam3Handle = glInit.calcFinalPenSizeDiff;

                shaderPenSizeHandle = glInit.calcCalcDrawRatioUnused;
                shaderColorHandle = glInit.calcColor;
                viewHeightHandle = glInit.calcViewHeight;
                segmentationHandle = glInit.calcSegmentation;
                penSizeHandle = glInit.calcPenSize;
            }

        } else {
            if (pointProgram == 0) {
                GLInitSingleton glInit = GLInitSingleton.getInstance();
                pointProgram = glInit.getPointProgram();
                pointMvpHandle = glInit.getPointMVPMatrixHandle();
                glInit.getPointMMatrix();
                pointPositionHandle = glInit.getPointPositionHandle();
                pointColorHandle = glInit.getPointColor();
                pointAlphaHandle = glInit.getPointAlpha();
            }
        }


        if (IS_SHADER_CALCULATE) {
            GLES20.glUseProgram(shaderProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glEnableVertexAttribArray(shaderPositionHandle);
            GLES20.glUniformMatrix4fv(shaderMvpHandle, 1, false, MatrixState.getFinalMatrix(), 0);
            // Only the shader path receives viewHeight and penSize as uniforms; the point path
            // takes size through drawPoint.
            GLES20.glUniform1f(viewHeightHandle, viewHeight);
            GLES20.glUniform1f(shaderPenSizeHandle, penSize);
        } else {
            GLES20.glUseProgram(pointProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glEnableVertexAttribArray(pointPositionHandle);
            GLES20.glEnableVertexAttribArray(pointAlphaHandle);
            GLES20.glUniformMatrix4fv(pointMvpHandle, 1, false, MatrixState.getFinalMatrix(), 0);
        }

    }

    public void setBackgroundColor(int color) {
        // Used later by clearBuffer; the constructor sets it to transparent.
        this.backgroundColor = colorToFloats(color);
    }

    public void translate(float x, float y) {
        // Logs only and leaves the matrices alone, as does scale; rotate is the only transform
        // that reaches MatrixState.
        Log.d(TAG, "translate dx=" + x + ",dy=" + y);
    }

    public void scale(float x, float y) {
        Log.d(TAG, "scale sx=" + x + "，sy=" + y);
    }

    public void rotate(float angle, float centerX, float centerY) {
        // Rotates about the z axis around (centerX, centerY) through MatrixState.
        MatrixState.rotate(angle, centerX, centerY, 1);
        Log.d(TAG, "rotate degrees=" + angle + ",px=" + centerX + ",py=" + centerY);
    }

    public void clearBuffer() {
        // The clear applies to the framebuffer bound at this moment, whatever framebufferId holds.
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Log.d("clear_color", backgroundColor[0] + "" + backgroundColor[1] + "" + backgroundColor[2] + "" + backgroundColor[3]);
    }

    public void drawColor(int color) {
        // Clears with the given colour once, without changing backgroundColor.
        float[] colors = colorToFloats(color);
        GLES20.glClearColor(colors[0], colors[1], colors[2], colors[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    //绘制裁剪
    public void enableDrawCilp(RectF rect) {
        //裁剪区域
        Rect rect1 = new Rect((int) rect.left, (int) (viewHeight - rect.bottom), (int) rect.right, (int) (viewHeight - rect.top));


        // The rect above maps top-left view coordinates to GL's bottom-left origin: viewHeight 800
        // with left 0, top 200, right 100, bottom 500 gives rect1 (0, 300, 100, 600), a 100×300
        // scissor at y 300, where rect1.top is the lower GL edge.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        //设置裁剪区域
        GLES20.glScissor(rect1.left, rect1.top, rect1.width(), rect1.height());
        //清除裁剪区域中的颜色缓存
        GLES20.glClearColor(0, 0, 0, 0);
        // Clears only the scissor box to transparent; scissoring stays on and clips later drawing
        // until disableDrawCilp.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void disableDrawCilp() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void drawCilp(RectF rect) {
        // Clears rect to transparent once and leaves scissoring disabled afterwards.
        enableDrawCilp(rect);
        disableDrawCilp();
    }
}
