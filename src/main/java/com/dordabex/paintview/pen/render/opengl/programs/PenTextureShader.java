/*
 * Stamps a brush texture as rotated, colored point sprites along a stroke. initProgram builds the
 * inline shaders through GlProgramUtils and caches their locations, and setParams stores the
 * color, point size and angle. draw binds the target framebuffer and the program, applies GlState
 * pan and zoom, uploads the uniforms, binds the brush texture on unit 0 and draws one point per
 * vertex.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.GlProgramUtils;
import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

import java.nio.FloatBuffer;

/**
 * 绘制纹理笔刷
 *
 */
public class PenTextureShader {
    public int program;
    public int positionAttrib;
    public int matrixUniform;
    public int sizeUniform, colorUniform, angleUniform;
    public float size, angle;
    /**
     * Only color[0..2] reach the fragment color; each point's alpha comes from its vertex z.
     */
    public float color[] = new float[]{0, 0, 0, 0};

    public void initProgram() {
        // The angle in degrees becomes negated radians, so 90 turns into about -1.5708.
        // gl_PointSize is aSize directly, so GlState scale does not change the stamp size.
        String vertexShaderStr = "attribute vec4 position; \n" +
                "uniform float aSize; \n" +
                "uniform vec4 aColor; \n" +
                "uniform float aAngle; \n" +
                "uniform mat4 uMVPMatrix;\n"+
                "varying vec4 colorFactor;\n"+
                "varying float vAngle;\n"+
                "void main()\n"+
                "{\n" +
                "    gl_Position = uMVPMatrix * vec4(position.x, position.y, 0.0, 1.0);\n" +
                "    vAngle = -aAngle/360.0 * 6.2831852;\n" +
                "    colorFactor = vec4(aColor.rgb,position.z);\n" +
                "    gl_PointSize = aSize;\n" +
                "}\n" +
                "\n";
        // Each point coordinate is shifted to center on 0, rotated by vAngle and shifted back, so
        // the brush image turns about the sprite center. The output alpha is the sampled texture
        // alpha times the vertex z, e.g. 0.8 × 0.5 = 0.4.
        String fragmentShaderStr =
                "precision highp float;\n"+
                        "uniform sampler2D texPen;\n"+
                        "varying float angle;\n"+
                        "varying vec4 colorFactor;\n"+
                        "varying float vAngle;\n"+
                        "void main() {\n" +
                        "   vec4 texColor;\n"+
                        "   vec2 texCoo = vec2(gl_PointCoord.x,gl_PointCoord.y) - vec2(0.5);\n"+
                        "   vec2 texCoord = vec2(texCoo.x * cos(vAngle) - texCoo.y * sin(vAngle) ,  texCoo.y * cos(vAngle) + texCoo.x * sin(vAngle)) + vec2(0.5);\n"+
                        "    texColor = texture2D(texPen, texCoord);\n"+
                        "    gl_FragColor = vec4(colorFactor.r,colorFactor.g, colorFactor.b, texColor.a * colorFactor.a);\n" +  // color transit //
                        "}\n" +
                        "\n";
        program = GlProgramUtils.createProgram(vertexShaderStr, fragmentShaderStr);              //创建OpenGLES程序
        positionAttrib = GLES30.glGetAttribLocation(program, "position");
        matrixUniform = GLES30.glGetUniformLocation(program, "uMVPMatrix");
        sizeUniform = GLES30.glGetUniformLocation(program, "aSize");
        colorUniform = GLES30.glGetUniformLocation(program, "aColor");
        angleUniform = GLES30.glGetUniformLocation(program, "aAngle");
    }

    /**
     * A clear of true wipes frame before stamping; false adds the points over what is already
     * there.
     */
    public void draw(boolean clear,int frame,int texture,FloatBuffer vertexBuffer ) {

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frame);
        if(clear){
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
        }

        GLES30.glUseProgram(program);

        MatrixState.pushMatrix();
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        MatrixState.scale(GlState.scaleX,GlState.scaleY, 1);
        vertexBuffer.position(0);

        //alpha取xyz的z值
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA,GLES30.GL_ONE_MINUS_SRC_ALPHA,GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);

        GLES30.glUniform1f(angleUniform, angle);
        GLES30.glUniform1f(sizeUniform, size);//设置点大小

        GLES30.glUniform4f(colorUniform,color[0], color[1], color[2],color[3]);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        int uTexLoc = GLES30.glGetUniformLocation(program, "texPen");
        //纹理采样器索引
        GLES30.glUniform1i(uTexLoc, 0);


        GLES30.glUniformMatrix4fv(this.matrixUniform, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnableVertexAttribArray(positionAttrib);

        // Vertices are tightly packed x, y, z floats at a 12-byte stride. The count is capacity/3,
        // so a 30-float buffer draws 10 points, and the whole capacity must hold vertices.
        GLES30.glVertexAttribPointer(positionAttrib, 3, GLES30.GL_FLOAT, false, 3 * 4, vertexBuffer);

        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, vertexBuffer.capacity() / 3);

        GLES30.glDisable(GLES30.GL_BLEND);
        MatrixState.popMatrix();
    }


    /**
     * Keeps the array by reference, and it needs at least four floats because draw reads color[3].
     */
    public void setParams(float[] color_p, float size_p, float angle_p) {
        size = size_p;
        color = color_p;
        angle = angle_p;
    }
}
