/*
 * Compiles and links a quad program from ShaderSources' dual-texture shaders, which have two
 * samplers, vTexture1 and vTexture2, and keeps only the program handle. No draw method exists, so
 * code drawing with programId must bind both textures and set vPosition, vCoord, vMatrix and both
 * samplers itself.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

//直接绘制多个纹理
public class DualTextureQuadProgram {
    public int programId;
    public static boolean enabled = true;

    /**
     * A 0 from either compile ends the method with programId still 0.
     */
    public final void initProgram() {
        int vertextShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER, ShaderSources.dualTextureVertexShader);
        int fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, ShaderSources.dualTextureFragmentShader);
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
        int textureLocation1 = GLES30.glGetUniformLocation(programId, "vTexture1");
        int textureLocation2 = GLES30.glGetUniformLocation(programId, "vTexture2");
    }
}
