/*
 * Maps a color to its index in a built-in table and a PenProp type to another type code.
 * DrawInterface takes it only through the deprecated setPenPropConvertInterface.
 */
package com.telsario.penEngine.sdk.draw;

public interface PenPropConvertInterface {
    /********************************
     *
     * @function Convert the color value to the index value in the built-in table
     * @param color color value
     * @return Index value in built-in table
     */
    int convertColorIndex(int color);
    /*********************************
     *
     * @function Convert New Pen Code to Original Pen Code
     * @param type PenProp type
     * @return original pen type
     */
    int convertTypeIndex(int type);
}
