/*
 * Adapts the IInkCanvas drawing interface onto an Android Canvas held in a public field. Most
 * calls forward unchanged, while draw calls unwrap each IInkPaint by casting it to InkPaint and
 * taking its Paint, so every non-null paint passed in must be an InkPaint. The rect and circle
 * methods skip drawing on a null paint, but line, bitmap and text drawing pass the null on to
 * Canvas. drawRoundBitmap masks a bitmap to a rounded rectangle inside a temporary layer and then
 * strokes a border whose width and color come from DrawManager. After recycle the field is null,
 * so every forwarding call needs setCanvas first.
 */
package com.dordabex.andrCanvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkTextPaint;
import com.dordabex.InkPaint;
import com.dordabex.InkTextPaint;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.widget.DrawManager;

public class InkCanvasAndr implements IInkCanvas {
    /**
     * Replaced by setCanvas and set to null by recycle; getCanvas hands out this same instance.
     */
    public Canvas canvas;

    public InkCanvasAndr(){
        // A Canvas built this way has no backing bitmap until setBitmap supplies one.
        canvas = new Canvas();
    }

    public InkCanvasAndr(Canvas canvas){
        this.canvas = canvas;
    }

    public InkCanvasAndr(IInkBitmap bitmap){
        // Drawing lands directly in the Android Bitmap that the wrapper holds.
        canvas = new Canvas(bitmap.getBitmap());
    }

    @Override
    public int save() {
        return canvas.save();
    }

    @Override
    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    @Override
    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        canvas.rotate(degrees, px, py);
    }

    @Override
    public void scale(float sx, float sy) {
        canvas.scale(sx, sy);
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        canvas.scale(sx, sy, px, py);
    }

    @Override
    public void setBitmap(@Nullable IInkBitmap bitmap) { // 改bitmap不会调用recycleBitmap
        // Hardware-accelerated canvases are skipped because they take no bitmap; on other canvases
        // a null argument detaches the current bitmap.
        if(canvas != null && !canvas.isHardwareAccelerated()){
            Bitmap _bitmap = bitmap == null ? null : bitmap.getBitmap();
            canvas.setBitmap(_bitmap);
        }
    }

    @Override
    public void setMatrix(Matrix matrix) {
        canvas.setMatrix(matrix);
    }

    @Override
    public int saveLayer(RectF rectF, IInkPaint paint, int flags) {
        // A null paint gives a layer with no paint; any other paint must be an InkPaint.
        Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        return canvas.saveLayer(rectF, _paint, flags);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void clipOutPath(Path path) {
        canvas.clipOutPath(path);
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void restoreToCount(int i /* saveCount */) {
        canvas.restoreToCount(i);
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void drawColor(int color) {
        canvas.drawColor(color);
    }

    @Override
    public void drawColor(int color, PorterDuff.Mode mode) {
        canvas.drawColor(color, mode);
    }

    @Override
    public void clipRect(float left, float top, float right, float bottom) {
        canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public void clipRect(RectF rect) {
        canvas.clipRect(rect);
    }

    @Override
    public void clipPath(Path path) {
        canvas.clipPath(path);
    }

    @Override
    public void drawPath(Path path, IInkPaint paint) {
        // Unlike drawRect there is no null guard here, so paint must be a non-null InkPaint.
        canvas.drawPath(path,((InkPaint)paint).getPaint() );
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, IInkPaint paint) {
        // A null paint means nothing is drawn, not a call with a null Paint; the other drawRect
        // overloads and drawCircle follow the same rule.
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        if (_paint != null )
            canvas.drawRect(left, top, right, bottom, _paint);
    }

    @Override
    public void drawRect(int left, int top, int right, int bottom, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        if (_paint != null )
            canvas.drawRect(left, top, right, bottom, _paint);
    }

    @Override
    public void drawRect(RectF rectF, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        if (_paint != null )
            canvas.drawRect(rectF, _paint);
    }

    @Override
    public void drawRect(Rect rect, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        if (_paint != null )
            canvas.drawRect(rect, _paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        if (_paint != null )
            canvas.drawCircle(cx, cy, radius , _paint);
    }

    @Override
    public void drawOval(RectF oval, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        if (_paint != null )
            canvas.drawOval(oval, _paint);
    }


    @Override
    public void drawRoundBitmap(@NonNull IInkBitmap bitmap, float xRoundPix, float yRoundPix,
                                @Nullable Rect srcRect, @NonNull RectF dstRectF) {
        // Anti-aliasing this mask paint keeps the rounded corners smooth, because the mask alpha
        // becomes the bitmap's alpha at the edges.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(1);
        // the rounded rect drawn into the layer masks the bitmap via SRC_IN
        int count = canvas.saveLayer(dstRectF, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(dstRectF, xRoundPix, yRoundPix, paint);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // SRC_IN keeps bitmap pixels only where the rounded rect already put alpha in the layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap == null ? null : bitmap.getBitmap(), srcRect, dstRectF, paint);
        // Restoring here merges the masked layer back before the border, so the stroke is not
        // itself cut by SRC_IN.
        canvas.restoreToCount(count);
        try {
            // Border width and color are looked up each time; if that lookup throws, the error is
            // logged and only the border is skipped, since the bitmap is already drawn.
            int borderWidth = DrawManager.getDrawFactory().getPenColorInterface().getBitmapRoundPix();
            int borderColor = DrawManager.getDrawFactory().getPenColorInterface().getBitmapRoundColor();
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setDither(true);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(dstRectF, xRoundPix, yRoundPix, borderPaint);
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e(TAG, "drawRoundBitmap " + e.getMessage());
            }
        }
    }


    private static final String TAG = "InkCanvasAndr";

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        // A null paint is passed on to Canvas as is.
        canvas.drawLine(startX, startY, stopX, stopY, _paint);
    }

    @Override
    public void drawBitmap(@NonNull IInkBitmap bitmap, float left, float top, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        canvas.drawBitmap(bitmap==null?null:bitmap.getBitmap(), left, top, _paint);
    }

    @Override
    public void drawBitmap(@NonNull IInkBitmap bitmap, Matrix matrix, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        canvas.drawBitmap(bitmap==null?null:bitmap.getBitmap(), matrix, _paint);
    }

    @Override
    public void drawBitmap(@NonNull IInkBitmap bitmap, @Nullable Rect src, @NonNull RectF rect, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        canvas.drawBitmap(bitmap==null?null:bitmap.getBitmap(), src, rect, _paint);
    }

    @Override
    public void drawText(@NonNull String text, float x, float y, IInkPaint paint) {
        final Paint _paint = paint == null ? null : ((InkPaint) paint).getPaint();
        canvas.drawText(text, x, y, _paint);

    }

    @Override
    public void drawTextByLayout(Spanned sp, RectF rect, IInkTextPaint paint) {
        // The text is laid out with an anti-aliased copy of the caller's paint, or a fresh one.
        TextPaint textPaint = new TextPaint();
        if (paint != null) {
            textPaint.set(((InkTextPaint) paint).getPaint());
        }
        textPaint.setAntiAlias(true);
        canvas.save();
        // Clipping to rect and moving the origin to its top-left makes the layout, which draws
        // from (0,0), appear inside rect; save and restore undo both even when sp is null.
        canvas.clipRect(rect);
        canvas.translate(rect.left, rect.top);
        if (sp != null) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                    sp, 0, sp.length(), textPaint, (int) rect.width()
            );
            // No extra spacing and a multiplier of 1 keep the font's own line height.
            builder.setLineSpacing(0,1.f).setUseLineSpacingFromFallbacks(true);
            StaticLayout layoutDes = builder.build();
            layoutDes.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public void recycle() {
        // Hardware canvases are left alone here for the same reason as in setBitmap; after this
        // call, methods that use canvas need setCanvas first.
        if(canvas != null && !canvas.isHardwareAccelerated()){
            canvas.setBitmap(null);
        }
        canvas = null;
    }

    public void setCanvas(Canvas canvas){
        this.canvas = canvas;
    }


}
