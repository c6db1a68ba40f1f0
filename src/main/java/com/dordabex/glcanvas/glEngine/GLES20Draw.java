/*
 * Wraps GLES 2.0 drawing for a canvas as a lazily created singleton that sets up blending, the
 * viewport and a y-down orthographic projection, then draws textured quads and point strokes with
 * programs fetched from GLInitSingleton. Program and handle fields start at 0 and are filled on
 * the first call that needs them, so onSurfaceChange must run before drawing, and prepareDrawPoint
 * must come before setShaderCalculateUniform and drawPoint. The offscreen target is kept in
 * framebufferId, which drawBufferTexture binds for one draw and then releases to 0.
 * IS_SHADER_CALCULATE is static, so it picks the point path for every instance at once.
 */
package com.dordabex.glcanvas.glEngine;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GLES20Draw {
    private final static String TAG = "GLES20Draw";
    public int viewHeight;
    public static GLES20Draw instance = null;
    /**
     * Zero means no offscreen target; drawBufferTexture then draws into whatever framebuffer is
     * already bound.
     */
    public int framebufferId = 0;//绑定的颜色缓存id
    public float backgroundColor[] = new float[4];//清空画板时用到的背景色
    public int displayProgram;
    public int mvpHandle;
    public int avPositionHandle;
    public int afTextureHandle;
    /**
     * Shared by all instances and built once; its four (s,t) pairs line up, in order, with the
     * four corners produced by getFloatBuffer.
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
     * Last value set by setShaderCalculateUniform, 1 for pen type 3 and 0 otherwise, handed on to
     * VertexUtil.drawPoint.
     */
    public float segmentation = 0.0f;
    public static boolean IS_LINE_MODE = false;
    public static boolean IS_SHADER_CALCULATE = true;

    /**
     * 获取单实例
     */
    public static synchronized GLES20Draw getInstance() {
        if (instance == null) {
            instance = new GLES20Draw();
        }
        return instance;
    }

    /**
     * Width and height are used only when the singleton is first created; later calls return the
     * existing instance unchanged.
     */
    public static synchronized GLES20Draw getInstance(int width, int height) {
        if (instance == null) {
            instance = new GLES20Draw(width, height);
        }
        return instance;
    }

    public GLES20Draw() {
        //初始化GL引擎
        GLInitSingleton.getInstance();

        if (texCoordBuffer == null) {
            float texCoords[] = {0, 0, 1, 0, 0, 1, 1, 1};
            texCoordBuffer = VertexUtil.createBuffer(texCoords);
        }
        setBackgroundColor(Color.TRANSPARENT);
    }

    public GLES20Draw(int width, int height) {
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
        // Unpacks an ARGB int into RGBA floats in 0..1; for 0x80FF0000 this gives r=1, g=0, b=0
        // and a=128/255≈0.502.
        result[0] = ((color & 0x00FF0000) >> 16) / 255f;
        result[1] = ((color & 0x0000FF00) >> 8) / 255f;
        result[2] = (color & 0x000000FF) / 255f;
        // The unsigned shift keeps alpha positive when its top bit is set; a signed shift of
        // 0x80000000 would give -128.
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
        // Recorded so drawBufferTexture can rebind it later; unlike setFramebufferID, this also
        // binds at once.
        this.framebufferId = glFrameBufferID;
        Log.d(TAG, "bindFrameBuffer glFrameBufferID" + glFrameBufferID);
    }

    public int getFramebufferID() {
        return framebufferId;
    }

    public void setFramebufferID(int framebufferId) {
        // Only records the id; nothing is bound until the next drawBufferTexture.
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
        // Source colour is added unscaled and the destination is scaled by one minus source alpha,
        // so this blend expects premultiplied-alpha input.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);//打开混合

        //启用抗抖动
        GLES20.glEnable(GLES20.GL_DITHER);
        int portWidth = width;
        int portHeight = height;
        // Positive sizes from VertexUtil override the passed size for the viewport only; the
        // projection below still uses width and height.
        if (VertexUtil.getViewWidth() > 0) {
            portWidth = (int) VertexUtil.getViewWidth();
        }

        if (VertexUtil.getViewHeight() > 0) {
            portHeight = (int) VertexUtil.getViewHeight();
        }

        GLES20.glViewport(0, 0, portWidth, portHeight);
        Log.d(TAG, "glViewport w:" + width + " h=" + height + " portWidth=" + portWidth + " portHeight=" + portHeight);
        MatrixState.setInitStack();
        // Depth range is half the shorter side each way; for 1080×1920 that is -540 to 540.
        float zOffset = Math.min(width, height) * 0.5f;
        // Top is 0 and bottom is height, so y grows downward and (0,0) is the top-left corner,
        // matching view coordinates.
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
        // The first call fetches the program and its attribute locations; later calls reuse the
        // cached values.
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
        // Only enables the arrays; the caller must still set attribute pointers and issue the draw
        // while this program is current.
        GLES20.glEnableVertexAttribArray(fboTextureHandle);
        GLES20.glEnableVertexAttribArray(fboPressureHandle);
    }


    /**
     * 画buffer里的顶点
     *
     * @param buffer  顶点buffer
     */
    public void drawPoint(FloatBuffer buffer, FloatBuffer sbuffer, int size, int n, float[] color) {
        // The shader path sends no per-point alpha buffer, passing null and 0; both paths use
        // handles cached by prepareDrawPoint, which are 0 until it has run.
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
        // A set target is bound for this draw only and released to 0 afterwards, so any binding
        // the caller had before is not restored.
        if (framebufferId != 0) {
            //激活当前绘图缓冲区
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // The MVP is read from MatrixState at draw time, so matrix changes made since the last
        // draw take effect here.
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
        // Corners go through VertexUtil's scroll conversion; the y+height edge comes first, giving
        // the order (x, y+h), (x+w, y+h), (x, y), (x+w, y), each with z 0.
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
        // glUniform writes into the current program, so this must follow prepareDrawPoint having
        // made shaderProgram current.
        GLES20.glUniform1i(shaderTypeHandle, penType);
        GLES20.glUniform1f(shaderParam1Handle, minPenSize);
        GLES20.glUniform1f(shaderParam2Handle, finalPenSizeDiff);
        GLES20.glUniform1f(shaderParam3Handle, minPressure);
        // For pen types other than 3, segmentation stays 0 and penSizeHandle keeps whatever value
        // was last written to it.
        float segmentation = 0;
        // 笔类型3时启用分段并传入笔尺寸
        if (penType == 3) {
            segmentation = 1.0f;
            GLES20.glUniform1f(penSizeHandle, penSize);
        }

        Log.d(TAG, "setShaderCalculateUniform penSize = " + penSize + " segmentation = " + segmentation);
        // Stored so the next drawPoint passes VertexUtil the same value the shader uniform holds.
        this.segmentation = segmentation;
        GLES20.glUniform1f(segmentationHandle, segmentation);
    }

    public void prepareDrawPoint(float penSize) {
        //绘制点时的通用变量初始化
        if (IS_SHADER_CALCULATE) {
            // Each path caches its handles once, keyed on its own program id being 0; flipping
            // IS_SHADER_CALCULATE later fetches the other set on its first use.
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
            // viewHeight and penSize are uploaded only on the shader path; the point path gets its
            // size through drawPoint's arguments.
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
        // Read by clearBuffer; the constructor starts it as transparent.
        this.backgroundColor = colorToFloats(color);
    }

    public void translate(float x, float y) {
        // Only logs; unlike rotate, this leaves MatrixState untouched, as does scale.
        Log.d(TAG, "translate dx=" + x + ",dy=" + y);
    }

    public void scale(float x, float y) {
        Log.d(TAG, "scale sx=" + x + "，sy=" + y);
    }

    public void rotate(float angle, float centerX, float centerY) {
        // Rotation about the z axis around (centerX, centerY), applied through MatrixState.
        MatrixState.rotate(angle, centerX, centerY, 1);
        Log.d(TAG, "rotate degrees=" + angle + ",px=" + centerX + ",py=" + centerY);
    }

    public void clearBuffer() {
        // Clears whatever framebuffer is currently bound, which need not be framebufferId.
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Log.d("clear_color", backgroundColor[0] + "" + backgroundColor[1] + "" + backgroundColor[2] + "" + backgroundColor[3]);
    }

    public void drawColor(int color) {
        // The given colour is used for this clear only; backgroundColor is unchanged.
        float[] colors = colorToFloats(color);
        GLES20.glClearColor(colors[0], colors[1], colors[2], colors[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    //绘制裁剪
    public void enableDrawCilp(RectF rect) {
        //裁剪区域
        Rect rect1 = new Rect((int) rect.left, (int) (viewHeight - rect.bottom), (int) rect.right, (int) (viewHeight - rect.top));


        // The rect above flips y to GL's bottom-left origin: with viewHeight 1000 and left 50, top
        // 100, right 250, bottom 300, rect1 is (50, 700, 250, 900), so the scissor sits at x 50, y
        // 700, size 200×200, and rect1.top holds the lower GL edge.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        //设置裁剪区域
        GLES20.glScissor(rect1.left, rect1.top, rect1.width(), rect1.height());
        //清除裁剪区域中的颜色缓存
        GLES20.glClearColor(0, 0, 0, 0);
        // Clears only inside the scissor box, to transparent; the test stays enabled and clips
        // later draws until disableDrawCilp.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void disableDrawCilp() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void drawCilp(RectF rect) {
        // The net effect is a one-off transparent clear of rect, with no clipping left enabled.
        enableDrawCilp(rect);
        disableDrawCilp();
    }
}
