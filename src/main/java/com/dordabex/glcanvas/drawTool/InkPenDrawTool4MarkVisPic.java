/*
 * Charcoal tool that draws one shared texture with the DARKEN transfer mode, so overlapping
 * strokes keep the darker pixel instead of building up. Pressure maps to alpha on a squared curve.
 */
package com.dordabex.glcanvas.drawTool;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.andrCanvas.drawTool.IInkPenDrawToolAndr;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;

/**
 * 炭笔
 */
public class InkPenDrawTool4MarkVisPic extends IInkPenDrawToolAndr {
    public static IInkBitmap markBitmap;

    public static final Object lock = new Object();

    /**
     * maxAlpha is twice minAlpha; together they bound the alpha that pressure can produce.
     */
    public float minAlpha = 0.2360784F;
    public float maxAlpha = minAlpha * 2;

    public String getFilterBitmapRes() {
        return "/assets/brush_mark.png";
    }

    public InkPenDrawTool4MarkVisPic(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setHighlighted(true);
        if (markBitmap == null) {
            synchronized (lock) {
                if (markBitmap == null) {
                    markBitmap = loadBitmap(getFilterBitmapRes());
                }
            }
        }
        setBitmap(markBitmap);
        paint.setDither(false);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    }

    public static IInkPenDrawToolBase createInstance(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4MarkVisPic(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public float getPressureAlpha(float pressure) {
        // Squared pressure is scaled by maxAlpha, then clamped to [minAlpha, maxAlpha]. Pressure
        // 0.5 gives 0.25 * maxAlpha, about 0.118, which is raised to minAlpha, and pressure 1
        // gives maxAlpha. Because minAlpha is half of maxAlpha, every pressure under about 0.707
        // yields minAlpha.
        double relativeValue = Math.pow(pressure, 2) * (double)maxAlpha;
        if (relativeValue < minAlpha) {
            relativeValue = minAlpha;
        }
        if (relativeValue > maxAlpha) {
            relativeValue = maxAlpha;
        }
        return (float)relativeValue;
    }
}
