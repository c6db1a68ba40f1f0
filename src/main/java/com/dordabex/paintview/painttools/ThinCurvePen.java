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
    public float getPressureBySpeed(float toX, float toY, float pressure) {
        return fixedRatio;
    }

    @Override
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        // Spacing uses the average of both pressures, which equals either one when they match.
        float meanPressure = (pressureA + pressureB) / 2.0F;
        return super.calcSegmentSize(meanPressure, meanPressure, speed);
    }

}
