/*
 * Mark pen that differs from InkPenDrawTool4Mark only by its texture path; width computation is
 * passed unchanged to the parent, and the factory sends pen type 9 here.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.drawToolBase.IInkPenDrawToolBase;

public class InkPenDrawTool4CircleMark extends InkPenDrawTool4Mark {

    @Override
    public String getFilterBitmapRes() {
        return "/assets/brush_mark_4.png";
    }

    public InkPenDrawTool4CircleMark(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale,absoluteSize);
    }

    public static IInkPenDrawToolBase createInstance(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        return new InkPenDrawTool4CircleMark(penType, color, minWidth, maxWidth, scale, absoluteSize);
    }

    @Override
    public float computeWidth(float avgPressure) {
        return super.computeWidth(avgPressure);
    }
}
