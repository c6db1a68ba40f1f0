/*
 * Draws a whole texture onto a 2D quad in a framebuffer, either copying it or alpha-blending it
 * over the target. initProgram compiles the ShaderSources shaders via GlState, caches locations
 * and installs a default quad from (0, 0) to (Codes.firstCode, Codes.secondCode). setRect can
 * replace that quad and setTextureId chooses the texture. draw optionally clears, then renders
 * with MatrixState's current MVP matrix without adding offsets.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.graphics.RectF;
import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.Codes;
import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;
import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class BlendedQuadProgram {
    public int vertexShader, fragmentShader;
    /**
     * Static copy of MatrixState's identity matrix, shared by all instances.
     */
    public final static float[] identityMatrix = MatrixState.getIdentityMatrix();
    public int programId, positionLocation, coordLocation, matrixLocation, textureLocation;
    public int textureId;
    public FloatBuffer vertexBuffer, texCoordBuffer;
    public static boolean enabled = true;

    /**
     * textureId starts at 0 and must be set before draw to sample a real texture.
     */
    public BlendedQuadProgram() {
        float[] clone = Arrays.copyOf(identityMatrix, 16);
        textureId = 0;
    }

    /**
     * This also builds the default quad, so a setRect call made before initProgram is overwritten.
     */
    public final void initProgram() {
        vertexShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER, ShaderSources.blendedQuadVertexShader);
        fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, ShaderSources.blendedQuadFragmentShader);

        if (vertexShader == 0 || fragmentShader == 0) {
            return;
        }
        programId = GLES30.glCreateProgram();
        GLES30.glAttachShader(programId, vertexShader);
        GLES30.glAttachShader(programId, fragmentShader);

        GLES30.glLinkProgram(programId);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);

        positionLocation = GLES30.glGetAttribLocation(programId, "vPosition");
        coordLocation = GLES30.glGetAttribLocation(programId, "vCoord");
        matrixLocation = GLES30.glGetUniformLocation(programId, "vMatrix");
        textureLocation = GLES30.glGetUniformLocation(programId, "vTexture");
        // Default rectangle: x runs from 0 to Codes.firstCode, with bottom at 0 and top at
        // Codes.secondCode.
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = Codes.firstCode;
        rect.bottom = 0;
        rect.top = Codes.secondCode;
        setRect(rect);
    }

    public final void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setRect(RectF rect) {
        // Two floats per corner, matching size 2 in draw; the left-top, left-bottom, right-top,
        // right-bottom order forms the triangle strip.
        float[] vertex = {rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom,};
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertex.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertex);
        ((Buffer) vertexBuffer).position(0);

        // Texture coordinates in corner order: (0,0), (0,1), (1,0), (1,1).
        float[] matrix = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        ByteBuffer buffer2 = ByteBuffer.allocateDirect(matrix.length * 4);
        buffer2.order(ByteOrder.nativeOrder());
        texCoordBuffer = buffer2.asFloatBuffer();
        texCoordBuffer.put(matrix);
        ((Buffer) texCoordBuffer).position(0);

    }

    /**
     * userTexture true copies texels over the target; false blends source-over, e.g. a texel of
     * alpha 0.25 keeps 75% of the destination.
     */
    public void draw(boolean needClear, boolean userTexture, int frameBuffer) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);

        if (needClear) {
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        }
        GLES30.glUseProgram(programId);
        // Nothing is applied between push and pop, so the matrix sent is whatever MatrixState
        // currently holds.
        MatrixState.pushMatrix();
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        if (userTexture) {
            GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ZERO);
        } else {
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Texture unit 1 is used, and the sampler uniform is set to match.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(textureLocation, 1);
        GLES30.glEnableVertexAttribArray(positionLocation);
        GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(coordLocation);
        GLES30.glVertexAttribPointer(coordLocation, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(coordLocation);

        GLES30.glDisable(GLES30.GL_BLEND);
        MatrixState.popMatrix();
    }
}
