/*
 * Width calculator whose size follows pressure, averaging the two end pressures, with a fixed
 * scale.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

public class CurveWidthCalculator extends PenWidthCalculator {
    /**
     * Default for the minimum stroke width
     */
    public static float defaultWidth = 2;

    public CurveWidthCalculator(PenProp penType, float sizeFactor) {
        super(penType, sizeFactor);

        initialWidth = defaultWidth;
        scale = 0.20942168f;

        duplicatePoints = true;
    }

    public float getSizeFactor() {
        return sizeFactor;
    }

    public float computeSize(float pressure, float tilt) {
        float size = Math.max(initialWidth, (minSize+sizeRange*pressure)
                                            * sizeFactor);
        return size;
    }

    @Override
    public float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt) {
        // Averaging rather than taking the minimum means start 0.2 and end 0.6 give 0.4;
        // StrokeBuilder passes the same value for both, so the average is that value.
        float basePressure = (startPressure + endPressure) / 2.f;
        float size = computeSize(basePressure, startTilt);

        return size * scale;
    }
}
