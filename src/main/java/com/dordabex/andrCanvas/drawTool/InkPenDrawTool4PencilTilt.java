/*
 * Draws a side-of-the-lead pencil stroke by stamping, at each point, a jittered grid of small
 * textured dots rotated to the pen orientation. Ten static tilt textures are loaded once, and
 * prepareDrawBuffer stores per-point travel angles. drawStroke walks the points, optionally
 * limited to a dirty rectangle, and calls drawStamp for each. drawStroke must set paint2 before
 * drawStamp runs, because every dot's alpha is written to that paint.
 */
package com.dordabex.andrCanvas.drawTool;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.AsaDrawEngine;

import java.util.ArrayList;

/**
 * 铅笔的仿真点状效果
 */
public class InkPenDrawTool4PencilTilt extends IInkPenDrawToolAndr {

    public static boolean loaded = false;

    public static String[] tiltPaths;
    public static String[] bigPaths;
    public IInkBitmap[] bitmaps = null;
    public static IInkBitmap[] tiltBitmaps;
    public static final Object lock = new Object();
    public float minWidth = 0.453725f;
    /**
     * 2.8 × 0.453725 ≈ 1.27, which the constructor caps at 1.0.
     */
    public float maxWidth = 2.8f * minWidth;

    public InkPenDrawTool4PencilTilt(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
        setHighlighted(true);
        if (maxWidth > 1) {
            maxWidth = 1.0f;
        }
        // Loads the ten tilt bitmaps once under lock; loaded stays false if any one fails, so a
        // later constructor retries.
        if (!loaded) {
            synchronized (lock) {
                if (!loaded) {
                    setFilterBitmapRes();
                    boolean tiltRet = true;
                    tiltBitmaps = new IInkBitmap[10];
                    for (int i = 0; i < 10; i++) {
                        tiltBitmaps[i] = loadBitmap(tiltPaths[i]);
                        if (tiltBitmaps[i] == null) {
                            tiltRet = false;
                            break;
                        }
                    }

                    if (tiltRet ) {
                        loaded = true;
                    }
                }
            }
        }
        bitmaps = tiltBitmaps;
        setBitmap(bitmaps[0]);
        paint.setDither(false);
        paint.setAntiAlias(false);
        // While stamping, drawStamp writes a per-dot alpha to whichever paint drawStroke picked,
        // replacing this value.
        paint.setAlpha(150);
    }


    public void setFilterBitmapRes() {
        tiltPaths = new String[10];
        tiltPaths[0] = "/assets/pencilTiltBig/P01.png";
        tiltPaths[1] = "/assets/pencilTiltBig/P02.png";
        tiltPaths[2] = "/assets/pencilTiltBig/P03.png";
        tiltPaths[3] = "/assets/pencilTiltBig/P04.png";
        tiltPaths[4] = "/assets/pencilTiltBig/P05.png";
        tiltPaths[5] = "/assets/pencilTiltBig/P06.png";
        tiltPaths[6] = "/assets/pencilTiltBig/P07.png";
        tiltPaths[7] = "/assets/pencilTiltBig/P08.png";
        tiltPaths[8] = "/assets/pencilTiltBig/P09.png";
        tiltPaths[9] = "/assets/pencilTiltBig/P10.png";

        bigPaths = new String[10];
        this.bigPaths[0] = "/assets/penceilBig/P01.png";
        this.bigPaths[1] = "/assets/penceilBig/P02.png";
        this.bigPaths[2] = "/assets/penceilBig/P03.png";
        this.bigPaths[3] = "/assets/penceilBig/P04.png";
        this.bigPaths[4] = "/assets/penceilBig/P05.png";
        this.bigPaths[5] = "/assets/penceilBig/P06.png";
        this.bigPaths[6] = "/assets/penceilBig/P03.png";
        this.bigPaths[7] = "/assets/penceilBig/P04.png";
        this.bigPaths[8] = "/assets/penceilBig/P05.png";
        this.bigPaths[9] = "/assets/penceilBig/P06.png";
    }

    @Override
    public float computeWidth(float dis) {
        double r = 0;
        r = (
                (
                ( Math.pow( Math.abs( dis )  ,2) ) )
                * maxWidth
                 );
        if (r < minWidth) {
            r = minWidth;
        }
        // The size factor is applied after the lower clamp, so small pens can return less than
        // minWidth. For example, dis 1 gives 1.0, and a scaled width of 10 multiplies that by
        // 10^0.4 / 5 ≈ 0.502.
        r *=  Math.pow( (baseWidth + widthOffset) * scale, 0.4) /5f
        ;
        if (r > maxWidth) {
            r = maxWidth;
        }
        return (float) r * (1);
    }

    public static IInkPenDrawToolBase createInstance(
            int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return new InkPenDrawTool4PencilTilt(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public void onPenChanged(int penId) {
        // Cycles through all ten textures, changing every three ids: 0–2 give 0, 27–29 give 9 and
        // 30 gives 0.
        int i = Math.abs(  (penId /3) % 10 );// 每3个单位切换一张颗粒纹理
        if( bitmaps == null )  return;
        super.setBitmap(bitmaps[i]);
    }

    @Override
    public void init(SerPath serPath) {
        super.init(serPath);
        bitmaps = tiltBitmaps;
    }

    @Override
    public IInkPenDrawBuffer prepareDrawBuffer(SerPoint start, ArrayList<SerPoint> pps) {
        IInkPenDrawBuffer<float[]> penDrawBuffer = new InkPenDrawBufferPencilTilt<float[]>();
        if (pps.size() > 0) {
            // arr holds one entry per point, and arr[i] is the direction in radians from point i-1
            // to point i. For example, (0,0) to (1,1) gives π/4.
            float[] arr = new float[pps.size()];
            for (int i = 1; i < pps.size(); i++) {
                SerPoint pp1 = pps.get(i - 1);
                SerPoint pp2 = pps.get(i);
                float angle = (float) Math.atan2((pp2.y - pp1.y), (pp2.x - pp1.x));
                arr[i] = angle;
            }
            // The first angle runs from start to the first point when start is given; otherwise it
            // copies the second angle, or is 0 for a single point.
            if (start != null) {
                SerPoint pp2 = pps.get(0);
                float angle = (float) Math.atan2((pp2.y - start.y), (pp2.x - start.x));
                arr[0] = angle;
            } else {
                if (pps.size() > 1) {
                    arr[0] = arr[1];
                } else {
                    arr[0] = 0;
                }
            }
            penDrawBuffer.setBuffer(arr);
        }
        return penDrawBuffer;
    }


    /**
     * 在 (x, y) 处按网格绘制铅笔颗粒
     * @param x
     * @param y
     * @param pressure
     */
    public void drawStamp(IInkCanvas c, float x, float y, float pressure
            , float tilt, float orientation ) {
        c.save();
        // orientation is in radians, and the canvas is rotated about the point so the grid below
        // can be laid out axis-aligned.
        c.rotate((float) (orientation * 180f / Math.PI), x, y );
        IInkPenDrawTool.DrawParam dp = calDrawPointParams(x, y, pressure, tilt);
        int row = 8;
        int col = 8;
        // The grid puts 8 dots across dp.size, but only the first four rows are drawn. Rows span y
        // - 2·dotSize to y + dotSize, and columns span x - 4·dotSize to x + 3·dotSize.
        float dotSize = dp.size / col;
        float angle = dp.angle;
        float acrossSize = (float) (Math.pow(dp.size, 1.2) / getFilterBitmapHeight() + 0.3);
        acrossSize *= 0.06f;
        Matrix m = new Matrix();
        double r = 0.5;// 只绘制一半的行
        for (int i = 0; i < row * r; i++) {
            float top = y - (row * 0.25f * dotSize) + i * dotSize;
            for (int j = 0; j < col; j++) {
                float left = x - (col * 0.5f * dotSize) + j * dotSize;
                // The jitter is hashed from the dot position, so redrawing the same point repeats
                // the same pattern.
                float g = noise(left + top + (i * j) * 313);
                float dx = 0, dy = 0;
                boolean last = false;
                // 第一个点的扰动减半
                if ( i == 0 && j == 0 ) {
                    // Forces the first dot's g into [0, 0.5], so after the mapping below its
                    // offset is never positive.
                    if( g > 0.5 ) {
                        g -=  0.5f;
                    }
                }
                // 最后一个点的扰动至少取0.5，并在下面降低其透明度
                if ( i == (int) (row * r) - 1 && j == col - 1 && g < 0.5 ) {
                    last = true;
                    g = 0.5f;
                }
                // Maps g from [0, 1) to [-1, 1). The dot then moves diagonally by up to half a dot
                // on both axes, and g = 0.5 means no shift.
                g = g * 2 - 1;
                dx = g * 0.5f * dotSize;
                dy = g * 0.5f * dotSize;
                left = left + dx;
                float dotTop = top + dy;
                computeWidth(angle);
                getFilterBitmapHeight();
                // In effect the texture is centered on its origin, rotated by dp.angle, moved to
                // the dot, then scaled about the dot by acrossSize.
                m.setTranslate( left, dotTop);
                m.preRotate( angle );
                m.postScale(acrossSize, acrossSize, left, dotTop);
                m.preTranslate( -getFilterBitmapWidth( )/2.0f, - getFilterBitmapHeight( ) /2.0f);

                float _waveAlpha = dp.alpha;
                if( last ) {
                    _waveAlpha *= 0.7f;
                }
                // Alpha rises from left to right, from 0.2 to 0.9 of the wave alpha. With dp.alpha
                // 1, column 0 gives 51 and column 7 gives 229.
                int _alpha = (int) ( ( 1 - (col - j) *0.8 /col ) * _waveAlpha * 255);
                paint2.setAlpha(_alpha );
                c.drawBitmap(getBitmap(), m, paint2);
            }
        }

        c.restore();
    }

    public float noise(float x) {
        // Returns the fractional part of a scaled sine: a value in [0, 1) that varies irregularly
        // with x but is always the same for the same x.
        return (float) fraction(Math.sin(x) * 43758.5453123);
    }

    public double fraction(double v) {
        // The result is in [0, 1) for negative inputs too; for example, -1.25 gives 0.75.
        return v - Math.floor(v);
    }

    @Override
    public void drawStroke(IInkCanvas canvas, SerPath panel,
                           ArrayList<SerPoint> pps, IInkPenDrawBuffer penDrawBuffer,
                           RectF dirtyRect, float verticalScrollOffset
            , boolean isPredicted
    ) {

        // Any exception during drawing is caught and dropped, ending the stroke without a report.
        try {
        canvas.translate( 0, verticalScrollOffset);

        int size = pps.size();
        InkPenDrawBufferPencilTilt<float[]> penDrawBufferPencilTilt
                = (InkPenDrawBufferPencilTilt<float[]>) penDrawBuffer;
        IInkPaint _paint = isPredicted && AsaDrawEngine.SHOW_PREDICTED_POINT_SUPPORT ? predictedPaint : paint;
        this.paint2 = _paint;
        // With a non-empty dirty rectangle, only points inside the rectangle from
        // panel.getCheckRectF are stamped. Points whose status flag is 1 are skipped in both
        // branches.
        if (dirtyRect != null && !dirtyRect.isEmpty()) {
            RectF dr2 = panel.getCheckRectF(dirtyRect, true);
            for (int i = 0; i < size; i++) {
                SerPoint pp = pps.get(i);
                if (pp.getStatusFlag() == 1) {
                    continue;
                }
                if( !dr2.contains(pp.x, pp.y) ) {
                    continue;
                }
                drawStamp(canvas, pp.x, pp.y, pp.pressure, pp.tilt, pp.orientation);
            }
        } else {
            for (int i = 0; i < size; i++) {
                SerPoint pp = pps.get(i);
                if (pp.getStatusFlag() == 1) {
                    continue;
                }
                drawStamp(canvas, pp.x, pp.y, pp.pressure, pp.tilt, pp.orientation);
            }
        }
            canvas.translate( 0, -verticalScrollOffset);
        }catch ( Exception e ){
        }
    }
}
