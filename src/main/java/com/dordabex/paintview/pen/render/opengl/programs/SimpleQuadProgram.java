/*
 * Compiles and links a quad program from ShaderSources' simple-quad shaders through GlState and
 * keeps only its handle. No draw method exists, so code that draws with programId must look up and
 * set vPosition, vCoord, vMatrix and vTexture itself.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

//画顶点和纹理坐标绘制程序
public class SimpleQuadProgram {
    public int programId;
    public static boolean enabled = true;

    /**
     * If either compile returns 0, the method stops and programId stays 0.
     */
    public final void initProgram() {
        int vertextShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER, ShaderSources.simpleQuadVertexShader);
        int fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, ShaderSources.simpleQuadFragmentShader);
        if (vertextShader == 0 || fragmentShader == 0) {
            return;
        }
        programId = GLES30.glCreateProgram();
        GLES30.glAttachShader(programId, vertextShader);
        GLES30.glAttachShader(programId, fragmentShader);

        GLES30.glLinkProgram(programId);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);

        int possitionLocation = GLES30.glGetAttribLocation(programId, "vPosition");
        int coordLocation = GLES30.glGetAttribLocation(programId, "vCoord");
        int matrixLocation = GLES30.glGetUniformLocation(programId, "vMatrix");
        int textureLocation = GLES30.glGetUniformLocation(programId, "vTexture");
    }
}
