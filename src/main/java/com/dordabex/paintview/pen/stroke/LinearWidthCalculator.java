/*
 * Width calculator identical in effect to the simple one: a fixed scale on the full pen size,
 * ignoring pressure and tilt.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

public class LinearWidthCalculator extends PenWidthCalculator {
    /**
     * Default for the minimum stroke width
     */
    public static float defaultWidth = 2;

    public LinearWidthCalculator(PenProp penType, float sizeFactor) {
        super(penType, sizeFactor);

        initialWidth = defaultWidth;
        scale = .0313f;

        duplicatePoints = true;

    }

    public float computeSize(float pressure, float tilt) {
        // Pressure does not enter here, so the minimum taken in computeWidth has no effect on the
        // result.
        float size = Math.max(initialWidth, (minSize + sizeRange)
                                            * sizeFactor);
        return size;
    }

    @Override
    public float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt) {
        float basePressure = Math.min(startPressure, endPressure);
        float size = computeSize(basePressure, startTilt);

        return size * scale;
    }
}
