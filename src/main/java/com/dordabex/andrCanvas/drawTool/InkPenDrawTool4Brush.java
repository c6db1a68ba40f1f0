/*
 * Brush pen that stamps one static texture bitmap shared by all instances and loaded once under
 * bitmapLock. It starts at alpha 150 and in highlighted mode, so drawPoint draws the bitmap path.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;

public class InkPenDrawTool4Brush extends IInkPenDrawToolAndr {

    public String getFilterBitmapRes() {
        return "/assets/brush_writing_brush2.png";
    }
    public static IInkBitmap brushBitmap;
    public static final Object bitmapLock = new Object();

    public static IInkPenDrawToolBase createInstance(int penType, int color,  float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        return new InkPenDrawTool4Brush(penType, color, minWidth, maxWidth, scale,absoluteSize);
    }

    public InkPenDrawTool4Brush(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale,absoluteSize);
        // If the load returns null the field stays null, and the next constructor tries again.
        if (brushBitmap == null) {
            synchronized (bitmapLock) {
                if (brushBitmap == null) {
                    brushBitmap = loadBitmap(getFilterBitmapRes());
                }
            }
        }

        setBitmap(brushBitmap);
        paint.setDither(false);
        paint.setAntiAlias(false);
        setPenAlpha(150);
        setHighlighted(true);
    }

}
