/*
 * GLSL sources of the quad programs (BlendProgram, TextureBlender, TextureDrawer and the *Quad
 * programs). Every quad takes vPosition, vCoord and vMatrix; the samplers are vTexture or
 * vTexture1/vTexture2, and the alphas iAlpha or uAlpha. Two-texture shaders lay vTexture2 over
 * vTexture1 (source over, premultiplied alpha).
 */
package com.dordabex.paintview.pen.render.opengl.utils;

public class ShaderSources {

    /**
     * Only vPosition.xy reaches the matrix: z is forced to 0 and w to 1, so a vertex buffered as
     * (0.5, -0.5, 7, 3) is transformed as (0.5, -0.5, 0, 1). aCoord passes vCoord through
     * unchanged to the fragment stage.
     */
    private static final String QUAD_VERTEX =
            "attribute vec4 vPosition;\n" +
            "attribute vec2 vCoord;\n" +
            "uniform mat4 vMatrix;\n" +
            "varying vec2 aCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vMatrix * vec4(vPosition.xy, 0.0, 1.0);\n" +
            "    aCoord = vCoord;\n" +
            "}\n";

    /**
     * Outputs the sampled texel as it is, with no alpha factor, so a pass through it copies the
     * texture's premultiplied colour.
     */
    private static final String ONE_TEXTURE_FRAGMENT =
            "precision mediump float;\n" +
            "uniform sampler2D vTexture;\n" +
            "varying vec2 aCoord;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(vTexture, aCoord);\n" +
            "}\n";

    /**
     * Source over for premultiplied colours: with above.a at 0.25, three quarters of the lower
     * texel shows through, and where above is fully transparent the result equals below.
     */
    private static final String TWO_TEXTURE_FRAGMENT =
            "precision mediump float;\n" +
            "uniform sampler2D vTexture1;\n" +
            "uniform sampler2D vTexture2;\n" +
            "varying vec2 aCoord;\n" +
            "void main() {\n" +
            "    vec4 below = texture2D(vTexture1, aCoord);\n" +
            "    vec4 above = texture2D(vTexture2, aCoord);\n" +
            "    gl_FragColor = above + below * (1.0 - above.a);\n" +
            "}\n";

    public static final String vertexShader = QUAD_VERTEX;
    /**
     * Works like TWO_TEXTURE_FRAGMENT, but iAlpha first scales all four channels of the upper
     * texel. With iAlpha 0.5, a texel (0.8, 0, 0, 0.8) becomes (0.4, 0, 0, 0.4) and the lower
     * texel keeps 60 percent. iAlpha 0 leaves below unchanged, and 1 gives the plain blend.
     */
    public static final String fragmentShader =
            "precision mediump float;\n" +
            "uniform sampler2D vTexture1;\n" +
            "uniform sampler2D vTexture2;\n" +
            "uniform float iAlpha;\n" +
            "varying vec2 aCoord;\n" +
            "void main() {\n" +
            "    vec4 below = texture2D(vTexture1, aCoord);\n" +
            "    vec4 above = texture2D(vTexture2, aCoord) * iAlpha;\n" +
            "    gl_FragColor = above + below * (1.0 - above.a);\n" +
            "}\n";

    /**
     * The pairs below reuse the same three private strings, so editing one of those constants
     * changes every program that points at it.
     */
    public static final String blendVertexShader = QUAD_VERTEX;
    public static final String blendFragmentShader = TWO_TEXTURE_FRAGMENT;

    public static final String dualTextureVertexShader = QUAD_VERTEX;
    public static final String dualTextureFragmentShader = TWO_TEXTURE_FRAGMENT;

    public static final String blendedQuadVertexShader = QUAD_VERTEX;
    public static final String blendedQuadFragmentShader = ONE_TEXTURE_FRAGMENT;

    public static final String framebufferQuadVertexShader = QUAD_VERTEX;
    public static final String framebufferQuadFragmentShader = ONE_TEXTURE_FRAGMENT;

    public static final String simpleQuadVertexShader = QUAD_VERTEX;
    public static final String simpleQuadFragmentShader = ONE_TEXTURE_FRAGMENT;

    public static final String texQuadVertexShader = QUAD_VERTEX;
    public static final String texQuadFragmentShader = ONE_TEXTURE_FRAGMENT;

    public static final String textureVertexShader = QUAD_VERTEX;
    /**
     * uAlpha multiplies every channel, which keeps the texel premultiplied; uAlpha 0 yields
     * transparent black.
     */
    public static final String textureFragmentShader =
            "precision mediump float;\n" +
            "uniform sampler2D vTexture;\n" +
            "uniform float uAlpha;\n" +
            "varying vec2 aCoord;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(vTexture, aCoord) * uAlpha;\n" +
            "}\n";
}
