/*
 * GL counterpart of the charcoal tool, with the same texture, DARKEN mode and squared
 * pressure-to-alpha curve. It is built on InkPenDrawToolGL, so strokes go through that class's
 * vertex buffer and GL draw path. Its static bitmap and lock are separate from the canvas
 * version's.
 */
package com.dordabex.glcanvas.drawTool;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dordabex.GDII.IInkBitmap;

public class InkPenDrawTool4MarkVisPicGL extends InkPenDrawToolGL {
    public static IInkBitmap markBitmap;

    public static final Object lock = new Object();

    public float minAlpha = 0.2360784F;
    /**
     * Derived from minAlpha when the field is initialized, so a later change to minAlpha does not
     * update it.
     */
    public float maxAlpha = minAlpha * 2;

    public String getFilterBitmapRes() {
        return "/assets/brush_mark.png";
    }

    public InkPenDrawTool4MarkVisPicGL(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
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

    public static InkPenDrawToolGL createInstance(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4MarkVisPicGL(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public float getPressureAlpha(float pressure) {
        // Pressure 0.8 gives 0.64 * maxAlpha, about 0.302, which is inside the range. Pressure 1
        // gives exactly maxAlpha, and pressures above 1 clamp to it.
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
