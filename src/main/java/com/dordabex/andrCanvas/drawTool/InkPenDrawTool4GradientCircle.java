/*
 * Draws each point as a radial-gradient circle, since it turns highlighting off, with a rim
 * hardness of 2 pixels. Its edge color fades with dot size, and reporting a filter bitmap size of
 * 1 keeps bitmap-based size math unscaled.
 */
package com.dordabex.andrCanvas.drawTool;

public class InkPenDrawTool4GradientCircle extends IInkPenDrawToolAndr {

    public void setRatio(float ratio) {
        // do nothing
    }

    public InkPenDrawTool4GradientCircle(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale,absoluteSize);
        paint.setDither(false);
        paint.setAntiAlias(true);
        setHighlighted(false);
    }

    public float hardness = 2;
    public float lastScale = 0.0f;

    @Override
    public int[] getShaderColors(float r) {
        // r is the dot diameter from drawPoint, e.g. 7 gives scale 0.1.
        float scale = 0.70f / r;
        // The edge color is recomputed only when the size changes from the last call.
        if (lastScale != scale) {
            lastScale = scale;
            // outer gradient color keeps the pen color with an alpha shrinking as the dot grows
            int a = ((int)(255 * scale)) & 0xFF;
            gradientColors[2] = (a << 24 | 0x00FFFFFF) & gradientColors[0];
        }
        return gradientColors;
    }

    @Override
    public float getBrushHardness() {
        return hardness;
    }

    @Override
    public int getFilterBitmapWidth() {
        return 1;
    }

    @Override
    public int getFilterBitmapHeight() {
        return getFilterBitmapWidth();
    }
}
