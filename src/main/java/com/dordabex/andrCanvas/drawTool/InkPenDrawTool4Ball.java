/*
 * Ball pen for thin strokes that stamps a texture bitmap chosen by pen size; the factory hands
 * wider pens to a gradient tool instead. The texture bitmaps are static and loaded once for all
 * instances, under a shared lock with a check before and after locking. init, run per path, picks
 * the bitmap for the current size and sets anti-aliasing to match.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;

public class InkPenDrawTool4Ball extends IInkPenDrawToolAndr {
    /**
     * ballThreshold splits this tool from the gradient tool and the small size-indexed bitmaps
     * from the larger ones; bigThreshold splits smallBitmap from bigBitmap.
     */
    public static float ballThreshold = 5.5f;
    public static float bigThreshold = 15f;

    public String getFilterBitmapRes() {
        return "/assets/brush_pen_big.png";
    }

    public String getFilterBitmapResBigSize() {
        return "/assets/brush_pen_big.png";
    }

    public static volatile IInkBitmap smallBitmap;
    public static IInkBitmap bigBitmap;

    public static IInkBitmap[] sizeBitmaps;
    public static volatile boolean bitmapsLoaded = false;
    public static final Object lock = new Object();
    public static String[] bitmapPaths;

    public static IInkPenDrawToolBase createInstance(int penType, int color,  float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        IInkPenDrawToolBase ink = null;
        // Width in screen units: the sum as given when absolute, otherwise divided by scale, e.g.
        // 1 + 3 at scale 1 is 4 < 5.5, so a Ball is created.
        if ((absoluteSize ? minWidth + maxWidth : (minWidth + maxWidth) / scale) < ballThreshold) {
            ink = new InkPenDrawTool4Ball(penType, color, minWidth, maxWidth, scale,absoluteSize);
        } else {
            ink = new InkPenDrawTool4InkViaGradient(penType, color, minWidth, maxWidth, scale,absoluteSize);
        }
        return ink;
    }

    public void setFilterBitmapRes() {
        // Eight paths indexed by size; the last two entries name the same file.
        bitmapPaths = new String[8];
        bitmapPaths[0] = "/assets/penBall5/3A.png";
        bitmapPaths[1] = "/assets/penBall5/4A.png";
        bitmapPaths[2] = "/assets/penBall4/5A.png";
        bitmapPaths[3] = "/assets/penBall4/6A.png";
        bitmapPaths[4] = "/assets/penBall4/7A.png";
        bitmapPaths[5] = "/assets/penBall4/8A.png";
        bitmapPaths[6] = "/assets/penBall4/10A.png";
        bitmapPaths[7] = "/assets/penBall4/10A.png";
    }

    @Override
    public void init(SerPath path) {
        super.init(path);
        // Rounded-up width measured as in createInstance, e.g. (1.2 + 2.5) / 1 = 3.7 becomes 4.
        int sizei = (int) Math.ceil(absoluteSize ? minWidth + maxWidth : (minWidth + maxWidth) / scale);
        float size = sizei;
        if (size < ballThreshold ) {
            // Sizes under 3 map to index 0 and 3 to 8 map to size - 3; here size is under 5.5, so
            // sizei is at most 5 and the index 0 to 2, e.g. 4 gives index 1.
            int ui = sizei > 8 ? 5: ( sizei < 3 ? 0 : sizei - 3 );
            setBitmap(sizeBitmaps[ui]);
            paint.setDither(false);
            paint.setAntiAlias(true);
        } else {
            // Larger sizes use smallBitmap below 15 and bigBitmap otherwise, with anti-aliasing
            // off.
            setBitmap(size < bigThreshold ? smallBitmap : bigBitmap);
            paint.setDither(false);
            paint.setAntiAlias(false);
        }
    }

    public InkPenDrawTool4Ball(int penType, int color, float minWidth, float maxWidth, float scale, boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale, absoluteSize);
        if (InkPenDrawTool4Ball.class.equals(InkPenDrawTool4Ball.class)) {
            // bitmapsLoaded is set only when all eight load; if any returns null the flag stays
            // false and the next constructor reloads the whole array.
            if (!bitmapsLoaded) {
                synchronized (lock) {
                    if (!bitmapsLoaded) {
                        setFilterBitmapRes();
                        boolean result = true;
                        sizeBitmaps = new IInkBitmap[8];
                        for (int i = 0 ; i < 8; ++i) {
                            sizeBitmaps[i]= loadBitmap(bitmapPaths[i]);
                            if (sizeBitmaps[i] == null) {
                                result = false; break;
                            }
                        }
                        if (result) bitmapsLoaded = true;
                    }
                }
            }
            // smallBitmap and bigBitmap are loaded together, so checking smallBitmap alone guards
            // both.
            if (smallBitmap == null) {
                synchronized (lock) {
                    if (smallBitmap == null) {
                        bigBitmap = loadBitmap(getFilterBitmapResBigSize());
                        smallBitmap = loadBitmap(getFilterBitmapRes());
                    }
                }
            }
            setBitmap(smallBitmap);
        }
        paint.setDither(false);
        paint.setAntiAlias(true);
        // Highlighted mode sends drawPoint down the bitmap-stamping path.
        setHighlighted(true);
    }

}
