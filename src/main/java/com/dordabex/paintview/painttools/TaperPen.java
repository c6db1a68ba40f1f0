/*
 * Taper pen on the fixed-count walk with minimum size 2, whose stamp-spacing ratio falls as the
 * pen widens.
 */
package com.dordabex.paintview.painttools;

public class TaperPen extends PathPen {
    public static float defaultMinSize = 2.0F;
    public float baseRatio = 0.386F;
    public float minRatio = 0.18F;

    public TaperPen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setMinPenSize(defaultMinSize);
        setWidthRatio(baseRatio);
    }

    public static TaperPen create(PenProp PenProp,float scale,boolean isImport) {
        return new TaperPen(PenProp,scale,isImport);
    }

    @Override
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        float minPressure = Math.min(pressureA, pressureB);

        float widthTarget = drawTool.calFinalPenSize(minPressure, speed);

        // Width 10 gives (0.386 − 0.08) × 10 = 3.06 between stamps; from width 22.6 upward the
        // ratio stays at minRatio.
        return Math.max(minRatio, baseRatio - (widthTarget - 2.0F) * 0.01F) * widthTarget;
    }
}
