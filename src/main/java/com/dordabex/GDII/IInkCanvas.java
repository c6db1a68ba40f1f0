/*
 * A canvas of one drawing backend (Android Canvas, OpenGL or dummy), with the Canvas-like calls
 * the engine draws through.
 */
package com.dordabex.GDII;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Spanned;

public interface IInkCanvas {
    int save();

    void restore();

    void restoreToCount(int saveCount);

    int saveLayer(RectF bounds, IInkPaint paint, int saveFlags);

    void translate(float dx, float dy);

    void rotate(float degrees);

    void rotate(float degrees, float px, float py);

    void scale(float sx, float sy);

    void scale(float sx, float sy, float px, float py);

    void setBitmap(IInkBitmap bitmap);

    void setMatrix(Matrix matrix);

    void setSize(int width, int height);

    void clipOutPath(Path path);

    void clipPath(Path path);

    void clipRect(float left, float top, float right, float bottom);

    void clipRect(RectF rect);

    void drawColor(int color);

    void drawColor(int color, PorterDuff.Mode mode);

    void drawPath(Path path, IInkPaint paint);

    void drawRect(float left, float top, float right, float bottom, IInkPaint paint);

    void drawRect(int left, int top, int right, int bottom, IInkPaint paint);

    void drawRect(RectF rect, IInkPaint paint);

    void drawRect(Rect rect, IInkPaint paint);

    void drawCircle(float cx, float cy, float radius, IInkPaint paint);

    void drawOval(RectF oval, IInkPaint paint);

    void drawLine(float startX, float startY, float stopX, float stopY, IInkPaint paint);

    void drawBitmap(IInkBitmap bitmap, float left, float top, IInkPaint paint);

    void drawBitmap(IInkBitmap bitmap, Matrix matrix, IInkPaint paint);

    void drawBitmap(IInkBitmap bitmap, Rect src, RectF dst, IInkPaint paint);

    void drawRoundBitmap(IInkBitmap bitmap, float xRoundPix, float yRoundPix, Rect src, RectF dst);

    void drawText(String text, float x, float y, IInkPaint paint);

    void drawTextByLayout(Spanned text, RectF rect, IInkTextPaint paint);

    Canvas getCanvas();

    void recycle();
}
