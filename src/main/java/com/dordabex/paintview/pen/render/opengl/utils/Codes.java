/*
 * Three process-wide mutable int values, each starting at zero.
 */
package com.dordabex.paintview.pen.render.opengl.utils;

public class Codes {

    public static int firstCode = 0;

    public static int secondCode = 0;

    public static int thirdCode = 0;

}
