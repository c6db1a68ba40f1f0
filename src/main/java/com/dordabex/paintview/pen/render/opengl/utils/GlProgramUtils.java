/*
 * The pen programs' name for ShaderUtil: createProgram compiles and links a vertex and a fragment
 * shader.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

import com.dordabex.glcanvas.glEngine.ShaderUtil;

public class GlProgramUtils extends ShaderUtil {
}
