/*
 * Draws one texture onto a rectangle in a framebuffer, replacing the target's contents.
 * initProgram compiles the ShaderSources shaders through GlState and caches the locations. setRect
 * builds the vertex and texture-coordinate buffers and setTextureId chooses the texture; both must
 * be called before draw. draw always clears the target first and shifts the quad by GlState's
 * offsets.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.graphics.RectF;
import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;
import com.dordabex.paintview.pen.render.opengl.utils.ShaderSources;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//取某一块纹理绘制程序
public class TexturedQuadProgram {
    /**
     * The locations stay 0 when a shader fails to compile, because initProgram then returns early.
     */
    public int programId, positionLocation, coordLocation, matrixLocation, textureLocation, textureId;
    public FloatBuffer vertexBuffer, texCoordBuffer;
    public static boolean enabled = true;

    public final void initProgram() {
        int vertextShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER, ShaderSources.texQuadVertexShader);
        int fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, ShaderSources.texQuadFragmentShader);
        // GlState.compileShader returning 0 is treated as failure, which leaves programId at 0.
        if (vertextShader == 0 || fragmentShader == 0) {
            return;
        }
        programId = GLES30.glCreateProgram();
        GLES30.glAttachShader(programId, vertextShader);
        GLES30.glAttachShader(programId, fragmentShader);

        GLES30.glLinkProgram(programId);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);

        positionLocation = GLES30.glGetAttribLocation(programId, "vPosition");
        coordLocation = GLES30.glGetAttribLocation(programId, "vCoord");
        matrixLocation = GLES30.glGetUniformLocation(programId, "vMatrix");
        textureLocation = GLES30.glGetUniformLocation(programId, "vTexture");

    }

    public final void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Unlike the other quad programs, this one binds the program before the framebuffer and clears
     * on every call.
     */
    public void draw(int frameBuffer) {
        GLES30.glUseProgram(programId);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        GLES30.glClearColor(0, 0, 0, 0);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        MatrixState.pushMatrix();
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        //坐标转换
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, MatrixState.getMvpMatrix(), 0);

        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // GL_ONE, GL_ZERO makes blending a straight copy of the fragment's color and alpha.
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ZERO);
        // Unit 1 is used, and the sampler uniform is pointed at the same unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(textureLocation, 1);
        GLES30.glEnableVertexAttribArray(positionLocation);
        GLES30.glVertexAttribPointer(positionLocation, 3, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(coordLocation);
        GLES30.glVertexAttribPointer(coordLocation, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
        // The four corners left-top, left-bottom, right-top, right-bottom form a strip of two
        // triangles covering the rectangle.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(coordLocation);
        MatrixState.popMatrix();
    }

    public void setRect(RectF rect) {
        // Three floats per corner with z = 0, matching size 3 in draw; each call allocates new
        // direct native-order buffers.
        float[] vertex = {rect.left, rect.top, 0.0f, rect.left, rect.bottom, 0.0f, rect.right, rect.top, 0.0f, rect.right, rect.bottom, 0.0f};
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertex.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertex);
        ((Buffer) vertexBuffer).position(0);

        // Pairs line up with the corners: left-top (0,0), left-bottom (0,1), right-top (1,0),
        // right-bottom (1,1).
        float[] matrix = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        ByteBuffer buffer2 = ByteBuffer.allocateDirect(matrix.length * 4);
        buffer2.order(ByteOrder.nativeOrder());
        texCoordBuffer = buffer2.asFloatBuffer();
        texCoordBuffer.put(matrix);
        ((Buffer) texCoordBuffer).position(0);

    }
}
