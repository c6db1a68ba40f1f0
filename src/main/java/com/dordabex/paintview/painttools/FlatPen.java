/*
 * Path pen with a very small spacing ratio and double sampling on, so flagged first and last
 * stamps are stored twice. getPressureBySpeed returns the same constant whatever its inputs.
 */
package com.dordabex.paintview.painttools;

public class FlatPen extends PathPen {
    public static float defaultMinSize = 2.0F;
    public static float flatRatio = 2.5217392F;
    public float flatBaseRatio = 0.03130F;

    public FlatPen(PenProp penProp, float scale, boolean isImport) {
        super(penProp, scale, isImport);

        setWidthRatio(flatBaseRatio);
        doubleSampled = true;

        setMinPenSize(defaultMinSize);
    }

    public static FlatPen create(PenProp penProp, float scale, boolean isImport) {
        return new FlatPen(penProp, scale, isImport);
    }

    @Override
    public float getPressureBySpeed(float toX, float toY, float pressure)
    {
        return 0.6871068F;
    }

}
