/*
 * Canvas that accepts every drawing, clipping, transform and layer call and does nothing, so the
 * engine's drawing code runs without producing pixels. It keeps no state: no bitmap, matrix, clip
 * or save stack, and every query returns a fixed value.
 */
package com.dordabex.dummyCanvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkTextPaint;

public class InkCanvasDummy implements IInkCanvas {
    public InkCanvasDummy(){

    }
    /**
     * The bitmap is not stored, so drawing on this canvas never changes it.
     */
    public InkCanvasDummy(IInkBitmap bitmap) {

    }

    @Override
    public void drawRect(RectF r, IInkPaint paint) {

    }

    @Override
    public void drawRect(Rect r, IInkPaint paint) {

    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, IInkPaint paint) {

    }

    @Override
    public void drawCircle(float cx, float cy, float radius, IInkPaint paint) {

    }

    @Override
    public void drawPath(Path path, IInkPaint paint) {

    }

    @Override
    public void drawOval(RectF rectF, IInkPaint paint) {

    }

    @Override
    public void drawRect(int left, int top, int right, int bottom, IInkPaint paint) {

    }

    @Override
    public void drawBitmap(@NonNull IInkBitmap bitmap, float left, float top, IInkPaint paint) {

    }

    @Override
    public void drawBitmap(@NonNull IInkBitmap bm, Matrix matrix, IInkPaint paint) {

    }

    @Override
    public void drawColor(int color, PorterDuff.Mode mode) {

    }

    @Override
    public void drawColor(int color) {

    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, IInkPaint paint) {

    }

    @Override
    public void drawText(@NonNull String text, float x, float y, IInkPaint paint) {

    }

    /**
     * Text layout is skipped entirely, so neither the spanned text nor the paint is measured.
     */
    @Override
    public void drawTextByLayout(Spanned spanned, RectF rectF, IInkTextPaint paint) {

    }

    @Override
    public void drawBitmap(@NonNull IInkBitmap bitmap, @Nullable Rect src, @NonNull RectF dst, IInkPaint paint) {

    }

    @Override
    public void drawRoundBitmap(@NonNull IInkBitmap bitmap, float left, float top, @Nullable Rect src, @NonNull RectF dst) {

    }

    @Override
    public int saveLayer(RectF rectF, IInkPaint paint, int count) {
        // Always 0, whatever the save depth; no layer is created, and the bounds, paint and count
        // are ignored.
        return 0;
    }

    @Override
    public void rotate(float degrees, float px, float py) {

    }

    @Override
    public void rotate(float degrees) {

    }

    /**
     * Ignored; the canvas still has no bitmap to draw into.
     */
    @Override
    public void setBitmap(@Nullable IInkBitmap bitmap) {

    }

    @Override
    public void setMatrix(Matrix matrix) {

    }

    @Override
    public void translate(float dx, float dy) {

    }

    @Override
    public Canvas getCanvas() {
        // No Android Canvas stands behind this object, so this is always null and callers must not
        // draw through it.
        return null;
    }

    @Override
    public void clipOutPath(Path path) {

    }

    @Override
    public void clipPath(Path path) {

    }

    @Override
    public void clipRect(RectF rect) {

    }

    @Override
    public void clipRect(float left, float top, float right, float bottom) {

    }

    @Override
    public void scale(float sx, float sy, float px, float py) {

    }

    @Override
    public void scale(float sx, float sy) {

    }

    @Override
    public int save() {
        // Always 0, because no save stack is kept; restore and restoreToCount below accept any
        // count and change nothing.
        return 0;
    }

    @Override
    public void restore() {

    }

    @Override
    public void restoreToCount(int i) {

    }

    /**
     * The size is not recorded, so later calls behave the same whatever size was set.
     */
    @Override
    public void setSize(int widthPixels, int heightPixels) {

    }

    @Override
    public void recycle() {

    }
}
