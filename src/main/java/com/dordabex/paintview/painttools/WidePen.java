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
    public float getPressureBySpeed(float toX, float toY, float pressure) {
        return fixedRatio;
    }

    @Override
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        // Spacing uses the average of both pressures; when both are equal, as in the curve walk,
        // the average is that same value.
        float meanPressure = (pressureA + pressureB) / 2.0F;
        return super.calcSegmentSize(meanPressure, meanPressure, speed);
    }

}
