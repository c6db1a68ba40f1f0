/*
 * Tool that only names a bubble texture asset and is built with all-zero tag, color and sizes.
 */
package com.dordabex.glcanvas.drawTool;

import com.dordabex.andrCanvas.drawTool.IInkPenDrawToolAndr;

public class InkPenDrawTool4Bubble extends IInkPenDrawToolAndr {
    public String getFilterBitmapRes() {
        return "/assets/texcolor_bubble.png";
    }

    protected InkPenDrawTool4Bubble() {
        super(0, 0, 0, 0, 0, false);
    }
}
