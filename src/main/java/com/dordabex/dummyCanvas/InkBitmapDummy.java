/*
 * Placeholder bitmap that always reports a 0×0 size, never counts as recycled and wraps no Android
 * Bitmap; every constructor ignores its arguments.
 */
package com.dordabex.dummyCanvas;

import android.graphics.Bitmap;

import com.dordabex.GDII.IInkBitmap;

import java.io.InputStream;

public class InkBitmapDummy implements IInkBitmap {
    @Override
    public int getWidth() {
        // Because the size is always 0, a tool given this bitmap through
        // IInkPenDrawToolBase.setBitmap caches zero filter dimensions.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public boolean isRecycled() {
        return false;
    }

    @Override
    public void recycle() {

    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    public InkBitmapDummy(InputStream is){

    }
    public InkBitmapDummy(Bitmap bitmap){

    }
    public InkBitmapDummy(int width, int height){

    }

    public InkBitmapDummy(IInkBitmap bitmap) {

    }

    public InkBitmapDummy(InkBitmapDummy bitmap, int x, int y, int width, int height) {

    }
}
