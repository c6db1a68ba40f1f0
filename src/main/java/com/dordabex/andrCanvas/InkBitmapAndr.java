/*
 * Wraps an Android Bitmap for the Canvas backend. The (Bitmap) constructor keeps the given
 * bitmap itself, so drawing into it through InkCanvasAndr shows in the caller's bitmap; the other
 * constructors make a new bitmap.
 */
package com.dordabex.andrCanvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordabex.GDII.IInkBitmap;

import java.io.InputStream;

public class InkBitmapAndr implements IInkBitmap {
    public Bitmap bitmap;

    public InkBitmapAndr(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public InkBitmapAndr(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** The bitmap is null when the stream does not decode. */
    public InkBitmapAndr(InputStream inputStream) {
        this.bitmap = BitmapFactory.decodeStream(inputStream);
    }

    public InkBitmapAndr(IInkBitmap inkBitmap) {
        this.bitmap = inkBitmap.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    public InkBitmapAndr(IInkBitmap inkBitmap, int x, int y, int width, int height) {
        this.bitmap = Bitmap.createBitmap(inkBitmap.getBitmap(), x, y, width, height);
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public boolean isRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
