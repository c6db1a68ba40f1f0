/*
 * Holds what every pen width calculator shares: the size factor, the pen's minimum size and the
 * range above it. It also holds width, scale and endpoint duplication defaults that each subclass
 * overwrites in its constructor. PenWidthFactory picks the subclass from the pen type, and
 * StrokeBuilder calls computeWidth to decide how far apart consecutive draw points lie.
 */
package com.dordabex.paintview.pen.stroke;

import com.dordabex.paintview.painttools.PenProp;

/**
 * A base class for pen width calculations. Classes of this sort compute the desired stroke
 * width based on the surrounding pressure (and possibly other values such as tilt angle).
 * Different classes are provided for different pen types.
 *
 */
public abstract class PenWidthCalculator {
    /**
     * Scale factor applied to the pen size and to the stroke positions, the pen's size range
     * and the pen's minimum size.
     */
    public final float sizeFactor, sizeRange, minSize;

    /**
     * The initial width of the pen (smallest stroke produced when any pressure is used)
     */
    public float initialWidth = 2;

    /**
     * A final scale factor specific to the particular pen type being used.
     */
    public float scale = .2f;

    /**
     * True if the stroke generator should duplicate the endpoints of the stroke.
     */
    public boolean duplicatePoints = false;

    /**
     * Calculate the desired stroke width based on the pressure values provided
     *
     * @param startPressure    The pressure value near the start of the stroke segment being generated
     * @param endPressure      The pressure value near the end of the stroke segment being generated
     * @param startTilt        The tilt value near the start of the stroke segment being generated.
     * @param endTilt          The tilt value near the end of the stroke segment being generated
     * @return The desired width of the stroke to be generated
     */
    public abstract float computeWidth(float startPressure, float endPressure, float startTilt, float endTilt);

    /**
     * Creates a new calculator for the given pen type and size
     *
     * @param penProp       Pen type to use to calculate width
     * @param sizeFactor Scale factor applied to the pen size and stroke positions
     */
    public PenWidthCalculator(PenProp penProp, float sizeFactor) {
        this.sizeFactor = sizeFactor;
        minSize = penProp.getMinSize();
        // The range is measured from minSize, so minSize + sizeRange * pressure runs from the
        // minimum size at pressure 0 to the full pen size at pressure 1; e.g. size 10 and minimum
        // 4 give range 6, and pressure 0.5 gives 7.
        sizeRange = penProp.getSize() - minSize;
    }
}
