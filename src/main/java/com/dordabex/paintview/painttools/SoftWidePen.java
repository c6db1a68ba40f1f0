/*
 * Curve-walk pen like WidePen but with spacing ratio about 0.244 and pen alpha 150.
 * getPressureBySpeed always returns fixedRatio, and alphaFactor is not read in this class.
 */
package com.dordabex.paintview.painttools;

public class SoftWidePen extends CurvePen {
    public static float defaultMinSize = 2.0F;
    public static float alphaFactor = 0.3F;
    public float fixedRatio = 0.6971068F;
    public float baseRatio = 0.24376868F;

    public SoftWidePen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setWidthRatio(baseRatio);
        setMinPenSize(defaultMinSize);
        onModeChanged(150);
    }

    public static SoftWidePen create(PenProp penProp, float scale, boolean isImport) {
        return new SoftWidePen(penProp, scale, isImport);
    }

    @Override
    public float getPressureBySpeed(float toX, float toY, float pressure)
    {
        return fixedRatio;
    }

    @Override
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        // Spacing uses the average of both pressures: 0.4 and 0.8 give 0.6.
        float meanPressure = (pressureA + pressureB) / 2.0F;
        return super.calcSegmentSize(meanPressure, meanPressure, speed);
    }


}
