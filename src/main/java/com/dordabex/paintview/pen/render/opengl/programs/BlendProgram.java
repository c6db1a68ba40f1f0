/*
 * Draws two textures onto one framebuffer as a single quad, using a shader program built from
 * ShaderSources plus an alpha uniform. Call init once while a GL context is current. Give the quad
 * through setRect and the inputs through setTextures and setAlpha, then call drawTo, which reads
 * all of these fields. drawTo clears the target first and blends with ONE, ZERO, so the shader
 * output replaces whatever the framebuffer held.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.graphics.RectF;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;
import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

public class BlendProgram {

    public int programId;
    public int positionLoc;
    public int texCoordLoc;
    public int matrixLoc;
    public int texture1Loc;
    public int texture2Loc;
    public int alphaLoc;

    public int texture1 = 0;
    public int texture2 = 0;
    public float alpha = 0.0f;

    public static boolean enabled = true;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    /**
     * A zero fragment shader id makes init return before a program exists, which leaves programId
     * and every location at 0.
     */
    public final void init(){
        int vId = GlState.compileShader(GLES30.GL_VERTEX_SHADER, ShaderSources.vertexShader);
        int fId = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, ShaderSources.fragmentShader);
        if(fId == 0)
            return;

        programId = GLES30.glCreateProgram();
        GLES30.glAttachShader(programId, vId);
        GLES30.glAttachShader(programId, fId);
        GLES30.glLinkProgram(programId);

        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);

        // These names must match the attribute and uniform names in the ShaderSources shaders. A
        // name the linker does not find gives -1, and GL ignores uniform calls made with location
        // -1.
        positionLoc = GLES30.glGetAttribLocation(programId, "vPosition");
        texCoordLoc = GLES30.glGetAttribLocation(programId, "vCoord");
        matrixLoc   = GLES30.glGetUniformLocation(programId, "vMatrix");
        texture1Loc = GLES30.glGetUniformLocation(programId, "vTexture1");
        texture2Loc = GLES30.glGetUniformLocation(programId, "vTexture2");
        alphaLoc    = GLES30.glGetUniformLocation(programId, "iAlpha");
    }

    public void setAlpha(float alpha){
        this.alpha = alpha;
    }

    /**
     * The quad comes from the buffers that setRect fills, so setRect must run before this. The MVP
     * matrix is used as MatrixState holds it, with no offset or scale added.
     */
    public void drawTo(int frameBuffer){

        GLES30.glUseProgram(programId);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        GLES30.glClearColor(0.0f,0.0f,0.0f,0.0f);
        GLES30.glClear( GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);

        MatrixState.pushMatrix();
        GLES30.glUniformMatrix4fv(matrixLoc, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnable(GLES30.GL_BLEND);

        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // ONE, ZERO for both color and alpha copies each fragment as is, so nothing is mixed with
        // the cleared target.
        GLES30.glBlendFuncSeparate(GLES30.GL_ONE, GLES30.GL_ZERO, GLES30.GL_ONE, GLES30.GL_ZERO);

        GLES30.glUniform1f(alphaLoc, alpha);

        // texture1 goes to unit 0 and texture2 to unit 1, and each sampler uniform is set to the
        // matching unit number.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture1);
        GLES30.glUniform1i(texture1Loc, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture2);
        GLES30.glUniform1i(texture2Loc, 1);

        GLES30.glEnableVertexAttribArray(positionLoc);
        GLES30.glVertexAttribPointer(positionLoc, 3, GLES30.GL_FLOAT, false, 0, vertexBuffer);

        GLES30.glEnableVertexAttribArray(texCoordLoc);
        GLES30.glVertexAttribPointer(texCoordLoc, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);

        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        GLES30.glDisableVertexAttribArray(positionLoc);
        GLES30.glDisableVertexAttribArray(texCoordLoc);

        GLES30.glDisable(GLES30.GL_BLEND);

        MatrixState.popMatrix();
    }

    public final void setTextures(int texture1, int texture2){
        this.texture1 = texture1;
        this.texture2 = texture2;
    }

    /**
     * Set the rect which used for drawing.
     */
    public void setRect(RectF rect){
        // The corner order is left-top, left-bottom, right-top, right-bottom, so the four-vertex
        // triangle strip covers the rect with two triangles. z is always 0.
        float[] matrix = {
            rect.left, rect.top, 0,
            rect.left, rect.bottom, 0,
            rect.right, rect.top, 0,
            rect.right, rect.bottom, 0
        };

        //init vertex buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(matrix.length * Float.SIZE / 8);
        // The buffer holds 12 floats, 12 * 32 / 8 = 48 bytes. Native order lets GL read the floats
        // as they are stored.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(matrix);
        vertexBuffer.position(0);

        //init texture coordinate buffer.
        ByteBuffer bb1 = ByteBuffer.allocateDirect(2 * 4 * Float.SIZE / 8);
        bb1.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb1.asFloatBuffer();

        // (0,0) pairs with the left-top corner and (1,1) with right-bottom, following the vertex
        // order above. The eight floats fill 32 bytes.
        float[] texcoords = {
            0,0,
            0,1,
            1,0,
            1,1
        };

        texCoordBuffer.put(texcoords);
        texCoordBuffer.position(0);
    }

}
