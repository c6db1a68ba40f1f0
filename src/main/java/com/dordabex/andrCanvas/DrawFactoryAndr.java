/*
 * Factory of the Android Canvas backend, the one the app uses: canvases are InkCanvasAndr over
 * android.graphics.Canvas, bitmaps are InkBitmapAndr, paints InkPaint and InkTextPaint, and pen
 * tools come from IInkPenDrawToolAndr.createInstance. Drawing needs no particular thread.
 */
package com.dordabex.andrCanvas;

import android.graphics.Bitmap;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.GDII.IInkTextPaint;
import com.dordabex.GDII.IUIRunner;
import com.dordabex.InkPaint;
import com.dordabex.InkTextPaint;
import com.dordabex.andrCanvas.drawTool.IInkPenDrawToolAndr;
import com.dordabex.paintview.interfaces.PenColorInterface;

import java.io.InputStream;

/**
 * Android Canvas drawing is not tied to a GL context, so this factory builds every object directly
 * and reports no thread limit.
 */
public class DrawFactoryAndr implements IDrawFactory {
    /**
     * Stored by setUIRunner and returned by getUIRunner; nothing in this factory runs work through
     * it.
     */
    public IUIRunner uiRunner;
    /**
     * Kept only for the getter and setter; createPenDrawTool does not hand it to the tools it
     * builds.
     */
    public PenColorInterface penColorInterface;

    @Override
    public IInkPaint createPaint() {
        return new InkPaint();
    }

    @Override
    public IInkTextPaint createTextPaint() {
        return new InkTextPaint();
    }

    @Override
    public IInkCanvas createCanvas() {
        return new InkCanvasAndr();
    }

    @Override
    public IInkCanvas createCanvas(IInkBitmap bitmap) {
        return new InkCanvasAndr(bitmap);
    }

    @Override
    public IInkBitmap createBitmap(int width, int height) {
        return new InkBitmapAndr(width, height);
    }

    @Override
    public IInkBitmap createBitmap(Bitmap bitmap) {
        return new InkBitmapAndr(bitmap);
    }

    @Override
    public IInkBitmap createBitmap(InputStream inputStream) {
        // Decoding leaves a null bitmap when the stream is not an image, so null is returned
        // instead of a wrapper whose getWidth would fail.
        InkBitmapAndr bitmap = new InkBitmapAndr(inputStream);
        return bitmap.getBitmap() == null ? null : bitmap;
    }

    @Override
    public IInkBitmap createBitmap(IInkBitmap bitmap) {
        // Makes a mutable ARGB_8888 copy, so drawing on the result leaves the source bitmap
        // unchanged.
        return new InkBitmapAndr(bitmap);
    }

    @Override
    public IInkBitmap createBitmap(IInkBitmap bitmap, int x, int y, int width, int height) {
        // The region must lie inside the source: x 10 with width 50 needs a source at least 60
        // pixels wide, or Bitmap.createBitmap throws.
        return new InkBitmapAndr(bitmap, x, y, width, height);
    }

    @Override
    public IInkPenDrawTool createPenDrawTool(int penType, int alpha, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        // All pen settings pass through unchanged to the Android pen tool factory.
        return IInkPenDrawToolAndr.createInstance(penType, alpha, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public boolean getDrawInUIThreadOnly() {
        // False lets callers draw on this backend from any thread.
        return false;
    }

    @Override
    public IUIRunner getUIRunner() {
        return uiRunner;
    }

    @Override
    public void setUIRunner(IUIRunner uiRunner) {
        this.uiRunner = uiRunner;
    }

    @Override
    public PenColorInterface getPenColorInterface() {
        return penColorInterface;
    }

    @Override
    public void setPenColorInterface(PenColorInterface penColorInterface) {
        this.penColorInterface = penColorInterface;
    }
}
