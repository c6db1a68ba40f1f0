/*
 * Creates the canvases, bitmaps, paints and pen tools of one drawing backend, and holds the UI
 * runner and pen colour settings they use.
 */
package com.dordabex.GDII;

import android.graphics.Bitmap;

import com.dordabex.paintview.interfaces.PenColorInterface;

import java.io.InputStream;

public interface IDrawFactory {
    IInkPaint createPaint();

    IInkTextPaint createTextPaint();

    IInkCanvas createCanvas();

    IInkCanvas createCanvas(IInkBitmap bitmap);

    IInkBitmap createBitmap(int width, int height);

    IInkBitmap createBitmap(Bitmap bitmap);

    /** Returns null when the stream does not decode to a bitmap. */
    IInkBitmap createBitmap(InputStream inputStream);

    IInkBitmap createBitmap(IInkBitmap bitmap);

    IInkBitmap createBitmap(IInkBitmap bitmap, int x, int y, int width, int height);

    IInkPenDrawTool createPenDrawTool(int penType, int alpha, int color, float minSize, float sizeRange, float scale, boolean absoluteSize);

    boolean getDrawInUIThreadOnly();

    IUIRunner getUIRunner();

    void setUIRunner(IUIRunner uiRunner);

    PenColorInterface getPenColorInterface();

    void setPenColorInterface(PenColorInterface penColorInterface);
}
