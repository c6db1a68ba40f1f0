/*
 * Curve-walk pen with a tiny spacing ratio of about 0.021, placing stamps roughly every 2% of the
 * pen width; getPressureBySpeed always returns fixedRatio.
 */
package com.dordabex.paintview.painttools;

public class ThinCurvePen extends CurvePen {
    public static float defaultMinSize = 2.0F;
    public float fixedRatio = 0.6971068F;
    public float baseRatio = 0.020942168F;

    public ThinCurvePen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setWidthRatio(baseRatio);
        setMinPenSize(defaultMinSize);
    }

    public static ThinCurvePen create(PenProp penProp, float scale, boolean isImport) {
        return new ThinCurvePen(penProp, scale, isImport);
    }

    @Override
    public float getPressureBySpeed(float f1, float f2, float f3) {
        return fixedRatio;
    }

    @Override
    public float calcSegmentSize(float f1, float f2, float f3)
    {
        // Spacing uses the average of both pressures, which equals either one when they match.
        float f = (f1 + f2) / 2.0F;
        return super.calcSegmentSize(f, f, f3);
    }

}
