/*
 * Curve-walk pen with minimum size 2 and spacing ratio about 0.209; getPressureBySpeed always
 * returns fixedRatio.
 */
package com.dordabex.paintview.painttools;

public class WidePen extends CurvePen {
    public static float defaultMinSize = 2.0F;
    public float fixedRatio = 0.6971068F;
    public float baseRatio = 0.20942168F;

    public WidePen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setWidthRatio(baseRatio);
        setMinPenSize(defaultMinSize);
    }

    public static WidePen create(PenProp penProp, float scale, boolean isImport) {
        return new WidePen(penProp, scale, isImport);
    }

    @Override
    public float getPressureBySpeed(float f1, float f2, float f3) {
        return fixedRatio;
    }

    @Override
    public float calcSegmentSize(float f1, float f2, float f3)
    {
        // Spacing uses the average of both pressures; when both are equal, as in the curve walk,
        // the average is that same value.
        float f = (f1 + f2) / 2.0F;
        return super.calcSegmentSize(f, f, f3);
    }

}
