/*
 * Highlighter-style tool in which instances using the same texture resource share one bitmap, loaded by the first
 * constructor under a lock. It draws with DARKEN blending when the pen color interface asks for
 * it. computeWidth maps a value to a width between minWidth and maxWidth.
 */
package com.dordabex.andrCanvas.drawTool;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.HashMap;
import java.util.Map;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.interfaces.PenColorInterface;
import com.dordabex.paintview.widget.DrawManager;

public class InkPenDrawTool4Mark extends IInkPenDrawToolAndr {

    public static IInkBitmap bitmap2 = null;
    public static final Object lock = new Object();
    private static final Map<String, IInkBitmap> bitmaps = new HashMap<>();

    public float minWidth = 1.0f * 0.2360784f;
    public float maxWidth = 2 * minWidth;

    public InkPenDrawTool4Mark(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setHighlighted(true);
        // Each texture resource is loaded lazily once; if loadBitmap returns null, the next
        // constructor tries again.
        String res = getFilterBitmapRes();
        IInkBitmap bitmap;
        synchronized (lock){
            bitmap = bitmaps.get(res);
            if( bitmap == null){
                bitmap = this.loadBitmap(res);
                if( bitmap != null){
                    bitmaps.put(res, bitmap);
                }
            }
            if( bitmap2 == null){
                bitmap2 = bitmap;
            }
        }
        this.setBitmap(bitmap);
        paint.setDither(false);
        paint.setAntiAlias(false);
        PenColorInterface penColorInterface = DrawManager.getDrawFactory().getPenColorInterface();
        // A missing pen color interface means normal blending.
        boolean darkenMode = penColorInterface != null && penColorInterface.isMarkWithDarkenMode(penType, color);
        if( darkenMode ) {
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
            paint.setXfermode(porterDuffXfermode);
            // predictedPaint may be the same object as paint, so it gets its own mode only when it
            // differs.
            if (paint != predictedPaint) {
                predictedPaint.setXfermode(porterDuffXfermode);
            }
        }

    }

    public String getFilterBitmapRes() {
        return "/assets/brush_mark.png";
    }

    @Override
    public float computeWidth( float dis ) {
        double r = 0;
        // Width grows with the square of dis and is clamped to roughly [0.236, 0.472]. For
        // example, dis 0.8 gives 0.64 × 0.472 ≈ 0.302, dis 0.5 gives 0.118, which is raised to
        // 0.236, and any dis of 1 or more gives maxWidth.
        r =  Math.pow( dis  ,2)
                *maxWidth
        ;
        if( r < minWidth ){
            r = minWidth;
        }
        if( r > maxWidth ){
            r = maxWidth;
        }
        return (float) r *  (1);
    }

    public static IInkPenDrawToolBase createInstance(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4Mark(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

}
