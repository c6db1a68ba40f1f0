/*
 * Draws stroke points as round sprites whose color shades from a center color through a middle
 * color to a rim color. initProgram compiles the inline shaders and caches their locations, and
 * setParams stores the size and color values. beginDraw binds the target framebuffer and the
 * program and enables the position array. draw then uploads the transformed MVP and the uniforms
 * and renders every vertex in the buffer as one GL point. draw binds neither framebuffer nor
 * program itself, so beginDraw must come first for each target.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

import java.nio.FloatBuffer;

/**
 *
 * 绘制点
 *
 */
public class PenPointShader {

    public int program;
    public int positionAttrib;
    public int matrixUniform;

    //参数传入
    public int color1Uniform,color2Uniform,color3Uniform;
    public int minPenSizeUniform,penBaseSizeUniform,finalPenSizeDiffUniform,finalRatioUniform,penTypeUniform;
    public int vertexShader,fragmentShader;
    /**
     * Stored by setParams and uploaded as uniforms on every draw; the shader uses minPenSize,
     * penBaseSize and finalRatio to size each point.
     */
    public float minPenSize,penBaseSize,finalPenSizeDiff,finalRatio;
    public int penType;
    /**
     * RGBA arrays of at least four floats: color1 at the center, color2 at the inner ring
     * boundary, color3 at the rim. They start null, so setParams must run before the first draw.
     */
    public float color1[],color2[],color3[];

    public void initProgram(){
        // The point diameter is max(minPenSize, penBaseSize) * finalRatio, and vPercent.y is the
        // share of the radius left inside a 3-unit rim, computed from the size before finalRatio:
        // for inSize 20 it is (10-3)/10 = 0.7.
        String vertexShaderStr="attribute vec4 position; \n" +
                "uniform vec4 aColor1; \n" +
                "uniform vec4 aColor2; \n" +
                "uniform vec4 aColor3; \n" +
                "\n" +
                "uniform mat4 uMVPMatrix;\n"+
                "uniform float minPenSize;\n"+
                "uniform float penBaseSize;\n"+
                "uniform float finalPenSizeDiff;\n"+
                "uniform float finalRatio;\n"+
                "uniform int penType;\n"+
                "varying vec4 vColor1; \n" +
                "varying vec4 vColor2; \n" +
                "varying vec4 vColor3; \n" +
                "varying vec3 vPercent; \n" +//大圆percent,完整percent,小圆percent
                "varying float vPointSize; \n" +
                "float correctBallSize(float diff,float originSize){ " +
                "    float outSize = 0.0;\n" +
                "     if(diff < 5.0){\n" +
                "            if(diff < 4.0){\n" +
                "                outSize = originSize * (1.35 - originSize/100.0);" +
                "           }\n" +
                "            else\n" +
                "            {\n" +
                "                outSize = originSize * 1.32;" +
                "           }\n" +
                "      }else\n" +
                "     if(diff < 7.0){\n" +
                "          outSize = originSize * (1.25 - originSize/100.0);" +
                "      }else\n" +
                "     if(diff < 9.0){\n" +
                "          outSize = originSize * (1.16 - originSize/100.0);" +
                "      }\n" +
                "      else{\n" +
                "          outSize = originSize * (1.18 - originSize/100.0);" +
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
                "     inSize = max(minPenSize,penBaseSize);" +
                "     vPointSize = inSize * finalRatio;" +
                "     vPercent = vec3(0.0, (inSize/2.0 - 3.0)/(inSize/2.0) ,1.0);\n" +
                "     gl_PointSize = vPointSize;" +
                "}\n" +
                "\n";
        // Fragments outside the inscribed circle are discarded. With percent = vPercent.y*0.5 in
        // point-coordinate units, distances below percent fade color1 into color2 and the rest
        // fade color2 into color3. Example: percent 0.35 and dist 0.425 give factor
        // (0.425-0.35)/0.15 = 0.5, halfway from color2 to color3. When inSize is below 6,
        // vPercent.y and percent turn negative, so every fragment takes the second branch.
        String fragmentShaderStr="precision mediump float;\n"+
                "varying vec4 vColor1; \n" +
                "varying vec4 vColor2; \n" +
                "varying vec4 vColor3; \n" +
                "varying vec3 vPercent; \n" +//大圆percent,完整percent,小圆percent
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
                "       gl_FragColor = vec4(vColor1.r - (vColor1.r - vColor2.r) * factor,vColor1.g - (vColor1.g - vColor2.g) * factor, vColor1.b - (vColor1.b - vColor2.b) * factor, alpha);" +    // color transit //
                "     }else if(percent <=dist && dist<0.5){\n" +
                "       float factor = (dist-percent)/(0.5-percent);\n" +
                "       float alpha = vColor2.a - (vColor2.a - vColor3.a) * factor;\n" +
                "       gl_FragColor = vec4(vColor2.r - (vColor2.r - vColor3.r) * factor,vColor2.g - (vColor2.g - vColor3.g) * factor, vColor2.b - (vColor2.b - vColor3.b) * factor, alpha);" +    // color transit //
                "     }else\n" +
                "       gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
                "}\n" +
                "\n";
        vertexShader = GlState.compileShader(GLES30.GL_VERTEX_SHADER, vertexShaderStr);
        fragmentShader = GlState.compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderStr);

        // On a compile failure program keeps its previous value and no locations are looked up.
        if (vertexShader == 0 || fragmentShader == 0) {
            return;
        }

        program = GLES30.glCreateProgram();             // 创建OpenGL ES程序
        GLES30.glAttachShader(program, vertexShader);   // 将顶点着色器加入到程序
        GLES30.glAttachShader(program, fragmentShader); // 将片元着色器加入到程序中
        GLES30.glLinkProgram(program);                  // 链接着色器

        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);

        color1Uniform = GLES30.glGetUniformLocation(program, "aColor1");
        color2Uniform = GLES30.glGetUniformLocation(program, "aColor2");
        color3Uniform = GLES30.glGetUniformLocation(program, "aColor3");
        positionAttrib = GLES30.glGetAttribLocation(program, "position");
        matrixUniform = GLES30.glGetUniformLocation(program, "uMVPMatrix");
        minPenSizeUniform = GLES30.glGetUniformLocation(program, "minPenSize");
        penBaseSizeUniform = GLES30.glGetUniformLocation(program, "penBaseSize");
        finalPenSizeDiffUniform = GLES30.glGetUniformLocation(program, "finalPenSizeDiff");
        finalRatioUniform = GLES30.glGetUniformLocation(program, "finalRatio");
        penTypeUniform = GLES30.glGetUniformLocation(program, "penType");
    }


    /**
     * Keeps the color arrays by reference, so changing a caller's array after this call changes
     * what the next draw uploads.
     */
    public void setParams(float minPenSizeParam, float penBaseSizeParam, float finalPenSizeDiffParam, float finalRatioParam,int penTypeParam,float[] color1Param,float[] color2Param,float[] color3Param){
        minPenSize = minPenSizeParam;
        penBaseSize = penBaseSizeParam;
        finalPenSizeDiff = finalPenSizeDiffParam;
        finalRatio = finalRatioParam;
        penType = penTypeParam;
        color1 = color1Param;
        color2 = color2Param;
        color3 = color3Param;
    }

    /**
     * Call once per target before one or more draw calls; it also enables the position attribute
     * array that draw relies on.
     */
    public void beginDraw(int frame){
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,frame);//绑定帧缓存
        useProgram();
    }

    public void draw(boolean clear,FloatBuffer vertexBuffer){

        if(clear){
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
        }

        // Pan and zoom from GlState are applied after pushMatrix and before the MVP is read, so
        // the uploaded matrix includes them; the popMatrix at the end pairs with this push.
        MatrixState.pushMatrix();
        MatrixState.translate(GlState.offsetX, GlState.offsetY, 0);
        MatrixState.scale(GlState.scaleX,GlState.scaleY,0);
        // Rewinds the buffer so the attribute pointer starts at the first vertex, whatever the
        // caller left as position.
        vertexBuffer.position(0);
        GLES30.glUniformMatrix4fv(this.matrixUniform, 1,false, MatrixState.getMvpMatrix(), 0);

        GLES30.glUniform4f(color1Uniform,color1[0],color1[1],color1[2],color1[3]);
        GLES30.glUniform4f(color2Uniform,color2[0],color2[1],color2[2],color2[3]);
        GLES30.glUniform4f(color3Uniform,color3[0],color3[1],color3[2],color3[3]);

        //线粗细设置值
        GLES30.glUniform1f(minPenSizeUniform,minPenSize);
        GLES30.glUniform1f(penBaseSizeUniform,penBaseSize);
        GLES30.glUniform1f(finalPenSizeDiffUniform,finalPenSizeDiff);
        GLES30.glUniform1f(finalRatioUniform,finalRatio);
        GLES30.glUniform1i(penTypeUniform,penType);

        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // Color is blended over the target by source alpha, while the stored alpha accumulates as
        // src + dst*(1-src), e.g. 0.5 over 0.5 gives 0.75.
        GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA,GLES30.GL_ONE_MINUS_SRC_ALPHA,GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);

        //xyzs形式
        GLES30.glVertexAttribPointer(positionAttrib, 4, GLES30.GL_FLOAT, false, 16,vertexBuffer);
        // Each vertex is four floats x, y, z, s at a 16-byte stride, and the shader uses only x
        // and y. The count is capacity/4, so a 40-float buffer draws 10 points, and the whole
        // capacity must hold vertices whatever the limit is.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, vertexBuffer.capacity() / 4);

        MatrixState.popMatrix();

        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Enables the position array here rather than in draw, so each draw after beginDraw reuses
     * this state.
     */
    public void useProgram() {
        GLES30.glUseProgram(program);
        GLES30.glEnableVertexAttribArray(positionAttrib);
    }
}
