/*
 * Draws a stroke by stamping a tinted bitmap at each point. Each stamp is scaled to the width from
 * a simple width calculator, rotated by the pen's fixed angle, and given an alpha from pressure.
 * The constructor loads the bitmap into a static field and tints it with an SRC_IN color filter,
 * so the bitmap keeps its alpha shape but takes the pen color. It switches to DARKEN blending when
 * the pen color interface asks for it, and updateColor repeats that paint setup for a new color.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dordabex.paintview.interfaces.PenColorInterface;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.stroke.SimpleWidthCalculator;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkBrush extends BaseBrush {
    /**
     * Pressure maps to an alpha between minAlpha and maxAlpha, where maxAlpha is twice minAlpha
     * (about 0.472).
     */
    public static float minAlpha = 0.2360784f;
    public static float maxAlpha = 2*minAlpha;
    public int brushType;
    public float rotation;
    public static Bitmap markBitmap;
    private static final Map<String, Bitmap> bitmapCache = new HashMap<>();
    private Bitmap stampBitmap;
    public SimpleWidthCalculator engine;
    public Canvas canvas;
    public Matrix matrix = new Matrix();
    public MarkBrush(Canvas canvas, Paint destPaint, PenProp prop, float scaleX){
        super(canvas,destPaint);
        brushType = prop.getType();
        this.canvas = canvas;
        this.rotation = prop.getRotateAngle();
        engine = new SimpleWidthCalculator(prop,scaleX);
        int color = prop.getColor();
        destPaint.setColor(color);
        // Loading happens under a lock, and each asset path keeps its own cached bitmap. If
        // loading returns null, the next constructor tries again.
        synchronized (MarkBrush.class){
            stampBitmap = bitmapCache.get(getAssetPath());
            if(stampBitmap == null){
                stampBitmap = DrawToolFactory.loadBitmap(getAssetPath());
                if(stampBitmap != null){
                    bitmapCache.put(getAssetPath(), stampBitmap);
                }
            }
            if(markBitmap == null){
                markBitmap = stampBitmap;
            }
        }
        PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        destPaint.setColorFilter(mColorFilter);
        destPaint.setFilterBitmap(true);
        destPaint.setAntiAlias(false);
        destPaint.setDither(false);
        PenColorInterface penColorInterface = DrawManager.getDrawFactory().getPenColorInterface();
        if(penColorInterface != null){
            if(penColorInterface.isMarkWithDarkenMode(color,brushType)){
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                destPaint.setXfermode(xfermode);
            }
        }
    }
    @Override
    public void drawPoints(RectF rectF, List<SerPoint> points) {
        // If the bitmap never loaded, the whole call draws nothing.
        if(stampBitmap == null) return;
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
            canvas.save();
            int width = stampBitmap.getWidth();
            int height = stampBitmap.getHeight();
            // The scale fits the bitmap's height to the computed width: s of 20 on a 40-pixel-high
            // bitmap gives 0.5.
            float scale = s/height;
            // The canvas turns by the pen's angle about the point. The matrix centres the bitmap
            // on (x, y), then scales about that point, so the stamp stays centred at any size.
            canvas.rotate(rotation,x,y);
            matrix.setTranslate(x,y);
            matrix.postScale(scale,scale,x,y);
            matrix.preTranslate(-width/2.0f,-height/2.0f);
            canvas.drawBitmap(stampBitmap,matrix,paint);
            canvas.restore();
        }
    }

    public String getAssetPath() {
        return "/assets/brush_mark.png";
    }

    /**
     * Squares pressure, scales it by maxAlpha, and clamps it. Pressure 1 gives about 0.472;
     * pressure 0.5 gives 0.118, which is raised to minAlpha, about 0.236.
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
        PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(mColorFilter);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setXfermode(null);
        PenColorInterface penColorInterface = DrawManager.getDrawFactory().getPenColorInterface();
        if(penColorInterface != null){
            if(penColorInterface.isMarkWithDarkenMode(color,brushType)){
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                paint.setXfermode(xfermode);
            }
        }
    }
}
