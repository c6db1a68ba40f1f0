/*
 * Pen tool naming a bubble texture; its protected constructor passes zero for type, color, widths
 * and scale.
 */
package com.dordabex.andrCanvas.drawTool;

public class InkPenDrawTool4Bubble extends IInkPenDrawToolAndr {

    public String getFilterBitmapRes() {
        return "/assets/texcolor_bubble.png";
    }

    protected InkPenDrawTool4Bubble() {
        super(0, 0, 0, 0, 0, false);
    }

}
