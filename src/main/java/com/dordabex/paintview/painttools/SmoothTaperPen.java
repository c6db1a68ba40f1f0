/*
 * Taper pen on the stepwise curve walk. Its spacing ratio starts at 0.386, falls by 0.01 per unit
 * of width above 2 and never drops below 0.18.
 */
package com.dordabex.paintview.painttools;

public class SmoothTaperPen extends CurvePen {
    public static float defaultMinSize = 2.0F;
    public float baseRatio = 0.386F;
    public float minRatio = 0.18F;

    public SmoothTaperPen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setWidthRatio(baseRatio);
        setMinPenSize(defaultMinSize);
    }

    public static SmoothTaperPen create(PenProp penProp, float scale, boolean isImport) {
        return new SmoothTaperPen(penProp, scale, isImport);
    }
    @Override
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        float minPressure = Math.min(pressureA, pressureB);
        float widthTarget = drawTool.calFinalPenSize(minPressure, speed);

        // Width 10 gives (0.386 − 0.08) × 10 = 3.06 between stamps.
        return Math.max(minRatio, baseRatio - (widthTarget - 2.0F) * 0.01F) * widthTarget;
    }
}
