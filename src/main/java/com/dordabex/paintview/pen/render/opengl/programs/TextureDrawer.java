/*
 * Copies one texture onto a framebuffer as a quad, either overwriting the target or alpha-blending
 * over it at an adjustable opacity. init compiles and links the texture shaders, caches their
 * attribute and uniform locations, and builds a default quad through updateRect. setTextureId and
 * setAlpha choose what the next draw samples and how strongly. draw binds the target framebuffer,
 * uploads the current MatrixState MVP, sets the blend mode and draws a four-vertex triangle strip,
 * turning blending off again before it returns. init must run once with a current GL context
 * before the first draw.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.graphics.RectF;
import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.Codes;
import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;
import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * 纹理绘制到图层
 *
 */
public class TextureDrawer {

    /**
     * Quad corners as x,y pairs and the matching texture coordinates; updateRect rebuilds both and
     * draw reads them, so the quad changes only when updateRect is called again.
     */
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    public static final float[] identityMatrix = MatrixState.getIdentityMatrix();
    /**
     * Opacity sent to the uAlpha uniform on every draw; setAlpha only stores it, so a change shows
     * at the next draw.
     */
    public float alpha = 1.0f;
    public int textureId;
    //顶点着色器
    public int vertexShader;
    //片元着色器
    public int fragmentShader; // 片段着色器

    //程序
    public int program;
    public int positionAttrib; // 顶点坐标
    public int coordAttrib; // 纹理坐标
    public int alphaUniform;
    public int textureUniform; // 纹理位置
    public int matrixUniform;

    public final void init() {
        // 创建shader
        vertexShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER,
                ShaderSources.textureVertexShader);
        fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER,
                ShaderSources.textureFragmentShader);

        // If either shader failed to compile, program and every location stay at their previous
        // values (0 on a fresh instance) and nothing is linked.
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

        alphaUniform = GLES30.glGetUniformLocation(program, "uAlpha");
        matrixUniform = GLES30.glGetUniformLocation(program, "vMatrix");
        textureUniform = GLES30.glGetUniformLocation(program, "vTexture");

        // The default quad spans x from 0 to Codes.firstCode and y from 0 to Codes.secondCode, the
        // same width and height GlState allocates for the layer textures.
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = Codes.firstCode;
        rect.bottom = 0;
        rect.top = Codes.secondCode;
        updateRect(rect);
    }

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

    public final void setTextureId(int textureId){
        this.textureId = textureId;
    }

    static public boolean enabled = true;

    public TextureDrawer() {
        Arrays.copyOf(identityMatrix, 16);
        textureId = 0;
    }

    /**
     * Allocates new direct, native-order buffers on every call (4 bytes per float) instead of
     * rewriting the old ones; position is reset to 0 so glVertexAttribPointer starts at the first
     * corner.
     */
    public void updateRect(RectF rect) {
        float[] vVertices = {
                rect.left, rect.top,
                rect.left, rect.bottom,
                rect.right, rect.top,
                rect.right, rect.bottom
        };

        ByteBuffer vbb1 = ByteBuffer.allocateDirect(vVertices.length * 4);
        vbb1.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb1.asFloatBuffer();
        vertexBuffer.put(vVertices);
        vertexBuffer.position(0);

        // The corner order (left,top), (left,bottom), (right,top), (right,bottom) gives a triangle
        // strip two triangles that cover the rect; v is 0 at rect.top and 1 at rect.bottom, so
        // with the default rect v=0 sits at y=Codes.secondCode.
        float[] textureVertices = {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };

        ByteBuffer vbb = ByteBuffer.allocateDirect(textureVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = vbb.asFloatBuffer();
        texCoordBuffer.put(textureVertices);
        texCoordBuffer.position(0);
    }

    public void draw(boolean clear,boolean replace,int frame) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frame);

        if(clear){
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
        }
        GLES30.glUseProgram(program);
        MatrixState.pushMatrix();

        // Set the alpha value of the vShader
        GLES30.glUniform1f(alphaUniform, alpha);
        // Only pushMatrix and popMatrix surround the MVP here; GlState offset and scale are not
        // applied, unlike in the pen shaders.
        GLES30.glUniformMatrix4fv(this.matrixUniform, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // replace writes the texture unchanged (GL_ONE, GL_ZERO); otherwise color is blended by
        // source alpha and the stored alpha becomes src + dst*(1-src), e.g. 0.5 over 0.5 gives
        // 0.75.
        if(replace){
            GLES30.glBlendFunc(GLES30.GL_ONE,GLES30.GL_ZERO);
        }else{
            GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA,GLES30.GL_ONE_MINUS_SRC_ALPHA,GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        }

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        // 绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);

        // 纹理采样器索引
        GLES30.glUniform1i(textureUniform, 1);

        // 启用顶点属性的数组
        GLES30.glEnableVertexAttribArray(positionAttrib);
        // 准备坐标数据
        GLES30.glVertexAttribPointer(positionAttrib, 2, GLES30.GL_FLOAT, false, 0, vertexBuffer);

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
}
