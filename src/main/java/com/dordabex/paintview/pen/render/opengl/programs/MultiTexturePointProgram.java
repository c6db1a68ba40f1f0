/*
 * Draws point sprites that each use one of up to six brush textures, with a per-point size, alpha
 * and rotation, all tinted by one color. Three parallel buffers feed draw: x, y, size and alpha
 * per point; an angle in degrees; and a texture index from 1 to 6. setTextures supplies the
 * texture ids for units 0 to 5 and setColor supplies the tint. draw reads both after init has
 * built the program.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

public class MultiTexturePointProgram {

    public int programId;
    public int positionLoc;
    public int matrixLoc;
    public int colorLoc;
    public int angleLoc;
    public int texIndexLoc;
    public List<Integer> textures = new ArrayList<>();
    public float[] color = {0f, 0f, 0f, 0f};

    public void init(){
        // position.z becomes the point size and position.w the alpha carried in colorFactor. The
        // angle goes from degrees to radians as iAngle / 360 * 2π, so 90 gives about 1.571.
        String vShaderCode = "" +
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
            "}\n" +
            "\n";

        // Sprite coordinates are rotated by angle about their center. texId values 1 through 6
        // then pick texOne through texSix. The output keeps the tint's rgb and multiplies the
        // texture alpha by the point's alpha.
        String fShaderCode = "" +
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
            "    gl_FragColor = vec4(colorFactor.r,colorFactor.g, colorFactor.b, texColor.a * colorFactor.a);\n" +
            "}\n" +
            "\n";

        // A zero id from either compile makes init return with programId and the locations still
        // at 0.
        int vId = GlState.compileShader(GLES30.GL_VERTEX_SHADER, vShaderCode);
        int fId = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, fShaderCode);

        if(vId == 0 || fId == 0)
            return;

        programId = GLES30.glCreateProgram();
        GLES30.glAttachShader(programId, vId);
        GLES30.glAttachShader(programId, fId);
        GLES30.glLinkProgram(programId);

        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);

        // Only the position, matrix and color locations are stored here. draw queries the iAngle,
        // texIndex and sampler locations each time it runs.
        positionLoc = GLES30.glGetAttribLocation(programId, "position");
        matrixLoc   = GLES30.glGetUniformLocation(programId, "uMVPMatrix");
        colorLoc    = GLES30.glGetUniformLocation(programId, "aColor");
    }

    /**
     * Keeps the caller's list itself. Element i is bound to texture unit i and read by the sampler
     * for texture index i + 1.
     */
    public void setTextures(List<Integer> textures){
        this.textures = textures;
    }

    /**
     * The three buffers must line up point for point. vertexBuffer has four floats per point, and
     * angleBuffer and texIndexBuffer one each, so 8 points need 32, 8 and 8 floats. Each buffer is
     * rewound to 0 before GL reads it.
     */
    public void draw(boolean clearColorBuffer, int frameBuffer, FloatBuffer vertexBuffer, FloatBuffer angleBuffer, FloatBuffer texIndexBuffer) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        if (clearColorBuffer) {
            GLES30.glClearColor(0f, 0f, 0f, 0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        }
        GLES30.glUseProgram(programId);

        MatrixState.pushMatrix();
        //save the current state of the model matrix
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        MatrixState.scale(GlState.scaleX, GlState.scaleY, 1);

        texIndexBuffer.position(0);
        angleBuffer.position(0);
        vertexBuffer.position(0);
        // Enable alpha blending
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        GLES30.glBlendFuncSeparate(
                GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, // RGB混合因子
                GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA                           // Alpha混合因子
        );

        //bind each texture to its own texture unit and sampler (cases fall through)
        switch (textures.size()){
            // Entering at the list size and falling through binds every entry: a list of 3 enters
            // at case 3 and binds units 2, 1 and 0. A size of 0, or above 6, reaches default and
            // binds nothing.
            case 6:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE5);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures.get(5));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "texSix"), 5);
            case 5:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE4);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures.get(4));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "texFive"), 4);
            case 4:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures.get(3));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "texFour"), 3);
            case 3:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures.get(2));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "texThree"), 2);
            case 2:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures.get(1));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "texTwo"), 1);
            case 1:
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures.get(0));
                GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "texOne"), 0);
            default:
                break;
        }
        GLES30.glUniform4f(colorLoc, color[0], color[1], color[2], color[3]);
        GLES30.glUniformMatrix4fv(matrixLoc, 1, false, MatrixState.getMvpMatrix(), 0);

        GLES30.glEnableVertexAttribArray(positionLoc);
        // A 16-byte stride means four floats per point: x, y, size, alpha.
        GLES30.glVertexAttribPointer(positionLoc, 4, GLES30.GL_FLOAT, false, 4 * 4, vertexBuffer);

        angleLoc = GLES30.glGetAttribLocation(programId, "iAngle");
        GLES30.glEnableVertexAttribArray(angleLoc);
        // Angle and index are single floats packed with a 4-byte stride.
        GLES30.glVertexAttribPointer(angleLoc, 1, GLES30.GL_FLOAT, false, 4, angleBuffer);

        texIndexLoc = GLES30.glGetAttribLocation(programId, "texIndex");
        GLES30.glEnableVertexAttribArray(texIndexLoc);
        GLES30.glVertexAttribPointer(texIndexLoc, 1, GLES30.GL_FLOAT, false, 4, texIndexBuffer);

        // The point count comes from vertexBuffer alone, so a capacity of 32 floats draws 8
        // points.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, vertexBuffer.capacity() / 4);

        GLES30.glDisable(GLES30.GL_BLEND);
        MatrixState.popMatrix();
    }

   /**
    * Stores the array reference. draw sends its first four floats, but only the rgb part reaches
    * the shader output.
    */
   public void setColor(float[] color){
        this.color = color;
   }

}
