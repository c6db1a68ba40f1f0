/*
 * GL ink pen that swaps stamp bitmaps by scaled pen size: eight small stamps for sizes under
 * smallSizeLimit, a medium one up to bigSizeLimit and a big one above. All bitmaps live in static
 * fields that the constructor loads once under a shared lock. init computes the size for each
 * stroke and sends small sizes through onPenChanged. onPenChanged remembers the last index in
 * currentIndex, so the bitmap is reset only when that index changes.
 */
package com.dordabex.glcanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.paintview.view.SerPath;

/**
 * 墨水笔
 */
public class InkPenDrawTool4Ink extends InkPenDrawToolGL {
    public static float smallSizeLimit = 9f;
    public static float bigSizeLimit = 15;

    public static IInkBitmap mediumBitmap;
    public static IInkBitmap bigBitmap;

    public static IInkBitmap[] ballBitmaps;

    public static boolean bitmapsLoaded = false;

    public static String[] ballBitmapRes;

    public static final Object lock = new Object();

    /**
     * Last ball-bitmap index applied; the sentinel never matches a real index, so the first
     * small-size call always sets a bitmap.
     */
    public int currentIndex = -10000;

    public String getFilterBitmapResMediumSize() {
        return "/assets/brush_pen_10_10.png";
    }
    public String getFilterBitmapResBigSize() {
        return "/assets/brush_pen_big.png";
    }

    /*
    for ball pen
     */
    public final void setFilterBitmapRes() {
        ballBitmapRes = new String[8];
        ballBitmapRes[0] = "/assets/penBall5/3A.png";
        ballBitmapRes[1] = "/assets/penBall5/4A.png";
        ballBitmapRes[2] = "/assets/penBall4/5A.png";
        ballBitmapRes[3] = "/assets/penBall4/6A.png";
        ballBitmapRes[4] = "/assets/penBall4/7A.png";
        ballBitmapRes[5] = "/assets/penBall4/8A.png";
        ballBitmapRes[6] = "/assets/penBall4/10A.png";
        ballBitmapRes[7] = "/assets/penBall4/10A.png";
    }

    public InkPenDrawTool4Ink(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setHighlighted(true);
        // 按照类来加载bitmap,具体子类的bitmap根据需要去决定要不要调用
        if (InkPenDrawTool4Ink.class.equals(InkPenDrawTool4Ink.class)) {
            // Loads the small-size set first; the medium and big bitmaps are loaded separately
            // below.
            loadBitmaps();
            if (mediumBitmap == null) {
                synchronized (lock) {
                    if (mediumBitmap == null) {
                        mediumBitmap = loadBitmap(getFilterBitmapResMediumSize());
                    }
                    // Checked on its own, so a big bitmap that failed earlier is retried, but only
                    // while mediumBitmap is still null.
                    if (bigBitmap == null) {
                        bigBitmap = loadBitmap(getFilterBitmapResBigSize());
                    }
                }
            }
            setBitmap(mediumBitmap);
        }
    }

    public static InkPenDrawToolGL createInstance(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4Ink(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public void init(SerPath path) {
        super.init(path);

        // e.g. (5 + 1) * 1.4 = 8.4 rounds up to 9, which is not under 9, so the medium bitmap is
        // used.
        int currentPenSize = (int)Math.ceil((baseSize + sizeOffset) * scale);
        if (currentPenSize < smallSizeLimit) {
            onPenChanged(currentPenSize);
        } else {
            currentIndex = -10000;
            if (currentPenSize < bigSizeLimit) {
                setBitmap(mediumBitmap);
            } else {
                // Big stamps return early with anti-aliasing off; every other path falls through
                // and turns it on.
                setBitmap(bigBitmap);
                paint.setDither(false);
                paint.setAntiAlias(false);
                return;
            }
        }

        paint.setDither(false);
        paint.setAntiAlias(true);
    }

    public final void loadBitmaps() {
        if (!bitmapsLoaded) {
            synchronized (lock) {
                if (!bitmapsLoaded) {
                    setFilterBitmapRes();
                    ballBitmaps = new IInkBitmap[8];
                    boolean allLoaded = true;
                    for (int i = 0; i < 8; i++) {
                        ballBitmaps[i] = loadBitmap(ballBitmapRes[i]);
                        if (ballBitmaps[i] == null) {
                            allLoaded = false;
                            break;
                        }
                    }
                    // The flag stays false after any null, so the next construction retries all
                    // eight.
                    if (allLoaded) {
                        bitmapsLoaded = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPenChanged(int currentPenSize) {
        if (currentPenSize < smallSizeLimit) {
            // Size 3 maps to index 0 (3A.png) and size 8 to index 5 (8A.png), while sizes under 3
            // clamp to 0. Sizes above 8 clamp to 5, but with smallSizeLimit 9 only sizes up to 8
            // pass the check above.
            int index = currentPenSize - 3;// 以笔触大小计算

            if (currentPenSize > 8) {
                index = 5;
            } else if (currentPenSize < 3) {
                index = 0;
            }
            if (currentIndex != index) {// 笔触大小有变化时才切换笔触
                currentIndex = index;
                setBitmap(ballBitmaps[index]);
            }
        }
    }
}
