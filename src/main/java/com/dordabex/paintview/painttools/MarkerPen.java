/*
 * Path pen with minimum size 2, a small spacing ratio and pen alpha 150.
 */
package com.dordabex.paintview.painttools;

public class MarkerPen extends PathPen {
    public static float defaultMinSize = 2.0F;
    public float markerRatio = 0.039421685F;

    public MarkerPen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setMinPenSize(defaultMinSize);
        setWidthRatio(markerRatio);
        onModeChanged(150);
    }

    public static MarkerPen create(PenProp penProp,float scale,boolean isImport) {
        return new MarkerPen(penProp,scale,isImport);
    }
    @Override
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        // Spacing uses the average of the two pressures instead of the smaller one: 0.2 and 0.6
        // give 0.4.
        float meanPressure = (pressureA+pressureB)/2;
        return super.calcSegmentSize(meanPressure,meanPressure, speed);
    }

}
