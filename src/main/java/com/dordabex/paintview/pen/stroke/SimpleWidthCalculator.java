/*
 * Width calculator with a fixed small scale that ignores pressure and tilt, so a stroke's draw
 * points are evenly spaced by pen size.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

public class SimpleWidthCalculator extends PenWidthCalculator {
    /**
     * Default for the minimum stroke width
     */
    public static float defaultWidth = 2;

    public SimpleWidthCalculator(PenProp penType, float sizeFactor) {
        super(penType, sizeFactor);

        initialWidth = defaultWidth;
        scale = .0313f;

        duplicatePoints = true;

    }

    public float computeSize(float pressure, float tilt) {
        float size = Math.max(initialWidth, (minSize + sizeRange)
                                            * sizeFactor);

        return size;
    }

    @Override
    public float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt) {
        float basePressure = Math.min(startPressure, endPressure);
        float size = computeSize(basePressure, startTilt);

        // With scale 0.0313, a size of 10 gives a width of only 0.313, so draw points are packed
        // densely.
        return size * scale;
    }
}
