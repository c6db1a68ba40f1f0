/*
 * Builds, through GLES20 calls, a point-sprite program that shades each point with one of six
 * samplers chosen by a per-vertex index. Only programId is kept and there is no draw method, so a
 * caller must set uMVPMatrix, aColor, the six sampler units and the position, iAngle and texIndex
 * attributes.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES20;

import java.util.ArrayList;

//多个纹理绘制程序
public class SixTexturePointProgram{
    public int programId;

    public SixTexturePointProgram() {
        new ArrayList<>();
    }

    public void initProgram(){
        // position carries x, y, point size (z) and opacity (w); here the output alpha is
        // position.w alone, with aColor supplying only RGB.
        String vertexShader =
                "attribute vec4 position; \n" +
                "attribute float texIndex; \n" +
                "attribute float iAngle; \n" +
                "uniform vec4 aColor; \n" +
                "uniform mat4 uMVPMatrix;\n" +

                "varying vec4 colorFactor;\n" +
                "varying float angle;\n" +
                "varying float texId;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * vec4(position.x, position.y, 0.0, 1.0);\n" +
                "    colorFactor = vec4(aColor.rgb,position.w);\n" +
                "    angle = iAngle/360.0 * 6.2831852;\n" +
                "    texId = texIndex;\n" +
                "    gl_PointSize = position.z;\n" +
                "}\n\n";
        // Samples at gl_PointCoord directly with no rotation; output alpha is texel alpha × vertex
        // opacity, e.g. 0.5 × 0.4 = 0.2. texId is compared exactly with 1.0–6.0, so the index
        // attribute must hold whole numbers in that range.
        String fragmentShader =
                "precision mediump float;\n" +

                "uniform sampler2D texOne;\n" +
                "uniform sampler2D texTwo;\n" +
                "uniform sampler2D texThree;\n" +
                "uniform sampler2D texFour;\n" +
                "uniform sampler2D texFive;\n" +
                "uniform sampler2D texSix;\n" +

                        "varying float angle;\n" +
                        "varying float texId;\n" +
                        "varying vec4 colorFactor;\n" +
                        "void main() {\n" +
                        "   vec4 texColor;\n" +
                        "   vec2 texCoord = vec2(gl_PointCoord.x,gl_PointCoord.y);\n" +
                        "   if(texId == 1.0)\n" +
                        "       texColor = texture2D(texOne, texCoord);\n" +
                        "   if(texId == 2.0)\n" +
                        "       texColor = texture2D(texTwo, texCoord);\n" +
                        "   if(texId == 3.0)\n" +
                        "       texColor = texture2D(texThree, texCoord);\n" +
                        "   if(texId == 4.0)\n" +
                        "       texColor = texture2D(texFour,texCoord);\n" +
                        "   if(texId == 5.0)\n" +
                        "       texColor = texture2D(texFive, texCoord);\n" +
                        "   if(texId == 6.0)\n" +
                        "       texColor = texture2D(texSix, texCoord);\n" +
                        "       float tempA = texColor.a * colorFactor.a;"+
                        "    gl_FragColor = vec4(colorFactor.r,colorFactor.g, colorFactor.b, tempA);\n" +
                        "}\n\n";

        // If either GlState.compileShader call returns 0, the method stops with programId still 0.
        int vertextShader = GlState.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragmentShaderHandle = GlState.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vertextShader == 0 || fragmentShaderHandle == 0) {
            return;
        }
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertextShader);
        GLES20.glAttachShader(programId, fragmentShaderHandle);
        GLES20.glLinkProgram(programId);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // These locations live only in locals, so callers must query them again from programId.
        int possitionLocation = GLES20.glGetAttribLocation(programId, "position");
        int matrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        int colorLocation = GLES20.glGetUniformLocation(programId, "aColor");
    }

}
