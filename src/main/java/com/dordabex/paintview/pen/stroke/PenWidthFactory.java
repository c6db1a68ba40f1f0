/*
 * Maps the pen's internal type number to the width calculator subclass that will space its draw
 * points.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

/**
 * Factory class that builds a PenWidthCalculator to suit the needs of various pen types.
 *
 */
public class PenWidthFactory {
    /**
     * Creates a new width calculator for the given pen type and adjustment factor
     * @param prop Pen type to create
     * @param sizeFactor Scale factor applied to the pen size and stroke positions
     */
    public static PenWidthCalculator create(PenProp prop, float sizeFactor) {
        // Types 4, 8 and 9 share the simple calculator; any number not listed, including negative
        // ones, falls to the brush calculator rather than failing.
        switch (prop.getInternalPenType()) {
            case 2:
                // A new calculator is built on every call, so none is shared between strokes.
                return new PressureWidthCalculator(prop, sizeFactor);
            case 3:
                return new SineWidthCalculator(prop, sizeFactor);
            case 4:
            case 8:
            case 9:
                return new SimpleWidthCalculator(prop, sizeFactor);
            case 7:
                return new CurveWidthCalculator(prop, sizeFactor);
            case 10:
                return new LinearWidthCalculator(prop, sizeFactor);
            default:
                return new BrushWidthCalculator(prop, sizeFactor);
        }
    }
}
