/*
 * Width calculator whose size grows with both pressure and pen tilt, using the averaged end
 * pressure and the start tilt.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

public class SineWidthCalculator extends PenWidthCalculator {
    /**
     * Default for the minimum stroke width
     */
    public static float defaultWidth = 2;

    public SineWidthCalculator(PenProp penType, float sizeFactor) {
        super(penType, sizeFactor);

        initialWidth = defaultWidth;
        scale = 0.24376868f;

        duplicatePoints = true;
    }

    public float getSizeFactor() {
        return sizeFactor;
    }

    /**
     * Tilt at or below pi/4 gives a factor of 1; tilt pi/2 gives sin(pi/2) * 2 + 1 = 3, tripling
     * the size, and past pi/2 the factor falls again.
     */
    public float computeSize(float pressure, float tilt) {
        // A tilt beyond a quarter of pi widens the stroke along a sine curve
        float size = (float)((minSize + sizeRange*pressure)
                * (Math.sin(tilt < 0.7853981633974483 ? 0.0f :
                        (float)(tilt - 0.7853981633974483) * 2.0f)*2.0+1.0)
                * sizeFactor);

        // The floor is applied after the tilt factor, so even with pressure 0 the size is at least
        // initialWidth.
        size = Math.max(initialWidth, size);
        return size;
    }

    @Override
    public float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt) {
        float basePressure = (startPressure + endPressure) / 2.f;
        float size = computeSize(basePressure, startTilt);

        return size * scale;
    }
}
