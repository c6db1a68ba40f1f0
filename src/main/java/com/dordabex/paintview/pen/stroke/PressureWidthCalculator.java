/*
 * Width calculator that always bases its width on the full pen size, whatever the pressure,
 * enlarged for small pens and shrunk by a scale that falls as the size grows.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

/**
* Width calculator class for pressure-variable pens
*
*/
public class PressureWidthCalculator extends PenWidthCalculator {
    /**
     * Default for the minimum stroke width
     */
    public static float defaultWidth = 2;

    /**
     * Value to multiply the pen width by for use with small-width pens
     */
    public float sizeMultiplier = 1.0f;

    /**
     * Threshold used to determine when a pen is smaller than normal and may need stroke sizes
     * increased to account for the smaller dimensions
     */
    public static float smallThreshold = 3.0f;

    /**
     * Threshold used to determine when a pen is larger than normal
     */
    public static float largeThreshold = 8.0f;

    /**
     * Lower bound for the width scale
     */
    public float minScale = .18f;

    /**
     * Create a new width calculator for the given pressure-sensitive pen type
     * @param penProp Pen type to calculate for
     * @param sizeFactor Scale factor applied to the pen size
     */
    public PressureWidthCalculator(PenProp penProp, float sizeFactor) {

        // The super call must run first, since the multiplier below reads minSize and sizeRange
        // set there.
        super(penProp, sizeFactor);

        initialWidth = defaultWidth;
        scale = 0.386f;

        duplicatePoints = false;

        // Compute a small-width multiplier for pens with a width that is smaller than normal
        int scaledWidth = (int)Math.ceil((minSize + sizeRange) * sizeFactor);
        // The scaled pen size is rounded up to an int before the thresholds are applied: 2.2
        // becomes 3 and gets 1.25, 2 gets 1.45, 7 gets 1.1, and 8 or more keeps 1.0.
        if (scaledWidth < smallThreshold)
            sizeMultiplier = 1.45f;
        else if (scaledWidth < 5.5)
            sizeMultiplier = 1.25f;
        else if (scaledWidth < largeThreshold)
            sizeMultiplier = 1.1f;
    }


    /**
     * Calculate the size of the pen given the selected pressure and tilt values
     *
     * @param pressure The base pressure value for the stroke
     * @param tilt The tilt angle for the stroke
     * @return The desired width for the stroke
     */
    public float computeSize(float pressure, float tilt) {
        // Pressure and tilt are ignored; the result is the full scaled size, at least
        // initialWidth, times the small-pen multiplier.
        float size = Math.max(initialWidth, (minSize+sizeRange) * sizeFactor);
        return size * sizeMultiplier;
    }

    @Override
    public float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt) {
        float basePressure = Math.min(startPressure, endPressure);
        float size = computeSize(basePressure, startTilt);

        // The scale drops by 0.01 per unit of size above 2: size 10 gives 0.306 and a width of
        // 3.06, and from about size 22.6 upward minScale takes over.
        float actual_scale = scale - (size - 2.0f) * 0.01f;
        actual_scale = Math.max(minScale, actual_scale);

        return size * actual_scale;
    }
}
