/*
 * Result of EglHelper.initialize.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

public enum GlError {
    OK,
    ConfigErr
}
