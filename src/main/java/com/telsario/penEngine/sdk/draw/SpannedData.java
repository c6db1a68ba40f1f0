/*
 * Vector rich-text holder created by DrawInterface.createSpannedData and later given to addText.
 * It pairs an android Spanned with a RectF bounding box. getRatioScreenToSave gives a font scale
 * factor, and getRatioSpanned returns a scaled form of a given Spanned. copy returns a separate
 * SpannedData, which is the way to duplicate one before changing its location or text.
 */
package com.telsario.penEngine.sdk.draw;

import android.graphics.RectF;
import android.text.Spanned;

public interface SpannedData {
    /**********************************
     *
     * @function Get the rectangular bounding box
     * @return Rectangular bounding box
     */
    RectF getLocation();

    /**********************************
     *
     * @function Set a new rectangular bounding box
     * @param rectF range
     */
    void setLocation(RectF rectF);

    /*******************************
     *
     * @function Used for copying
     * @return Copy objects
     */
    SpannedData copy();

    /*******************************
     *
     * @function Scaled rich text
     * @param original original text
     * @return scaled text
     */
    Spanned getRatioSpanned(Spanned original);

    /******************************
     *
     * @function Font magnification
     * @return magnification
     */
    float getRatioScreenToSave();

    /*******************************
     *
     * @function Rich Text Display
     * @return return text
     */
    Spanned getSpanned();

    /******************************
     *
     * @function Rich Text Display
     * @param spanned set text
     */
    void setSpanned(Spanned spanned);
}
