/*
 * Mutable brush description handed to DrawInterface.setPenProp and rendSampleToBitmap: a pen type,
 * a color index, a size and an alpha.
 */
package com.telsario.penEngine.sdk.draw;

public class PenProp {
    /* pen. */
    public final static int TYPE_PEN_INK = 0x01;
    /* Highlighter. */
    public final static int TYPE_PEN_MARK = 0x02;
    /* pencil. */
    public final static int TYPE_PEN_PENCIL = 0x03;
    /* watercolor. */
    public final static int TYPE_PEN_WATER_COLOR = 0x10;
    /* ballpoint pen. */
    public final static int TYPE_PEN_BALL = 0x05;
    /* marker. */
    public final static int TYPE_PEN_MARK_SHAPE = 0x09;
    /* Eraser by the line. */
    public final static int TYPE_ERASER_LINE = 0x106;
    /* Eraser by the point. */
    public final static int TYPE_ERASER_POINT = 0x107;

    /**
     * Takes one of the TYPE_ constants above. They are not consecutive, so check a value against
     * the named constants rather than a numeric range.
     */
    public int penTypeIndex;
    /**
     * An index into a built-in color table rather than a color value.
     * PenPropConvertInterface.convertColorIndex maps a color to such an index.
     */
    public int colorIndex;
    public float penSize;
    /**
     * No range check is made on alpha or penSize, and every field stays 0 until a setter or direct
     * assignment changes it.
     */
    public int alpha;

    public int getAlpha() {
        return alpha;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public float getPenSize() {
        return penSize;
    }

    public int getPenTypeIndex() {
        return penTypeIndex;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public void setPenTypeIndex(int penTypeIndex) {
        this.penTypeIndex = penTypeIndex;
    }
}
