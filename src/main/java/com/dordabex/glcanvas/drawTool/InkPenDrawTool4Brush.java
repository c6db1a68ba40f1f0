/*
 * Brush tool that stamps one shared texture, loaded lazily and once under a lock into a static
 * field. It draws with dither and anti-aliasing off and pen alpha fixed at 150.
 */
package com.dordabex.glcanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.andrCanvas.drawTool.IInkPenDrawToolAndr;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;

/**
 * 毛笔
 */
public class InkPenDrawTool4Brush extends IInkPenDrawToolAndr {
    public static IInkBitmap brushBitmap;

    public static final Object lock = new Object();

    public String getFilterBitmapRes() {
        return "/assets/brush_writing_brush2.png";
    }

    public InkPenDrawTool4Brush(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);

        // 按照类来加载bitmap,具体子类的bitmap根据需要去决定要不要调用
        if (brushBitmap == null) {
            synchronized (lock) {
                if (brushBitmap == null) {
                    // If loading returns null, the field stays null and the next constructor tries
                    // again.
                    brushBitmap = loadBitmap(getFilterBitmapRes());
                }
            }
        }
        setBitmap(brushBitmap);

        paint.setDither(false);
        paint.setAntiAlias(false);

        // Applied after the base constructor, so every brush starts at alpha 150 whatever the base
        // set.
        setPenAlpha(150);

        setHighlighted(true);
    }

    public static IInkPenDrawToolBase createInstance(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4Brush(penType, color, minSize, sizeRange, scale, absoluteSize);
    }
}
