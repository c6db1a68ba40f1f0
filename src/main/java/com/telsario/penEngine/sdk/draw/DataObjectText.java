/*
 * Text object on the page, giving rotation and RectF location like DataObjectBitmap. Its content
 * is a SpannedData, which also carries its own location.
 */
package com.telsario.penEngine.sdk.draw;

import android.graphics.RectF;

public interface DataObjectText extends DataObject {
    /********************************
     *
     * @function Rotation angle
     * @return rotation
     */
    public float getRotate();

    /********************************
     *
     * @function Object location
     * @return location
     */
    public RectF getLocation();

    /********************************
     *
     * @function Rich text data
     * @return rich text information
     */
    public SpannedData getText();
}
