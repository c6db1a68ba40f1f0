/*
 * Stamps a texture at each given point as a square GL point sprite of one color and size, into a
 * chosen framebuffer. init builds the program once. setColorAndSize stores the color and size that
 * draw later sends as uniforms. draw then shifts and scales by the GlState offset and scale and
 * draws one point for each x,y pair.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import java.nio.FloatBuffer;

import com.dordabex.paintview.pen.render.opengl.utils.GlProgramUtils;
import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

public class TexturedPointProgram {

    public int programId;
    public int positionLoc;
    public int matrixLoc;
    public int colorLoc;
    public int sizeLoc;
    public float[] color = {0f, 0f, 0f, 0f};
    public float pointSize;

    public void init(){
        // colorFactor takes only the rgb of aColor and fixes alpha at 1.0, so color[3] does not
        // reach the output alpha.
        String vShaderCode = "" +
            "attribute vec4 position; \n" +
            "uniform vec4 aColor; \n" +
            "uniform float aSize; \n" +
            "uniform mat4 uMVPMatrix;\n" +
            "varying vec4 colorFactor;\n" +
            "varying float angle;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * vec4(position.x, position.y, 0.0, 1.0);\n" +
            "    colorFactor = vec4(aColor.rgb,1.0);\n" +
            "    gl_PointSize = aSize;\n" +
            "}\n" +
            "\n";

        // Sprite coordinates are rotated by 0.3 radians about the sprite center before sampling.
        // Each pixel takes its color from aColor and its alpha from the texture alone.
        String fShaderCode = "" +
            "precision mediump float;\n" +
            "uniform sampler2D texPen;\n" +
            "varying vec4 colorFactor;\n" +
            "void main() {\n" +
            "   vec4 texColor;\n" +
            "   vec2 texCoo = vec2(gl_PointCoord.x,gl_PointCoord.y) - vec2(0.5);\n" +
            "   float angle = 0.3;\n" +
            "   vec2 texCoord = vec2(texCoo.x * cos(angle) - texCoo.y * sin(angle) ,  texCoo.y * cos(angle) + texCoo.x * sin(angle)) + vec2(0.5);\n" +
            "    texColor = texture2D(texPen, texCoord);\n" +
            "    gl_FragColor = vec4(colorFactor.r,colorFactor.g, colorFactor.b, texColor.a * colorFactor.a);\n" +
            "}\n" +
            "\n";

        programId = GlProgramUtils.createProgram(vShaderCode, fShaderCode);
        positionLoc = GLES30.glGetAttribLocation(programId, "position");
        matrixLoc   = GLES30.glGetUniformLocation(programId, "uMVPMatrix");
        colorLoc    = GLES30.glGetUniformLocation(programId, "aColor");
        sizeLoc     = GLES30.glGetUniformLocation(programId, "aSize");
    }

    /**
     * vertexBuffer holds tightly packed x,y floats, and its whole capacity is drawn, not only up
     * to its limit. texture is bound to unit 0 for the texPen sampler.
     */
    public void draw(boolean clearColorBuffer, int frameBuffer, int texture, FloatBuffer vertexBuffer) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        if (clearColorBuffer) {
            GLES30.glClearColor(0f, 0f, 0f, 0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        }
        GLES30.glUseProgram(programId);

        // The translate and scale hold only between this push and the popMatrix at the end of
        // draw.
        MatrixState.pushMatrix();
        //save the current state of the model matrix
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        MatrixState.scale(GlState.scaleX, GlState.scaleY, 1);

        vertexBuffer.position(0);
        // Enable alpha blending
        GLES30.glEnable(GLES30.GL_BLEND);

        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // Alpha uses ONE, ONE_MINUS_SRC_ALPHA, so overlapping stamps build up coverage: a 0.5
        // stamp over 0.5 gives 0.5 + 0.5 * 0.5 = 0.75.
        GLES30.glBlendFuncSeparate(
                GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, // RGB混合因子
                GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA                           // Alpha混合因子
        );

        GLES30.glUniform4f(colorLoc, color[0], color[1], color[2], color[3]);

        GLES30.glUniform1f(sizeLoc, pointSize);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        int loc = GLES30.glGetUniformLocation(programId, "texPen");
        GLES30.glUniform1i(loc, 0);
        GLES30.glUniformMatrix4fv(matrixLoc, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnableVertexAttribArray(positionLoc);
        GLES30.glVertexAttribPointer(positionLoc, 2, GLES30.GL_FLOAT, false, 2 * 4, vertexBuffer);

        // There are two floats per point, so a capacity of 10 floats draws 5 points.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, vertexBuffer.capacity()/2);

        GLES30.glDisable(GLES30.GL_BLEND);
        MatrixState.popMatrix();
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up in the next draw.
     */
    public void setColorAndSize(float[] color, float size){
        this.color = color;
        this.pointSize = size;
    }
}
