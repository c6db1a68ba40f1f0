/*
 * Ball pen tool that picks its stamp bitmap from the on-screen pen size. The constructor loads,
 * once per process and under a shared lock, eight small-size bitmaps plus a small and a big bitmap
 * into static fields that every instance shares. At the start of each stroke, init recomputes the
 * scaled size and chooses among those bitmaps. Anti-aliasing is switched on only for the small
 * sizes.
 */
package com.dordabex.glcanvas.drawTool;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.andrCanvas.drawTool.IInkPenDrawToolAndr;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;

/**
 * 原子笔
 */
public class InkPenDrawTool4BallViaPic extends IInkPenDrawToolAndr {
    /**
     * Scaled sizes below this use one of ballBitmaps; sizes at or above it use smallBitmap or
     * bigBitmap.
     */
    public static float sizeLimit = 6;
    /**
     * Scaled sizes at or above this use bigBitmap.
     */
    public static float bigSizeLimit = 15;

    public static IInkBitmap smallBitmap;
    public static IInkBitmap bigBitmap;

    public static IInkBitmap[] ballBitmaps;

    /**
     * Set only when all eight ballBitmaps load non-null; otherwise the next constructor retries
     * the whole load.
     */
    public static boolean bitmapsLoaded = false;

    public static String[] ballBitmapRes;

    public static final Object lock = new Object();

    public String getFilterBitmapRes() {
        return "/assets/brush_pen_big.png";
    }
    public String getFilterBitmapResBigSize() {
        return "/assets/brush_pen_big.png";
    }


    /*
    for ball pen
     */
    public void setFilterBitmapRes() {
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

    public InkPenDrawTool4BallViaPic(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);

        // 按照类来加载bitmap,具体子类的bitmap根据需要去决定要不要调用
        if (InkPenDrawTool4BallViaPic.class.equals(InkPenDrawTool4BallViaPic.class)) {
            if (!bitmapsLoaded) {
                // Checked again inside the lock so concurrent constructors load the bitmaps only
                // once.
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
                        if (allLoaded) {
                            bitmapsLoaded = true;
                        }
                    }
                }
            }
            if (smallBitmap == null) {
                synchronized (lock) {
                    if (smallBitmap == null) {
                        smallBitmap = loadBitmap(getFilterBitmapRes());
                        bigBitmap = loadBitmap(getFilterBitmapResBigSize());
                    }
                }
            }
            // Default bitmap until init chooses one for the actual stroke size.
            setBitmap(smallBitmap);
        }
        paint.setDither(false);
        paint.setAntiAlias(true);

        setHighlighted(true);
    }

    @Override
    public void init(SerPath path) {
        super.init(path);

        // Scaled pen size rounded up, e.g. (4 + 0.5) * 1.2 = 5.4 gives 6.
        int currentPenSize = (int)Math.ceil((baseSize + sizeOffset) * scale);
        if (currentPenSize < sizeLimit) {
            // The index is the size minus 3, so size 5 gives index 2 (5A.png), and sizes 1 or 2
            // clamp to 0. With the default sizeLimit of 6, only sizes up to 5 reach this branch,
            // so indices stay within 0..2 and the clamp to 5 does not apply.
            int index = currentPenSize - 3;
            if (currentPenSize > 8) {
                index = 5;
            } else if (currentPenSize < 3) {
                index = 0;
            }
            setBitmap(ballBitmaps[index]);
            paint.setDither(false);
            paint.setAntiAlias(true);
        } else {
            if (currentPenSize < bigSizeLimit) {
                setBitmap(smallBitmap);
            } else {
                setBitmap(bigBitmap);
            }
            // Larger stamps are drawn without anti-aliasing.
            paint.setDither(false);
            paint.setAntiAlias(false);
        }
    }

    public static IInkPenDrawToolBase createInstance(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4BallViaPic(penType, color, minSize, sizeRange, scale, absoluteSize);
    }
}
