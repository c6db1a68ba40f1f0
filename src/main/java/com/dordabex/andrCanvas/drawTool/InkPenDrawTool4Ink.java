/*
 * Picks the brush texture for an ink pen from its scaled width. Widths below lowerThreshold use a
 * per-size bitmap from sizedBitmaps, chosen by onPenChanged and remembered in currentIndex. Widths
 * below upperThreshold use the shared medium bitmap, and anything wider uses the big bitmap with
 * anti-aliasing off.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;

public class InkPenDrawTool4Ink extends IInkPenDrawToolAndr {

    public static IInkBitmap mediumBitmap;
    public static IInkBitmap bigBitmap;
    public static float lowerThreshold = 6.0f;
    public static float upperThreshold = 15.0f;
    protected InkPenDrawTool4Ink() {
        super(0, 0, 0, 0, 0, false);
    }

    public static IInkBitmap[] sizedBitmaps;


    public int currentIndex = 0;



    /**
     * Returns an InkPenDrawTool4InkViaGradient, not an instance of this class.
     */
    public static IInkPenDrawToolBase createInstance(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4InkViaGradient(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public void onPenChanged(int penId) {
        if (penId < lowerThreshold) {
            // Ids 3, 4 and 5 map to indexes 0, 1 and 2, and ids below 3 clamp to 0.
            int index = penId - 3;
            if (penId > 8) {
                index = 5;
            } else if( penId < 3) {
                index = 0;
            }
            // The bitmap is swapped only when the index changes; currentIndex starts at 0, so
            // index 0 on a fresh tool keeps the bitmap already set.
            if (currentIndex != index ) {
                currentIndex = index;
                setBitmap(sizedBitmaps[index]);
            }
        }
    }

    public String getFilterBitmapResBigSize() {
        return "/assets/brush_pen_big.png";
    }

    public String getFilterBitmapResMediumSize() {
        return "/assets/brush_pen_10_10.png";
    }

    @Override
    public void init(SerPath serPath) {
        super.init(serPath);
        // For example, baseWidth 4, widthOffset 0.5 and scale 1 give ceil(4.5) = 5, which goes
        // through onPenChanged to index 2.
        int capacity = (int) Math.ceil((baseWidth + widthOffset) * scale);
        if( capacity < lowerThreshold){
            onPenChanged(capacity);
            paint.setDither(false);
            paint.setAntiAlias(true);
        }else if( capacity < upperThreshold){
            setBitmap(mediumBitmap);
            paint.setDither(false);
            paint.setAntiAlias(true);
        }else {
            setBitmap(bigBitmap);
            paint.setDither(false);
            paint.setAntiAlias(false);
        }
    }
}
