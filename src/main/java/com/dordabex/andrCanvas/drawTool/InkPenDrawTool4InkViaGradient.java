/*
 * Ink pen variant that adds nothing of its own and takes all its drawing behaviour from
 * InkPenDrawTool4GradientCircle.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.drawToolBase.IInkPenDrawToolBase;

public class InkPenDrawTool4InkViaGradient extends InkPenDrawTool4GradientCircle {

    public InkPenDrawTool4InkViaGradient(int penId, int penColor, float baseWidth, float width, float widthOffset, boolean useScale) {
        super(penId, penColor, baseWidth, width, widthOffset, useScale);
    }

    /**
     * This is the factory that InkPenDrawTool4Ink.createInstance also delegates to.
     */
    public static IInkPenDrawToolBase createInstance(
            int penId, int penColor, float baseWidth, float width, float widthOffset, boolean useScale) {
        return new InkPenDrawTool4InkViaGradient(penId, penColor, baseWidth, width, widthOffset, useScale);
    }
}
