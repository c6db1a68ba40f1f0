/*
 * Compiles and links four GLES 2.0 shader programs for a drawing canvas and caches each program id
 * and its attribute and uniform locations in public fields for the rendering code. The four
 * programs are a textured-quad display program, a pressure-tinted stamp program, a rotated
 * point-sprite program, and a point program that sizes, fades and scatters brush stamps. The
 * constructor, reached through getInstance, also creates one renderbuffer and attaches it to the
 * framebuffer bound at that moment, so the first getInstance call needs a thread with a current GL
 * context. Each program getter rebuilds its program when the cached id is 0, the value
 * ShaderUtil.createProgram returns on failure, and that rebuild rewrites the matching location
 * fields.
 */
package com.dordabex.glcanvas.glEngine;

import android.opengl.GLES20;

public class GLInitSingleton {

    /**
     * Created lazily by getInstance; it is public and non-final, so if other code sets it to null,
     * the next getInstance builds a fresh set of programs in the then-current context.
     */
    public static GLInitSingleton instance;
    //显示着色器
    public int displayProgram;
    /**
     * Locations in displayProgram, written only after a successful link; on failure they keep
     * their previous values (0 at first).
     */
    public int avPosition;
    public int afTexture;
    public int mvp;
    public int vColor;

    //画笔着色器
    public int fboProgram;
    /**
     * Locations in fboProgram: position and texture-coordinate attributes, the per-vertex v_alpha
     * pressure attribute, and the colour and matrix uniforms.
     */
    public int fboPosition;
    public int fboTexture;
    public int fboPressure;
    public int fboColor;
    public int fboMatrix;

    //点精灵着色器
    public int pointProgram;
    public int pointPositionHandle;      // 顶点位置属性引用
    public int pointMVPMatrixHandle;     // 总变换矩阵的引用
    public int pointMMatrix;             // 基本变换矩阵引用
    public int pointColor;
    public int pointAlpha;

    //点计算着色器
    public int pointCalcProgram;
    /**
     * Locations in pointCalcProgram: calcPosition is its single vec4 attribute packing x, y,
     * pressure and direction; the rest are vertex-shader uniforms (pen type and size terms) or
     * fragment-shader uniforms (colour, view height, segmentation weight, pen size).
     */
    public int calcPosition;
    public int calcMVPMatrix;
    public int calcPenType;
    public int calcMinPenSize;
    public int calcPenMinSize;
    public int calcFinalPenSizeDiff;
    /**
     * Holds the location of uniformDrawRatio, which calFinalPenSize multiplies into the point
     * size.
     */
    public int calcCalcDrawRatioUnused;
    public int calcColor;
    public int calcViewHeight;
    public int calcSegmentation;
    public int calcPenSize;

    //渲染缓冲
    public int[] renderIds = new int[1];


    /**
     * aPosition packs x and y in xy, the sprite size in pixels in z and a rotation angle in w;
     * only xy goes through uMVPMatrix, and v_alpha is forwarded unchanged as v_pressure.
     */
    public String pointVertexShader = "uniform mat4 uMVPMatrix; //总变换矩阵\n" +
            "\n" +
            "uniform mat4 uMMatrix;//基本变换矩阵总矩阵\n" +
            "\n" +
            "attribute vec4 aPosition;  //从渲染管线接收的顶点位置属性\n" +
            "varying vec4 vPosition; //用于传递给片元着色器的顶点位置属性\n" +
            "attribute float v_alpha;\n" +
            "varying float v_pressure;\n" +
            "varying float v_angle;\n" +
            "\n" +
            "void main()     \n" +
            "{//主函数          \n" +
            "   gl_PointSize= aPosition.z;//设置点精灵对应点的尺寸\n" +
            "   gl_Position = uMVPMatrix * vec4(aPosition.xy,0,1); //根据总变换矩阵计算此次绘制此顶点位置\n" +
            "   vPosition=vec4(aPosition.xyz,aPosition.w); //计算顶点位置属性，并将其传递给片元着色器\n" +
            "    v_pressure = v_alpha;\n" +
            "   v_angle = aPosition.w;\n" +
            "\n" +
            "}                      ";
    /**
     * Rotates gl_PointCoord by v_angle radians about the sprite centre before sampling; e.g. angle
     * π/2 turns coordinate (1.0, 0.5) into offset (0, 0.5) and samples (0.5, 1.0). Only the
     * texel's alpha is used, times av_Color and v_pressure.
     */
    public String pointFragmentShader = "precision mediump float;//给出默认浮点精度\n" +
            "uniform sampler2D sTexture;//纹理内容数据\n" +
            "\n" +
            "varying vec4 vPosition;//接收从顶点着色器传过来的片元位置属性\n" +
            "uniform vec4 av_Color;//改变纹理的颜色\n" +
            "varying float v_pressure;//透明度\n" +
            "varying float v_angle;\n" +
            "void main()\n" +
            "{\n" +
            "\n" +
            "    float x=gl_PointCoord.x-0.5;\n" +
            "    float y=gl_PointCoord.y-0.5;\n" +
            "    float angle = v_angle;\n" +
            "    float nx=(cos( angle ) * x - sin( angle ) * y);\n" +
            "    float ny = (sin( angle ) * x + cos( angle ) * y);\n" +
            "     vec4 textureColor = texture2D( sTexture, vec2( nx+0.5,ny+0.5) );\n" +
            "    gl_FragColor = textureColor.a * av_Color * v_pressure;\n" +
            "\n" +
            "}              ";


    /**
     * Synchronized so concurrent first callers build just one instance; the GL work runs on
     * whichever thread calls first.
     */
    public static synchronized GLInitSingleton getInstance() {
        if (instance == null) {
            instance = new GLInitSingleton();
        }
        return instance;
    }


    /**
     * The four program builds do not depend on each other; one that fails leaves its id at 0 for
     * its getter to retry.
     */
    public GLInitSingleton() {
        initRenderBuffer();
        initDisplayProgram();
        initFboProgram();
        loadPointShader();
        loadPointCalculate();
    }

    /**
     * Retries the build when the id is 0; the retry also rewrites every calc* location.
     */
    public int getPointCalculateProgram() {
        if (pointCalcProgram == 0) {
            loadPointCalculate();
        }
        return pointCalcProgram;
    }


    /**
     * Sets the clear colour to opaque white, then attaches a new renderbuffer as colour attachment
     * 0 of whatever framebuffer is bound now; if generation yields 0, nothing is attached and
     * getRenderId retries.
     */
    public final void initRenderBuffer(){
        GLES20.glClearColor(1,1,1,1);
        GLES20.glGenRenderbuffers(1, renderIds, 0);
        if(renderIds[0]==0) return;
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderIds[0]);
        //设置绘制内容到FrameBuffer的colorAttachment上
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, renderIds[0]);
    }

    /**
     * Positions go through av_Matrix, and the texture is sampled at the interpolated af_Position
     * and written unchanged, alpha included.
     */
    public final void initDisplayProgram() {
        final String DISPLAY_VERTEX_SHADER_STRING =
                "attribute vec4 av_Position;" + "attribute vec2 af_Position;"
                        + "varying vec2 v_texPo;" + "uniform mat4 av_Matrix;"
                        + "void main() {" + "    v_texPo = af_Position;"
                        + "    gl_Position = av_Matrix*av_Position;" + "}";
        final String DISPLAY_FRAGMENT_SHADER_STRING =
                "precision mediump float;" + "varying vec2 v_texPo;"
                        + "uniform sampler2D sTexture;" + "void main() {"
                        + "    vec4 textureColor=texture2D(sTexture, v_texPo);"
                        + "    gl_FragColor=textureColor;" + "}";
        displayProgram = ShaderUtil.createProgram(DISPLAY_VERTEX_SHADER_STRING, DISPLAY_FRAGMENT_SHADER_STRING);
        if(displayProgram > 0){
            avPosition = GLES20.glGetAttribLocation(displayProgram, "av_Position");
            afTexture  = GLES20.glGetAttribLocation(displayProgram, "af_Position");
            mvp  = GLES20.glGetUniformLocation(displayProgram, "av_Matrix");
            vColor =  GLES20.glGetUniformLocation(displayProgram, "av_Color");
        }
    }

    /**
     * Only the texel's alpha is used: it scales av_Color, and the per-vertex v_alpha scales it
     * again. A texel alpha of 1 with v_alpha 0.5 therefore outputs half of av_Color in all four
     * channels.
     */
    public final void initFboProgram() {
        final String FBO_VERTEX_SHADER_STRING =
                "attribute vec4 av_Position;"
                        + "attribute vec2 af_Position;"
                        + "attribute float v_alpha;"// 压力
                        + "varying vec2 v_texPo;" + "varying float v_pressure;"
                        + "uniform mat4 av_Matrix;" + "void main() {"
                        + "    v_texPo = af_Position;"
                        + "    v_pressure = v_alpha;"
                        + "    gl_Position = av_Matrix*av_Position;" + "}";
        final String FBO_FRAGMENT_SHADER_STRING =
                "precision mediump float;" + "varying vec2 v_texPo;"
                        + "varying float v_pressure;"
                        + "uniform sampler2D sTexture;"
                        + "uniform vec4 av_Color;" + "void main() {"
                        + "    vec4 textureColor=texture2D(sTexture, v_texPo);"
                        + "    gl_FragColor=textureColor.a*av_Color*v_pressure;"
                        + "}";
        fboProgram = ShaderUtil.createProgram(FBO_VERTEX_SHADER_STRING, FBO_FRAGMENT_SHADER_STRING);
        if(fboProgram > 0) {
            fboPosition = GLES20.glGetAttribLocation(fboProgram, "av_Position");
            fboTexture = GLES20.glGetAttribLocation(fboProgram, "af_Position");
            fboColor = GLES20.glGetUniformLocation(fboProgram, "av_Color");
            // Pressure is an attribute, so it is supplied per vertex rather than as a uniform.
            fboPressure = GLES20.glGetAttribLocation(fboProgram, "v_alpha");
            fboMatrix = GLES20.glGetUniformLocation(fboProgram, "av_Matrix");
        }
    }

    public int getAfTexture() {
        return afTexture;
    }

    public int getAvPosition() {
        return avPosition;
    }

    /**
     * A rebuild here also rewrites avPosition, afTexture, mvp and vColor, so read those after
     * calling this.
     */
    public int getDisplayProgram() {
        if (displayProgram == 0) {
            initDisplayProgram();
        }
        return displayProgram;
    }

    public int getFboColor() {
        return fboColor;
    }

    public int getFboMatrix() {
        return fboMatrix;
    }

    public int getFboPosition() {
        return fboPosition;
    }

    public int getFboPressure() {
        return fboPressure;
    }

    public int getFboProgram() {
        if (fboProgram == 0) {
            initFboProgram();
        }
        return fboProgram;
    }

    public int getFboTexture() {
        return fboTexture;
    }

    public int getMVP() {
        return mvp;
    }

    public int getPointAlpha() {
        return pointAlpha;
    }

    public int getPointColor() {
        return pointColor;
    }

    public int getPointMMatrix() {
        return pointMMatrix;
    }

    public int getPointMVPMatrixHandle() {
        return pointMVPMatrixHandle;
    }

    public int getPointPositionHandle() {
        return pointPositionHandle;
    }

    public int getPointProgram() {
        if (pointProgram == 0) {
            loadPointShader();
        }
        return pointProgram;
    }

    /**
     * Returns the shared array itself; a zero id triggers another initRenderBuffer, which also
     * resets the clear colour.
     */
    public int[] getRenderId() {
        if(renderIds[0]==0) initRenderBuffer();
        return renderIds;
    }

    public int getvColor() {
        return vColor;
    }

    /**
     * Each point is one stroke sample: position.xy is its location, z its pressure and w the
     * stroke direction. Point size is max(uniformMinPenSize, (uniformPenMinSize +
     * uniformFinalPenSizeDiff·p)·uniformDrawRatio), where p is the pressure for pen types 1 and 3
     * and 1.0 otherwise. With min 2, penMin 4, diff 6, ratio 1 and pressure 0.5, type 1 gives 7
     * and type 2 gives 10. Types 3 and 4 get alpha clamp(pressure²·2d, d, 2d) with their own
     * constant d, so pressures up to about 0.71 stay at d; other types keep alpha 1.
     */
    public void loadPointCalculate() {
        // For type 3, the angle is |xo·yo·314.15926| mod 360, with x and y truncated to two
        // decimals; x 1.234, y 2 gives about 772.8, so 52.8, which cos/sin use as radians. The
        // loop places three sub-points at y offsets −w, 0, +w, where w = size/(3 + 3.334 −
        // p·10/3), about size/3 at pressure 1. Each is jittered by a pseudo-random r in [−0.5,
        // 0.5), rotated by the direction about (x, y), and stored in v_texPo.
        String pointCalculateVertexShader = "attribute vec4 position; \n" +
                "\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "uniform int internalPenType;\n" +
                "uniform float uniformMinPenSize;\n" +
                "uniform float uniformPenMinSize;\n" +
                "uniform float uniformFinalPenSizeDiff;\n" +
                "uniform float uniformDrawRatio;\n" +
                "\n" +
                "varying float v_pressure;\n" +
                "varying float v_angle;\n" +
                "varying vec2 v_texPo[3];\n" +
                "\n" +
                "float rand(float n) {\n" +
                "    return fract(sin(n) * 43758.5453123);\n" +
                "}" +
                "float calFinalPenSize(float pressure) {\n" +
                "    \n" +
                "    float ratio = uniformDrawRatio;\n" +
                "    \n" +
                "    float p = 1.0;\n" +
                "    if (internalPenType == 1 || internalPenType == 3) {\n" +
                "       p = pressure;\n" +
                "    }\n" +
                "    float value1 = max(uniformMinPenSize, (uniformPenMinSize+ uniformFinalPenSizeDiff * p) * ratio);\n" +
                "    return value1;" +
                "}\n" +
                "\n" +
                "float getCalAlpha(float pressure) {\n" +
                "    float alphaValue = 1.0;" +
                "    if (internalPenType == 4 ) {//马克笔\n" +
                "        float alphaDefault = 0.2360784;\n" +
                "        float alphaMax = alphaDefault * 2.0;\n" +
                "        alphaValue = pow(pressure,2.0)  * alphaMax;\n" +
                "        alphaValue = clamp(alphaValue, alphaDefault, alphaMax);// clamp(x,min,max)夹具函数\n" +
                "    }\n" +
                "    if (internalPenType == 3 ) {//铅笔\n" +
                "        float alphaDefault = 0.433725;\n" +
                "        float alphaMax = alphaDefault * 2.0;\n" +
                "        alphaValue = pow(pressure,2.0)  * alphaMax;\n" +
                "        alphaValue = clamp(alphaValue, alphaDefault, alphaMax);// clamp(x,min,max)夹具函数\n" +
                "    }\n" +
                "    return alphaValue;\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    float x = position.x;\n" +
                "    float y = position.y;\n" +
                "    float p = position.z;\n" +
                "    float direction = position.w;\n" +
                "    float size = calFinalPenSize(p);\n" +
                "    float angle = 0.0;\n" +
                "    float alpha = 1.0;\n" +
                "    \n" +
                "    if (internalPenType == 3) {//铅笔\n" +
                "        float xo = float(int(x * 100.0)) / 100.0;\n" +     //取小数点后两位
                "        float yo = float(int(y * 100.0)) / 100.0;\n" +
                "        float value = abs(float(xo * yo * (3.1415926 * 100.0)));\n" +  //随机数
                "        //大小抖动效果\n" +
                "        angle = float(mod(value, 360.0));// mod(x,y)取模运算\n" +
                "    }\n" +
                "    alpha = getCalAlpha(p);\n" +
                "    \n" +
                "    v_pressure = alpha;\n" +
                "    v_angle = angle;\n" +
                "    \n" +
                "    gl_Position = uMVPMatrix * vec4(x, y, 0.0, 1.0);\n" +     //根据总变换矩阵计算绘制此次点的位置
                "    gl_PointSize = size;\n" +
                // 粒子效果
                "    vec2 v_Position = vec2(x, y);\n" +
                "    float v_PointSize = gl_PointSize;\n" +
                "    float pValue = p * 10.0/3.0;\n" +
                "    float rectWidth = v_PointSize/(3.0 + (3.334-pValue));\n" +
                "    float rectCenterX = rectWidth/2.0;\n" +
                "    float x5 = v_Position.x;\n" +
                "    for (int j = 0; j < 3; j++ ) {\n" +
                "       float y5 = v_Position.y + (rectWidth * (-1.0 + float(j)));\n" +
                "       float r5 = rand(x5+y5+(float(j) * 313.0));\n" +
                "       r5 = ((r5*2.0-1.0)*0.5);\n" +
                "       float x6 = x5 + (v_PointSize/3.0) * r5;\n" +
                "       float y6 = y5 + rectWidth * r5;\n" +
                "       float x7 = x6-v_Position.x;\n" +
                "       float y7 = y6-v_Position.y;\n" +
                "       float sideAngle = direction;" +
                "       float nx = (cos( sideAngle ) * x7 - sin( sideAngle ) * y7);\n" +
                "       float ny = (sin( sideAngle ) * x7 + cos( sideAngle ) * y7);\n" +
                "       v_texPo[j] = vec2(nx+v_Position.x, ny+v_Position.y);" +
                "    }" +
                "}\n" +
                "\n";


        // With isSegmentation 0 the output is the whole sprite, texel alpha × av_Color ×
        // v_pressure; with 1 it is pencilDraw's result, and values in between blend the two (both
        // are always computed). pencilDraw flips gl_FragCoord.y with viewHeight, so v_texPo must
        // be top-left-origin window pixels. Each sub-point whose square of side uniformPenSize/3
        // contains the fragment adds one cell, composited as c + t·(1 − c.a). The cell index is
        // floor(mod(v_angle + 313i, 6)), and textColor samples diagonal cell (index, index) of a
        // 6×6 texture grid.
        String pointCalculateFragmentShader = "precision mediump float;\n" +
                "varying float v_pressure;//透明度\n" +
                "varying float v_angle;\n" +
                "varying vec2 v_texPo[3];\n" +
                "\n" +
                "uniform vec4 av_Color;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform float viewHeight;\n" +
                "uniform float isSegmentation;\n" +
                "uniform float uniformPenSize;\n" +
                "\n" +
                "vec4 textColor(float coordX,float coordY, float angle, sampler2D tex, float total, float index) {\n" +
                "    float centerTotal = total * 2.0;" +
                "    float x = coordX-1.0/centerTotal;\n" +
                "    float y = coordY-1.0/centerTotal;\n" +
                "    float nx = (cos( angle ) * x - sin( angle ) * y);\n" +
                "    float ny = (sin( angle ) * x + cos( angle ) * y);\n" +
                "    vec4 textureColor = texture2D( tex, vec2( index/total + nx + 1.0/centerTotal,  index/total +  ny + 1.0/centerTotal));\n" +
                "    return textureColor.a * av_Color * v_pressure;\n" +
                "}\n" +
                "vec4 drawPoint(float x, float y, float width, float angle, sampler2D tex, float total, float index) {\n" +
                "    float fragCoordX = gl_FragCoord.x;\n" +
                "    float fragCoordY = viewHeight - gl_FragCoord.y;" +
                "    float coordX = (fragCoordX - (x- width/2.0)) / width;\n" +
                "    float coordY = 1.0 - ((fragCoordY - (y- width/2.0)) / width);\n" +
                "    coordX = clamp(coordX, 0.0, 1.0);\n" +
                "    coordY = clamp(coordY, 0.0, 1.0);\n" +
                "    vec4 textureColor = textColor(coordX/total, coordY/total, angle, tex, total, index);\n" +
                "    return textureColor;\n" +
                "}\n" +
                "vec4 pencilDraw(void) {\n" +
                "    float fragCoordX = gl_FragCoord.x;\n" +
                "    float fragCoordY = viewHeight - gl_FragCoord.y;\n" +
                "        vec4 textureColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "    float size = uniformPenSize/3.0;\n" +
                "    for (int i = 0; i< 3; i++ ) {\n" +
                "       vec2 vItem = v_texPo[i];" +
                "       float x = vItem.x;" +
                "       if (fragCoordX > x - size/2.0 && fragCoordX < x + size/2.0) {\n" +
                "           float y = vItem.y;\n" +
                "           if (fragCoordY > y - size/2.0 && fragCoordY < y + size/2.0) {\n" +
                "               float n = float(i);\n" +
                "               float value = v_angle + n * 313.0;\n" +
                "               float anglePoint = float(mod(value, 360.0));\n" +
                "               float index = floor(mod(value, 6.0));\n" +
                "               index = clamp(index, 0.0, 5.0);\n" +
                "               vec4 t1 = drawPoint(x, y, size, anglePoint, sTexture, 6.0, index);\n" +
                "               textureColor = textureColor + t1 * (1.0-textureColor.a);\n" +
                "           }" +
                "       }" +
                "    }" +
                "    return textureColor;\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 t0 = texture2D( sTexture, gl_PointCoord);\n" +
                "    \n" +
                "    vec4 textureColor =  t0.a * av_Color * v_pressure;//单个显示\n" +
                "    vec4 t1 = pencilDraw();\n" +
                "    gl_FragColor = textureColor * (1.0 - isSegmentation) + t1 * isSegmentation;\n" +
                "}\n" +
                "\n";


        // In that grid, index 2 spans 2/6 to 3/6 on both axes; a fragment at the middle of its
        // square maps to 0.5/6, is recentred to 0, and samples 2/6 + 1/12 = 5/12, the cell centre.
        pointCalcProgram = ShaderUtil.createProgram(pointCalculateVertexShader, pointCalculateFragmentShader);

        // Names must match the shader text exactly; a name that is not an active variable yields
        // -1, and GL silently ignores uniform writes to location -1.
        calcPosition = GLES20.glGetAttribLocation(pointCalcProgram, "position");

        calcMVPMatrix = GLES20.glGetUniformLocation(pointCalcProgram, "uMVPMatrix");
        // internalPenType is an int uniform, so it must be set with glUniform1i; the float
        // uniforms take glUniform1f.
        calcPenType = GLES20.glGetUniformLocation(pointCalcProgram, "internalPenType");
        calcMinPenSize = GLES20.glGetUniformLocation(pointCalcProgram, "uniformMinPenSize");
        calcPenMinSize = GLES20.glGetUniformLocation(pointCalcProgram, "uniformPenMinSize");
        calcFinalPenSizeDiff = GLES20.glGetUniformLocation(pointCalcProgram, "uniformFinalPenSizeDiff");
        calcCalcDrawRatioUnused = GLES20.glGetUniformLocation(pointCalcProgram, "uniformDrawRatio");
        calcColor = GLES20.glGetUniformLocation(pointCalcProgram, "av_Color");
        calcViewHeight = GLES20.glGetUniformLocation(pointCalcProgram, "viewHeight");
        calcSegmentation = GLES20.glGetUniformLocation(pointCalcProgram, "isSegmentation");
        // Sets only the sub-point square side in the fragment shader; the vertex-side point size
        // is not passed to it.
        calcPenSize = GLES20.glGetUniformLocation(pointCalcProgram, "uniformPenSize");
    }

    /**
     * Builds pointProgram from the two public shader strings and rewrites its five location
     * fields; getPointProgram calls this again when the id is 0.
     */
    public void loadPointShader() {
        pointProgram = ShaderUtil.createProgram(pointVertexShader, pointFragmentShader);
        pointPositionHandle = GLES20.glGetAttribLocation(pointProgram, "aPosition");
        // 获取程序中总变换矩阵引用id
        pointMVPMatrixHandle = GLES20.glGetUniformLocation(pointProgram, "uMVPMatrix");
        // 获取位置、旋转变换矩阵
        pointMMatrix = GLES20.glGetUniformLocation(pointProgram, "uMMatrix");
        // 获取程序中顶点颜色属性引用id
        pointColor = GLES20.glGetUniformLocation(pointProgram, "av_Color");
        // 获取程序中透明度属性引用id
        pointAlpha = GLES20.glGetAttribLocation(pointProgram, "v_alpha");
    }
}
