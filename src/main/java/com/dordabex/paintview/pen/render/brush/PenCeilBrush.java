/*
 * Draws a textured stroke by stamping one of six grain bitmaps at each point. Each stamp is tinted
 * through an SRC_IN color filter, scaled to the curve calculator's width, and given an alpha from
 * pressure. The frame and rotation of each stamp come from its distance to the path's first point,
 * so the grain varies along the stroke yet repeats identically on every redraw. Two static bitmap
 * sets, small and big, are loaded once for all instances, and the constructor picks one by the
 * width at full pressure and tilt.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.stroke.CurveWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.List;

public class PenCeilBrush extends BaseBrush{
    public static int frameCount = 6;
    /**
     * Stays true until both bitmap sets load fully; while it is true, drawPoints draws nothing.
     */
    public static boolean needsLoad = true;
    public static final Bitmap[] smallBitmaps = new Bitmap[frameCount];
    public static final Bitmap[] bigBitmaps = new Bitmap[frameCount];
    public static final String[] smallPaths = new String[]{
            "/assets/penceil3/P01.png",
            "/assets/penceil3/P02.png",
            "/assets/penceil3/P03.png",
            "/assets/penceil3/P04.png",
            "/assets/penceil3/P05.png",
            "/assets/penceil3/P06.png"
    };

    public static final String[] bigPaths = new String[]{
            "/assets/penceilBig/P01.png",
            "/assets/penceilBig/P02.png",
            "/assets/penceilBig/P03.png",
            "/assets/penceilBig/P04.png",
            "/assets/penceilBig/P05.png",
            "/assets/penceilBig/P06.png"
    };

    public CurveWidthCalculator engine;
    public Bitmap[] frames;
    public Canvas canvas;
    public Matrix matrix = new Matrix();
    public float minAlpha = 0.433725f;
    public float maxAlpha = 1f;
    public PenCeilBrush(Canvas canvas, Paint destPaint, PenProp prop, float scaleX){
        super(canvas,destPaint);
        this.canvas = canvas;
        engine = new CurveWidthCalculator(prop,scaleX);
        int color = prop.getColor();
        destPaint.setColor(color);
        PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        destPaint.setColorFilter(mColorFilter);
        destPaint.setFilterBitmap(true);
        // The width at pressure 1 and tilt 1 picks the set: 11.2 rounds up to 12 and uses the big
        // bitmaps, while 11.0 stays with the small ones.
        float size = engine.computeSize(1, 1);
        int imageSize = (int) Math.ceil(size);
        if(imageSize < 12){
            frames = smallBitmaps;
        }else{
            frames = bigBitmaps;
        }
        // Double-checked under the class lock. A failed load leaves needsLoad true, so a later
        // constructor retries.
        if(needsLoad){
            synchronized (PenCeilBrush.class){
                if(needsLoad){
                    boolean result = loadBitmaps(smallBitmaps,smallPaths);
                    result = result && loadBitmaps(bigBitmaps,bigPaths);
                    if(result){
                        needsLoad = false;
                    }
                }
            }
        }
    }
    @Override
    public void drawPoints(RectF rectF, List<SerPoint> points) {
        if(needsLoad) return;
        if(points.size() == 0) return;
        // The owning path is read from the first point, so every point in the list is taken as
        // belonging to that one path.
        SerPath path = points.get(0).serPath;
        if(path == null) return;
        SerPoint firstPoint = points.get(0);
        PointF downPoint = path.downPoint;
        // Without a stored down point, the reference is the path's first draw point, or the first
        // given point when the path has none.
        if(downPoint == null){
            downPoint = new PointF();
            List<SerPoint> pointList = path.getDrawPoints();
            if(pointList.size() == 0){
                downPoint.x = firstPoint.x;
                downPoint.y = firstPoint.y;
            }else{
                downPoint.x = pointList.get(0).x;
                downPoint.y = pointList.get(0).y;
            }
        }
        for (int i = 0; i < points.size(); i++){
            SerPoint p = points.get(i);
            if(p == null ||  p.getStatusFlag() == 1){
                continue;
            }
            if(rectF != null && !rectF.isEmpty()){
                if(!rectF.contains(p.x,p.y)){
                    continue;
                }
            }
            float s = engine.computeSize(p.pressure, p.tilt);
            paint.setAlpha((int)(pressureToAlpha(p.pressure)*255));
            Canvas canvas = this.canvas;
            float x = p.x;
            float y = p.y;

            float dx = downPoint.x-x;
            float dy = downPoint.y-y;
            // The distance to the reference point is scaled by 100π, truncated, and taken modulo
            // 360 as a rotation in degrees, and every 3 degrees steps the frame. For example, dx 1
            // and dy 0 give 314, so the rotation is 314 and the frame is 104 % 6 = 2.
            double distX = dx*Math.PI*100;
            double distY = dy*Math.PI*100;
            long d = (long) Math.sqrt(distY*distY+distX*distX);
            int d1 = (int) (d % 360);
            int frame = Math.abs(d1 / 3 % 6);
            Bitmap bitmap = frames[frame];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scale = s/height;
            // The matrix centres the bitmap on its middle, rotates it by d1, and moves it to (x,
            // y). It then scales about (x, y) so the bitmap's height equals the width s.
            matrix.setTranslate(x,y);
            matrix.preRotate(d1);
            matrix.postScale(scale,scale,x,y);
            matrix.preTranslate(-width/2.0f,-height/2.0f);
            canvas.drawBitmap(bitmap,matrix,paint);
        }
    }

    /**
     * Squared pressure clamped to the range minAlpha to maxAlpha. Pressure 0.5 gives 0.25, raised
     * to about 0.434; pressure 0.8 gives 0.64.
     */
    public float pressureToAlpha(float pressure){
        double a = Math.pow(pressure,2);
        a *= maxAlpha;
        a = a < minAlpha ? minAlpha : a;
        a = a > maxAlpha ? maxAlpha : a;
        return (float) a;
    }

    @Override
    public void updateColor(int color,Canvas canvas) {
        this.canvas = canvas;
        paint.setColor(color);
        PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(mColorFilter);
        paint.setFilterBitmap(true);
    }

    /**
     * Fills every slot even after a failure, and reports false if any load returned null.
     */
    public final boolean loadBitmaps(Bitmap[] bitmaps,String[] paths){
        boolean result = true;
        for (int i = 0; i < bitmaps.length; i++){
            bitmaps[i] = DrawToolFactory.loadBitmap(paths[i]);
            if(bitmaps[i] == null){
                result = false;
            }
        }
        return result;
    }
}
