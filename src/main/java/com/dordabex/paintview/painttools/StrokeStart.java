/*
 * Where the current stroke began (AbstractPen.startPoint).
 */
package com.dordabex.paintview.painttools;

public class StrokeStart {
    public float x;
    public float y;
}
