/*
 * Declares an empty class that holds no state and has no methods.
 */
package com.dordabex.glcanvas.glEngine;

public class PointShader {
}
