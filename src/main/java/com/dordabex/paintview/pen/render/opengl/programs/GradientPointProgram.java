/*
 * Draws brush dabs as round GL points whose size follows a per-point weight and whose color runs
 * through three colors from center to edge. Each vertex carries x, y and a weight z. The vertex
 * shader turns the weight into a point size and corrects it. The fragment shader cuts the sprite
 * to a disc and grades color1 to color2 in an inner disc, then color2 to color3 in the outer ring.
 * Call init, then setParams, then beginDraw, then draw for each batch.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import java.nio.FloatBuffer;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

public class GradientPointProgram  {

    public int programId;
    public int positionLoc;
    public int matrixLoc;
    public int color1Loc;
    public int color2Loc;
    public int color3Loc;
    public int minSizeLoc;
    public int baseSizeLoc;
    public int sizeDiffLoc;
    public int ratioLoc;
    public int penTypeLoc;
    public float minPenSize;
    public float penBaseSize;
    public float finalPenSizeDiff;
    public float finalRatio;
    public float[] color1;
    public float[] color2;
    public float[] color3;
    public int penType;

    public void init(){
        // The raw size is max(minPenSize, (penBaseSize + finalPenSizeDiff * z) * finalRatio).
        // correctPenSize then reshapes it. A size under 2.3 becomes 2.875 in every branch.
        // Otherwise the size is scaled by (k - size/100), with k = 1.17 for diff under 7, 1.165
        // for diff under 9, and 1.21 above that. For large diffs, sizes of 8 or more are left
        // unchanged.
        String vShaderCode = "" +
            "attribute vec4 position; \n" +
            "\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform vec4 aColor1; \n" +
            "uniform vec4 aColor2; \n" +
            "uniform vec4 aColor3; \n" +
            "uniform float minPenSize;\n" +
            "uniform float penBaseSize;\n" +
            "uniform float finalPenSizeDiff;\n" +
            "uniform float finalRatio;\n" +
            "uniform int penType;\n" +
            "varying vec4 vColor1; \n" +
            "varying vec4 vColor2; \n" +
            "varying vec4 vColor3; \n" +
            "varying vec3 vPercent; \n" +
            "varying float vPointSize; \n" +
            "float correctPenSize(float diff,float originSize){" +
            "     float outSize = originSize;\n" +
            "     if(diff < 7.0){\n" +
            "            if(originSize < 2.3){\n" +
            "               outSize = 2.3 * 1.25;" +
            "           }\n" +
            "            else\n" +
            "            {\n" +
            "                outSize = originSize * (1.17 - originSize/100.0);" +
            "           }\n" +
            "      }else\n" +
            "     if(diff < 9.0){\n" +
            "            if(originSize < 2.3){\n" +
            "               outSize = 2.3 * 1.25;" +
            "           }\n" +
            "            else\n" +
            "            {\n" +
            "                outSize = originSize * (1.165 - originSize/100.0);" +
            "           }\n" +
            "      }\n" +
            "      else{\n" +
            "            if(originSize < 2.3){\n" +
            "               outSize = 2.3 * 1.25;" +
            "           }\n" +
            "            \n" +
            "           else if(originSize < 8.0){\n" +
            "               outSize = originSize * (1.21 - originSize/100.0);" +
            "           }\n" +
            "      }\n" +
            "   return outSize;" +
            "}" +
            "void main()\n" +
            "{\n" +
            "     vColor1 = aColor1;\n" +
            "     vColor2 = aColor2;\n" +
            "     vColor3 = aColor3;\n" +
            "     gl_Position = uMVPMatrix * vec4(position.x, position.y, 0.0, 1.0);\n" +
            "     float inSize;\n" +
            "     inSize = max(minPenSize,(penBaseSize + finalPenSizeDiff * position.z) * finalRatio);" +
            "     vPointSize = correctPenSize(finalPenSizeDiff,inSize);" +
            "     vPercent = vec3(0.0, (inSize/2.0 - 3.0)/(inSize/2.0) ,1.0);\n" +
            "     gl_PointSize = vPointSize;" +
            "}\n" +
            "\n";

        // Fragments beyond radius 0.5 are discarded. From the center to percent, color goes
        // linearly from color1 to color2. From percent to 0.5 it goes from color2 to color3.
        // percent comes from the uncorrected size, 0.5 * (inSize/2 - 3) / (inSize/2). Below inSize
        // 6 percent is negative, so every fragment takes the outer branch: inSize 4 gives percent
        // -0.25 and factor (dist + 0.25) / 0.75. For corrected sizes of 5 or less, alpha is
        // instead a smooth falloff from 1 at the center to 0 at the edge.
        String fShaderCode = "" +
            "precision mediump float;\n" +
            "varying vec4 vColor1; \n" +
            "varying vec4 vColor2; \n" +
            "varying vec4 vColor3; \n" +
            "varying vec3 vPercent; \n" +
            "varying float vPointSize; \n" +
            "void main() {\n" +
            "   vec2 center = vec2(gl_PointCoord.x + 0.0, gl_PointCoord.y  + 0.0); \n" +
            "   if (length(gl_PointCoord - vec2(0.5,0.5)) > 0.5) {\n" +
            "        discard;\n" +
            "    }\n" +
            "    float dist = length(gl_PointCoord - vec2(0.5));\n" +
            "    float smallPointAlpha = 1.0 -smoothstep(0.0, 0.5, dist);\n" +
            "    float percent = vPercent.y * 0.5;\n" +
            "    \n" +
            "    if(0.0<=dist && dist< percent){" +
            "        float factor = dist/percent;\n" +
            "       float alpha = vColor1.a - (vColor1.a - vColor2.a) * factor;\n" +
            "       if(vPointSize <= 5.0)\n" +
            "           alpha = smallPointAlpha;\n" +
            "       gl_FragColor = vec4(vColor1.r - (vColor1.r - vColor2.r) * factor,vColor1.g - (vColor1.g - vColor2.g) * factor, vColor1.b - (vColor1.b - vColor2.b) * factor, alpha);" +
            "     }else if(percent <=dist && dist<0.5){\n" +
            "       float factor = (dist-percent)/(0.5-percent);\n" +
            "       float alpha = vColor2.a - (vColor2.a - vColor3.a) * factor;\n" +
            "       if(vPointSize <= 5.0)\n" +
            "           alpha = smallPointAlpha;\n" +
            "       gl_FragColor = vec4(vColor2.r - (vColor2.r - vColor3.r) * factor,vColor2.g - (vColor2.g - vColor3.g) * factor, vColor2.b - (vColor2.b - vColor3.b) * factor, alpha);" +
            "     }else\n" +
            "       gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
            "}\n" +
            "\n";

        // A zero id from either compile makes init return before creating a program, which leaves
        // programId and every location at 0.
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

        positionLoc = GLES30.glGetAttribLocation(programId, "position");
        matrixLoc   = GLES30.glGetUniformLocation(programId, "uMVPMatrix");
        color1Loc   = GLES30.glGetUniformLocation(programId, "aColor1");
        color2Loc   = GLES30.glGetUniformLocation(programId, "aColor2");
        color3Loc   = GLES30.glGetUniformLocation(programId, "aColor3");
        minSizeLoc  = GLES30.glGetUniformLocation(programId, "minPenSize");
        baseSizeLoc = GLES30.glGetUniformLocation(programId, "penBaseSize");
        sizeDiffLoc = GLES30.glGetUniformLocation(programId, "finalPenSizeDiff");
        ratioLoc    = GLES30.glGetUniformLocation(programId, "finalRatio");
        penTypeLoc  = GLES30.glGetUniformLocation(programId, "penType");
    }

    /**
     * Stores the color arrays by reference, and each needs four floats read as r, g, b, a.
     * Example: min 1, base 4, diff 6, ratio 1 and z 0.5 give inSize 7. Since diff 6 is under 7,
     * the point size is 7 * (1.17 - 0.07) = 7.7.
     */
    public void setParams(float minSizePen, float baseSizePen, float diffSizePen, float ratio, int type, float[] c1, float[] c2, float[] c3){
        minPenSize = minSizePen;
        penBaseSize = baseSizePen;
        finalPenSizeDiff = diffSizePen;
        finalRatio = ratio;
        penType = type;
        color1 = c1;
        color2 = c2;
        color3 = c3;
    }

    /**
     * draw neither binds a framebuffer nor selects the program, so call beginDraw before one or
     * more draw calls.
     */
    public void beginDraw(int frameBuffer){
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        useProgram();
    }

    /**
     * The buffer holds x, y, weight triples with a 12-byte stride, and its whole capacity is
     * drawn: 30 floats give 10 points. Every uniform is resent here, so a setParams change takes
     * effect on the next draw.
     */
    public void draw(boolean clearColorBuffer, FloatBuffer vertexBuffer) {
        if (clearColorBuffer) {
            GLES30.glClearColor(0f, 0f, 0f, 0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        }

        MatrixState.pushMatrix();
        //save the current state of the model matrix
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        MatrixState.scale(GlState.scaleX, GlState.scaleY, 1);

        vertexBuffer.position(0);
        GLES30.glUniformMatrix4fv(matrixLoc, 1, false, MatrixState.getMvpMatrix(), 0);

        GLES30.glUniform4f(color1Loc, color1[0], color1[1], color1[2], color1[3]);
        GLES30.glUniform4f(color2Loc, color2[0], color2[1], color2[2], color2[3]);
        GLES30.glUniform4f(color3Loc, color3[0], color3[1], color3[2], color3[3]);
        GLES30.glUniform1f(minSizeLoc, minPenSize);
        GLES30.glUniform1f(baseSizeLoc, penBaseSize);
        GLES30.glUniform1f(sizeDiffLoc, finalPenSizeDiff);
        GLES30.glUniform1f(ratioLoc, finalRatio);
        GLES30.glUniform1i(penTypeLoc, penType);

        // Enable alpha blending
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // Color is mixed by source alpha, while alpha accumulates as src + dst * (1 - src), so
        // overlapping dabs grow more opaque.
        GLES30.glBlendFuncSeparate(
                GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, // RGB混合因子
                GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA                           // Alpha混合因子
        );

        GLES30.glVertexAttribPointer(positionLoc, 3, GLES30.GL_FLOAT, false, 3 * 4, vertexBuffer);

        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, vertexBuffer.capacity() / 3);

        MatrixState.popMatrix();

        GLES30.glDisable(GLES30.GL_BLEND);
        // desktop GL values of GL_POINT_SMOOTH and GL_POINT_SMOOTH_HINT
        GLES30.glDisable(2832);
        GLES30.glDisable(3153);
    }

    /**
     * beginDraw calls this. The position attribute stays enabled after draw returns.
     */
    public void useProgram(){
        GLES30.glUseProgram(programId);
        GLES30.glEnableVertexAttribArray(positionLoc);
    }
}
