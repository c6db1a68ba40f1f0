/*
 * Eraser tool: the CLEAR transfer mode makes every dot it draws set the covered pixels to
 * transparent whatever the pen color, and anti-aliasing softens the dot edges. Pen types that the
 * factory maps to 6 come here.
 */
package com.dordabex.andrCanvas.drawTool;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dordabex.drawToolBase.IInkPenDrawToolBase;

public class InkPenDrawTool4Eraser extends IInkPenDrawToolAndr {

    public static IInkPenDrawToolBase createInstance(int penType, int color,  float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        return new InkPenDrawTool4Eraser(penType, color, minWidth, maxWidth, scale,absoluteSize);
    }

    public InkPenDrawTool4Eraser(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale,absoluteSize);
        setPenAlpha(255);
        paint.setDither(false);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

}
