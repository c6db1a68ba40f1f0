/*
 * Draws a batch of point sprites into a chosen framebuffer, each point shaded with one of up to
 * ten textures picked per vertex and rotated by a per-vertex angle. initProgram must run first on
 * a thread with a current GL context: it compiles both shaders and caches the position, matrix and
 * color locations. setTextureIds and setColor store the state that draw reads. draw binds the
 * target, binds the textures, uploads the color and matrix, points three attribute arrays at the
 * caller's buffers and issues one GL_POINTS call. Each fragment takes its RGB from the color
 * uniform and its alpha from texture alpha × vertex opacity × uniform alpha.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.GlProgramUtils;
import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

//多个纹理绘制程序
public class MultiTexturePointProgram2 {
    /**
     * Program handle from GlProgramUtils.createProgram; it stays 0 until initProgram has run.
     */
    public int program;
    /**
     * initProgram fills positionLocation, mvpMatrixLocation and colorLocation; draw looks up
     * angleLocation and texIndexLocation again on every call.
     */
    public int positionLocation, mvpMatrixLocation, colorLocation, angleLocation, texIndexLocation;
    /**
     * GL texture names; entry i is bound to texture unit i and sampled by points whose texture
     * index is i + 1.
     */
    public List<Integer> textureIds = new ArrayList<>();
    /**
     * RGBA sent as the aColor uniform; its alpha scales every point's own opacity, and it starts
     * as fully transparent black.
     */
    public float[] color = {0.0F, 0.0F, 0.0F, 0.0F};


    public void initProgram() {
        // position packs x, y, point size (z) and opacity (w); iAngle is in degrees and becomes
        // radians through iAngle/360 × 2π, so 90 gives about 1.5708; texIndex is passed through
        // unchanged.
        String vertexShader =
                "uniform float rectW; \n" +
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
                        "    colorFactor = vec4(aColor.rgb,position.w * aColor.a);\n" +
                        "    angle = iAngle/360.0 * 6.2831852;\n" +
                        "    texId = texIndex;\n" +
                        "    gl_PointSize = position.z;\n" +
                        "}\n\n";
        // Moves gl_PointCoord so 0.5 is the origin, rotates it by the angle and moves it back,
        // e.g. at 90° the point coordinate (1, 0.5) becomes offset (0.5, 0), rotates to (0, 0.5)
        // and samples at (0.5, 1). texId is compared exactly with 1.0–10.0, so the index buffer
        // must hold whole numbers in that range; only the texel's alpha is used.
        String fragmentShader =
                "precision mediump float;\n" +

                        "uniform sampler2D texOne;\n" +
                        "uniform sampler2D texTwo;\n" +
                        "uniform sampler2D texThree;\n" +
                        "uniform sampler2D texFour;\n" +
                        "uniform sampler2D texFive;\n" +
                        "uniform sampler2D texSix;\n" +
                        "uniform sampler2D texSeven;\n" +
                        "uniform sampler2D texEight;\n" +
                        "uniform sampler2D texNine;\n" +
                        "uniform sampler2D texTen;\n" +

                        "varying float angle;\n" +
                        "varying float texId;\n" +
                        "varying vec4 colorFactor;\n" +
                        "void main() {\n" +
                        "   vec4 texColor;\n" +
                        "   vec2 texCoo = vec2(gl_PointCoord.x,gl_PointCoord.y) - vec2(0.5);\n" +
                        "   vec2 texCoord = vec2(texCoo.x * cos(angle) - texCoo.y * sin(angle) ,  texCoo.y * cos(angle) + texCoo.x * sin(angle)) + vec2(0.5);\n" +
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
                        "   if(texId == 7.0)\n" +
                        "       texColor = texture2D(texSeven, texCoord);\n" +
                        "   if(texId == 8.0)\n" +
                        "       texColor = texture2D(texEight, texCoord);\n" +
                        "   if(texId == 9.0)\n" +
                        "       texColor = texture2D(texNine, texCoord);\n" +
                        "   if(texId == 10.0)\n" +
                        "       texColor = texture2D(texTen, texCoord);\n" +
                        "    gl_FragColor = vec4(colorFactor.r,colorFactor.g, colorFactor.b, texColor.a * colorFactor.a);\n" +
                        "}\n\n";

        // Only three locations are cached here; iAngle and texIndex are resolved inside draw.
        program = GlProgramUtils.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES30.glGetAttribLocation(program, "position");
        mvpMatrixLocation = GLES30.glGetUniformLocation(program, "uMVPMatrix");
        colorLocation = GLES30.glGetUniformLocation(program, "aColor");

    }


    /**
     * Keeps the caller's list itself, so later edits to that list change what the next draw binds;
     * a size of 0 or above 10 matches no case in draw and binds nothing.
     */
    public void setTextureIds(List<Integer> ids) {
        textureIds = ids;
    }


    /**
     * pointVertexData holds 4 floats per point, and the angle and index buffers hold 1 float per
     * point in the same order; the point count is the vertex buffer's capacity / 4, e.g. capacity
     * 40 draws 10 points whatever its limit is.
     */
    public void draw(boolean needClear, int frameBufferId, FloatBuffer pointVertexData, FloatBuffer pointAngleData, FloatBuffer pointTexIndexData) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferId);
        // Clearing only on request lets successive calls accumulate on the same target.
        if (needClear) {
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        }
        GLES30.glUseProgram(program);

        // The push keeps the GlState offset and scale local to this draw; the matching pop is at
        // the end.
        MatrixState.pushMatrix();
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        // Scaling comes after the translation in the matrix stack; the three buffers are then
        // rewound to 0 because glVertexAttribPointer reads a client buffer from its current
        // position.
        MatrixState.scale(GlState.scaleX, GlState.scaleY, 1);
        ((Buffer) pointTexIndexData).position(0);
        ((Buffer) pointAngleData).position(0);
        ((Buffer) pointVertexData).position(0);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // Color blends source-over; for alpha the source factor is 1 (GL_ONE), so stored alpha =
        // srcA + dstA × (1 − srcA), e.g. 0.5 over 0.5 gives 0.75.
        GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, 1, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        // The cases have no break, so size n binds entries n−1 down to 0 to units n−1 down to 0,
        // e.g. size 3 binds texThree, texTwo and texOne to units 2, 1 and 0.
        switch (textureIds.size()) {
            case 10:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE9);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(9));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texTen"), 9);
            case 9:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE8);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(8));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texNine"), 8);
            case 8:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE7);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(7));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texEight"), 7);
            case 7:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE6);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(6));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texSeven"), 6);
            case 6:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE5);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(5));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texSix"), 5);
            case 5:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE4);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(4));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texFive"), 4);
            case 4:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(3));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texFour"), 3);
            case 3:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(2));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texThree"), 2);
            case 2:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(1));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texTwo"), 1);
            case 1:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds.get(0));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "texOne"), 0);
        }

        // The color is re-uploaded on every draw from whatever array setColor last stored.
        GLES30.glUniform4f(colorLocation, color[0], color[1], color[2], color[3]);

        // The matrix is read after the translate and scale above, so it includes them.
        GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, MatrixState.getMvpMatrix(), 0);
        GLES30.glEnableVertexAttribArray(positionLocation);
        // Stride 16 bytes = 4 floats per point, matching the x, y, size, opacity layout.
        GLES30.glVertexAttribPointer(positionLocation, 4, GLES30.GL_FLOAT, false, 16, pointVertexData);
        angleLocation = GLES30.glGetAttribLocation(program, "iAngle");
        GLES30.glEnableVertexAttribArray(angleLocation);
        GLES30.glVertexAttribPointer(angleLocation, 1, GLES30.GL_FLOAT, false, 4, pointAngleData);
        texIndexLocation = GLES30.glGetAttribLocation(program, "texIndex");
        GLES30.glEnableVertexAttribArray(texIndexLocation);
        GLES30.glVertexAttribPointer(texIndexLocation, 1, GLES30.GL_FLOAT, false, 4, pointTexIndexData);
        // Drawing starts at the first point, and all three arrays must hold at least this many
        // entries.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, pointVertexData.capacity() / 4);

        // Blending is switched off and the matrix popped so later passes start from the default
        // state.
        GLES30.glDisable(GLES30.GL_BLEND);
        MatrixState.popMatrix();

    }


    public void setColor(float[] color) {
        this.color = color;
    }
}
