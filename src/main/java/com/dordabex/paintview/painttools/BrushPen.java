/*
 * FlatPen with nothing changed, built through create2.
 */
package com.dordabex.paintview.painttools;

public class BrushPen extends FlatPen {

    public BrushPen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);
    }

    public static BrushPen create2(PenProp penProp, float scale, boolean isImport) {
        return new BrushPen(penProp, scale, isImport);
    }
}
