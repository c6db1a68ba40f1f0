/*
 * Width calculator whose size follows pressure, using the lower of the two end pressures and the
 * same shrinking scale as the pressure pen.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

public class BrushWidthCalculator extends PenWidthCalculator {
    /**
     * Default for the minimum stroke width
     */
    public static float defaultWidth = 2;

    /**
     * Lower bound for the width scale
     */
    public float minScale = .18f;

    public BrushWidthCalculator(PenProp penType, float sizeFactor) {
        super(penType, sizeFactor);

        initialWidth = defaultWidth;
        scale = 0.386f;

        // Set so StrokeBuilder repeats the first and last draw points of a stroke.
        duplicatePoints = true;

    }


    public float computeSize(float pressure, float tilt) {
        // Pressure scales only the range, so pressure 0 yields minSize; the result never drops
        // below initialWidth.
        float size = Math.max(initialWidth, (minSize+sizeRange*pressure)
                                            * sizeFactor);
        return size;
    }

    @Override
    public float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt) {
        float basePressure = Math.min(startPressure, endPressure);
        float size = computeSize(basePressure, startTilt);

        float actual_scale = scale - (size - 2.0f) * 0.01f;
        actual_scale = Math.max(minScale, actual_scale);

        return size * actual_scale;
    }
}
