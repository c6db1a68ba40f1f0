/*
 * Ball pen drawn as gradient dots, enlarging small pens by a ratio so thin strokes stay visible.
 * init picks the ratio from the pen size, and calFinalPenSize multiplies the base size by it.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;

public class InkPenDrawTool4BallViaGradient extends InkPenDrawTool4GradientCircle {

    public float ratio = 1;

    public static float minRatioSize = 3;
    public static float maxRatioSize = 8;

    @Override
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public float calFinalPenSize(float maxWidth, float minWidth) {
        return super.calFinalPenSize(maxWidth, minWidth) * ratio;
    }

    @Override
    public void init(SerPath path) {
        super.init(path);
        float width = minWidth + maxWidth;
        // Uses the base size without any earlier ratio; e.g. width 2 at scale 1 gives 2
        // and so 1.45, 4 gives 1.25, 6 or 7 gives 1.1, and 8 or more keeps 1.
        int sizei = (int) Math.ceil(!absoluteSize ? width / scale : width);
        // This local shadows the field until setRatio stores it.
        float ratio = 1;
        if (sizei < minRatioSize) {
            ratio = 1.45f;
        } else if (sizei < 5.5) {
            ratio = 1.25f;
        } else if (sizei < maxRatioSize) {
            ratio = 1.1f;
        }
        setRatio(ratio);
    }

    public InkPenDrawTool4BallViaGradient(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale,absoluteSize);
        paint.setDither(false);
        paint.setAntiAlias(false);
    }

    public static IInkPenDrawToolBase createInstance(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        return new InkPenDrawTool4BallViaGradient(penType, color, minWidth, maxWidth, scale, absoluteSize);
    }

    @Override
    public int[] getShaderColors(float r) {
        return gradientColors;
    }
}
