/*
 * Image object on the page. It extends DataObject with a rotation angle, a RectF location, the
 * in-memory Bitmap and its file path, so a caller can draw it directly or reload it from the file.
 */
package com.telsario.penEngine.sdk.draw;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface DataObjectBitmap extends DataObject {
    /******************************
     *
     * @function Rotation angle
     * @return angle
     */
    public float getRotate();

    /******************************
     *
     * @function Object location
     * @return location
     */
    public RectF getLocation();

    /*********************************
     *
     * @function Get the object's bitmap
     * @return bitmap
     */
    public Bitmap getBitmap();

    /*********************************
     *
     * @function Gets the object bitmap path
     * @return Path
     */
    public String getBitmapPath();
}
