/*
 * Copies a texture onto a 2D quad in a framebuffer, overwriting the color and alpha of the pixels
 * it covers. initProgram compiles the ShaderSources shaders via GlState, caches locations and sets
 * a default quad from (0, 0) to (Codes.firstCode, Codes.secondCode). setRect and setTextureId
 * change the quad and texture. draw never clears, so pixels outside the quad keep their contents.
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

//画单个纹理绘制程序
public class FramebufferQuadProgram {
    public int vertexShader, fragmentShader;
    public final static float[] identityMatrix = MatrixState.getIdentityMatrix();
    public int programId, positionLocation, coordLocation, matrixLocation, textureLocation;
    public int textureId;
    public FloatBuffer vertexBuffer, texCoordBuffer;
    public static boolean enabled = true;

    /**
     * textureId is 0 until setTextureId is called.
     */
    public FramebufferQuadProgram() {
        float[] clone = Arrays.copyOf(identityMatrix, 16);
        textureId = 0;

    }

    /**
     * If either compile returns 0, programId and the locations stay 0 and the default quad is not
     * built.
     */
    public final void initProgram() {
        vertexShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER, ShaderSources.framebufferQuadVertexShader);
        fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, ShaderSources.framebufferQuadFragmentShader);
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

    /**
     * The MVP matrix is MatrixState's current one, since no transform is applied between push and
     * pop.
     */
    public void draw(int frameBuffer) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);

        GLES30.glUseProgram(programId);
        MatrixState.pushMatrix();
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);

        // ONE/ZERO for both color and alpha makes the result equal the shader output, e.g. a
        // half-transparent texel stays half-transparent instead of mixing with the target.
        GLES30.glBlendFuncSeparate(GLES30.GL_ONE, GLES30.GL_ZERO, GLES30.GL_ONE, GLES30.GL_ZERO);


        // Texture unit 1 holds the texture, and the sampler uniform points to it.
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

    public void setRect(RectF rect) {
        // Two floats per corner in strip order: left-top, left-bottom, right-top, right-bottom.
        float[] vertex = {rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom,};
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertex.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertex);
        ((Buffer) vertexBuffer).position(0);

        // Corner texture coordinates (0,0), (0,1), (1,0), (1,1), so the whole texture spans the
        // quad.
        float[] matrix = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        ByteBuffer buffer2 = ByteBuffer.allocateDirect(matrix.length * 4);
        buffer2.order(ByteOrder.nativeOrder());
        texCoordBuffer = buffer2.asFloatBuffer();
        texCoordBuffer.put(matrix);
        ((Buffer) texCoordBuffer).position(0);

    }
}
