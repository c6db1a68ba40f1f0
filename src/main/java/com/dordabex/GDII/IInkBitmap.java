/*
 * A bitmap of one drawing backend; getBitmap gives the Android Bitmap behind it, where there is
 * one.
 */
package com.dordabex.GDII;

import android.graphics.Bitmap;

public interface IInkBitmap {
    int getWidth();

    int getHeight();

    boolean isRecycled();

    void recycle();

    Bitmap getBitmap();
}
