/*
 * Eraser tool whose paint uses PorterDuff CLEAR at full alpha, so a stroke clears the pixels it
 * covers to transparent instead of adding color.
 */
package com.dordabex.glcanvas.drawTool;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dordabex.andrCanvas.drawTool.IInkPenDrawToolAndr;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;

/**
 * 橡皮擦
 */
public class InkPenDrawTool4Eraser extends IInkPenDrawToolAndr {
    public InkPenDrawTool4Eraser(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setPenAlpha(255);
        paint.setDither(false);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Factory matching the other tools' createInstance signature; color is passed through, but
     * CLEAR ignores the source color.
     */
    public static IInkPenDrawToolBase createInstance(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4Eraser(penType, color, minSize, sizeRange, scale, absoluteSize);
    }
}
