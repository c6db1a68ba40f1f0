/*
 * Combines two layer textures into a target framebuffer in one pass. initProgram builds the blend
 * shaders from ShaderSources and caches their locations, setRect builds the quad and texture
 * coordinate buffers, and setTextureIds chooses the two inputs. draw clears the target, binds the
 * inputs to texture units 0 and 1 and draws the quad. The fragment shader decides how the two
 * layers mix, because the GL blend state set here makes its output replace the target.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.graphics.RectF;
import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;
import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 图层合并
 */
public class TextureBlender {

    /**
     * 缓存的贴图id
     */
    public int textureId1 = 0,textureId2 = 0;

    //位置的buffer
    public FloatBuffer positionBuffer;
    //纹理的buffer
    public FloatBuffer texCoordBuffer;

    public int program;
    public int positionAttrib; // 顶点坐标
    public int coordAttrib; // 纹理坐标
    public int texture1Uniform; // 纹理位置
    public int texture2Uniform; // 纹理位置
    public int matrixUniform;

    static public boolean enabled = true;

    public final void initProgram(){
        int vertexShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER,
                ShaderSources.blendVertexShader);
        int fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER,
                ShaderSources.blendFragmentShader);

        // On a compile failure program keeps its previous value and no locations are looked up.
        if (vertexShader == 0 || fragmentShader == 0) {
            return;
        }

        // 创建空的OpenGL ES 程序
        program = GLES30.glCreateProgram();

        // 添加顶点着色器到程序中
        GLES30.glAttachShader(program, vertexShader);

        // 添加片段着色器到程序中
        GLES30.glAttachShader(program, fragmentShader);

        // 创建OpenGL ES 程序可执行文件
        GLES30.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);

        positionAttrib = GLES30.glGetAttribLocation(program, "vPosition");
        coordAttrib = GLES30.glGetAttribLocation(program, "vCoord");

        matrixUniform = GLES30.glGetUniformLocation(program, "vMatrix");
        texture1Uniform = GLES30.glGetUniformLocation(program, "vTexture1");
        texture2Uniform = GLES30.glGetUniformLocation(program, "vTexture2");
    }

    /**
     * setRect must have run first so both buffers exist. The target is always cleared, so its
     * earlier contents never carry into the result.
     */
    public void draw(int frame){
        GLES30.glUseProgram(program);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,frame);
        GLES30.glClearColor(0,0,0, 0);
        GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);

        MatrixState.pushMatrix();

        GLES30.glUniformMatrix4fv(this.matrixUniform, 1,false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // GL_ONE, GL_ZERO writes the shader output unchanged, including its alpha, over the
        // cleared target.
        GLES30.glBlendFunc(GLES30.GL_ONE,GLES30.GL_ZERO);

        //layer1
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // 绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,textureId1);
        // 纹理采样器索引
        GLES30.glUniform1i(texture1Uniform, 0);

        //layer2
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        // 绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,textureId2);
        // 纹理采样器索引
        GLES30.glUniform1i(texture2Uniform, 1);

        // 启用属性的数组
        GLES30.glEnableVertexAttribArray(positionAttrib);
        // 准备坐标数据
        GLES30.glVertexAttribPointer(positionAttrib, 3, GLES30.GL_FLOAT, false, 0, positionBuffer);

        // 启用纹理属性的数组
        GLES30.glEnableVertexAttribArray(coordAttrib);
        // 准备坐标数据
        GLES30.glVertexAttribPointer(coordAttrib, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);

        //绘制
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        // 禁用顶点数组
        GLES30.glDisableVertexAttribArray(positionAttrib);
        // 禁用纹理数组
        GLES30.glDisableVertexAttribArray(coordAttrib);

        GLES30.glDisable(GLES30.GL_BLEND);

        MatrixState.popMatrix();
    }

    //贴图1，贴图2
    public final void setTextureIds(int _textureId1, int _textureId2){
        // textureId1 is sampled through unit 0 (vTexture1) and textureId2 through unit 1
        // (vTexture2); both take effect at the next draw.
        textureId1 = _textureId1;
        textureId2 = _textureId2;
    }

    public void setRect(RectF rect) {
        // Positions carry z = 0 as a third component, which is why draw reads 3 floats per vertex
        // here; the corner order and texture mapping match TextureDrawer.updateRect.
        float[] vVertices = {
                rect.left, rect.top, 0,
                rect.left, rect.bottom, 0,
                rect.right, rect.top, 0,
                rect.right, rect.bottom, 0
        };

        // 顶点坐标数据的初始化================begin============================
        ByteBuffer vbb = ByteBuffer.allocateDirect(vVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder()); // 设置字节顺序为本地操作系统顺序
        positionBuffer = vbb.asFloatBuffer(); // 转换为浮点数缓冲区
        positionBuffer.put(vVertices); // 向缓冲区中放入顶点坐标数据
        positionBuffer.position(0); // 设置缓冲区起始位置// 特别提示：由于不同平台字节顺序不同，数据单元不是字节的一定要经过ByteOrder// 所筛选的本地操作系统顺序
        // 顶点坐标数据的初始化================end============================

        float[] textureVertices = {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };

        // Texture coordinates are rebuilt on every setRect even though they never change, so both
        // buffers always come from the same call.
        ByteBuffer vbb1 = ByteBuffer.allocateDirect(textureVertices.length * 4);
        vbb1.order(ByteOrder.nativeOrder());
        texCoordBuffer = vbb1.asFloatBuffer();
        texCoordBuffer.put(textureVertices);
        texCoordBuffer.position(0);
    }

}
