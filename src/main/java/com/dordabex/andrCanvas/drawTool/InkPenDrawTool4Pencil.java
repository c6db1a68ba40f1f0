/*
 * Draws a grainy pencil by stamping one of six texture bitmaps along the stroke. Twelve static
 * bitmaps, six small and six big, are loaded once and shared by all instances. init picks the
 * small or big set from the scaled pen width, and onPenChanged then cycles through that set.
 * computeWidth turns a value into a stamp width limited to [minWidth, maxWidth].
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;

/**
 * 铅笔的仿真点状效果
 */
public class InkPenDrawTool4Pencil extends IInkPenDrawToolAndr {

    public static volatile boolean loaded = false;

    public static String[] smallPaths;
    public static String[] bigPaths;
    public IInkBitmap[] bitmaps = null;
    public static IInkBitmap[] smallBitmaps;
    public static IInkBitmap[] bigBitmaps;
    public static float bigSizeThreshold = 12.0f;
    public static final Object lock = new Object();
    public float minWidth = 0.433725f;
    /**
     * 2.8 × 0.433725 ≈ 1.214, which the constructor caps at 1.0.
     */
    public float maxWidth = 2.8f * minWidth;

    public InkPenDrawTool4Pencil(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setHighlighted(true);
        if( maxWidth > 1 ){
            maxWidth = 1.0f;
        }
        // The load is double-checked under lock. loaded turns true only when all twelve bitmaps
        // load, so after any failure the next constructor retries the whole load.
        if (!loaded) {
            synchronized (lock) {
                if (!loaded) {
                    setFilterBitmapRes();
                    boolean smallRet = true;
                    smallBitmaps = new IInkBitmap[6];
                    for (int i = 0; i < 6; i++) {
                        smallBitmaps[i] = loadBitmap(smallPaths[i]);
                        if (smallBitmaps[i] == null) {
                            smallRet = false;
                            break;
                        }
                    }

                    boolean bigRet = true;
                    bigBitmaps = new IInkBitmap[6];
                    for (int i = 0; i < 6; i++) {
                        bigBitmaps[i] = loadBitmap(this.bigPaths[i]);
                        if (bigBitmaps[i] == null) {
                            bigRet = false;
                            break;
                        }
                    }

                    if (smallRet && bigRet) {
                        loaded = true;
                    }
                }
            }
        }
        // Starts on the first small bitmap; init may later switch to the big set.
        bitmaps = smallBitmaps;
        setBitmap(bitmaps[0]);
        paint.setDither(false);
        paint.setAntiAlias(false);
    }


    public void setFilterBitmapRes() {
        smallPaths = new String[6];
        smallPaths[0] = "/assets/penceil3/P01.png";
        smallPaths[1] = "/assets/penceil3/P02.png";
        smallPaths[2] = "/assets/penceil3/P03.png";
        smallPaths[3] = "/assets/penceil3/P04.png";
        smallPaths[4] = "/assets/penceil3/P05.png";
        smallPaths[5] = "/assets/penceil3/P06.png";

        bigPaths = new String[6];
        this.bigPaths[0] = "/assets/penceilBig/P01.png";
        this.bigPaths[1] = "/assets/penceilBig/P02.png";
        this.bigPaths[2] = "/assets/penceilBig/P03.png";
        this.bigPaths[3] = "/assets/penceilBig/P04.png";
        this.bigPaths[4] = "/assets/penceilBig/P05.png";
        this.bigPaths[5] = "/assets/penceilBig/P06.png";
    }

    @Override
    public float computeWidth(float dis) {
        double r = 0;
        // dis is squared, dropping its sign, scaled by maxWidth, then clamped to [0.4337, 1.0].
        // For example, dis 0.8 gives 0.64, and dis 0.5 gives 0.25, which is raised to the minimum.
        r = ( Math.pow( Math.abs( dis )  ,2) )
                *maxWidth;
        if( r < minWidth ){
            r = minWidth;
        }
        if( r > maxWidth ){
            r = maxWidth;
        }
        return (float) r * (1);
    }

    public static IInkPenDrawToolBase createInstance(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4Pencil(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public void onPenChanged(int penId) {
        // For example, ids 0–2 give 0, 3–5 give 1, 17 gives 5 and 18 gives 0 again. For negative
        // ids, Java division and remainder give a negative result that abs folds back, so -7 gives
        // -2 and then 2.
        int i = Math.abs(  (penId /3) % 6 );// 每3个单位切换一张颗粒纹理
        if( bitmaps == null )  return;
        super.setBitmap(bitmaps[i]);
    }

    @Override
    public void init(SerPath serPath) {
        super.init(serPath);
        // Uses the same width measure as the ink pen. A result of 12 or more, for example 11.2
        // rounded up to 12, selects the big textures.
        int capacity = (int) Math.ceil((baseWidth + widthOffset) * scale);
        if (capacity < bigSizeThreshold) {
            bitmaps = smallBitmaps;
        } else {
            bitmaps = bigBitmaps;
        }
    }
}
