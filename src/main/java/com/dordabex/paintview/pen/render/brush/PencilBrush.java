/*
 * Draws a stroke by stamping, at each point, a grid of small grain bitmaps jittered by a
 * position-based hash rather than a single stamp. Each point's grid is rotated by the stylus
 * orientation plus the pen's fixed angle, sized from a sine width calculator, and faded from left
 * to right across its columns. Frame choice and bitmap rotation follow the distance to the path's
 * first point, as in PenCeilBrush, but with ten frames from the big set. The bitmaps load once
 * into static arrays guarded by this class's own needsLoad flag.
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
import com.dordabex.paintview.pen.stroke.SineWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.List;

public class PencilBrush extends BaseBrush{
    public static int frameCount = 10;
    public static boolean needsLoad = true;
    public static final Bitmap[] smallBitmaps = new Bitmap[frameCount];
    public static final Bitmap[] bigBitmaps = new Bitmap[frameCount];
    public static final String[] smallPaths = new String[]{
            "/assets/penceil4/P01.png",
            "/assets/penceil4/P02.png",
            "/assets/penceil4/P03.png",
            "/assets/penceil4/P04.png",
            "/assets/penceil4/P05.png",
            "/assets/penceil4/P06.png",
            "/assets/penceil4/P07.png",
            "/assets/penceil4/P08.png",
            "/assets/penceil4/P09.png",
            "/assets/penceil4/P10.png",
    };

    public static final String[] bigPaths = new String[]{
            "/assets/pencilTiltBig/P01.png",
            "/assets/pencilTiltBig/P02.png",
            "/assets/pencilTiltBig/P03.png",
            "/assets/pencilTiltBig/P04.png",
            "/assets/pencilTiltBig/P05.png",
            "/assets/pencilTiltBig/P06.png",
            "/assets/pencilTiltBig/P07.png",
            "/assets/pencilTiltBig/P08.png",
            "/assets/pencilTiltBig/P09.png",
            "/assets/pencilTiltBig/P10.png",
    };

    public SineWidthCalculator engine;
    public Bitmap[] frames = null;
    public Canvas canvas;
    public Matrix matrix = new Matrix();
    public float minAlpha = 0.453725f;
    public float maxAlpha = 1f;
    public float rotationAngle;
    public PencilBrush(Canvas canvas, Paint destPaint, PenProp prop, float scaleX){
        super(canvas,destPaint);
        this.canvas = canvas;
        engine = new SineWidthCalculator(prop,scaleX);
        int color = prop.getColor();
        destPaint.setColor(color);
        PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        destPaint.setColorFilter(mColorFilter);
        destPaint.setFilterBitmap(true);
        prop.getSize();
        this.rotationAngle = prop.getRotateAngle();
        frames = bigBitmaps;
        // Loads both sets once. A failure leaves needsLoad true, so drawPoints draws nothing and
        // the next constructor retries.
        if(needsLoad){
            // shares the loading lock with PenCeilBrush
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
        SerPath path = points.get(0).serPath;
        if(path == null) return;
        SerPoint firstPoint = points.get(0);
        // Reference point for frame choice: the path's stored down point, else its first draw
        // point, else the first given point.
        PointF downPoint = path.downPoint;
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
            // Orientation in radians is turned into degrees and added to the pen angle.
            // Orientation π/2 with an angle of 10 turns the canvas 100 degrees about the point;
            // the restore at the end undoes it.
            canvas.save();
            float rotate = (float) ((180 * p.orientation) / Math.PI);
            rotate += rotationAngle;
            canvas.rotate(rotate,p.x,p.y);
            Canvas canvas = this.canvas;
            float x = p.x;
            float y = p.y;
            float pressure = p.pressure;
            float tilt = p.tilt;

            float s = engine.computeSize(pressure, tilt);
            float dx = downPoint.x-x;
            float dy = downPoint.y-y;
            // Same frame rule as PenCeilBrush but over ten frames: dx 1 and dy 0 give a rotation
            // of 314 and frame 104 % 10 = 4.
            double distX = dx*Math.PI*100;
            double distY = dy*Math.PI*100;
            long d = (long) Math.sqrt(distY*distY+distX*distX);
            int d1 = (int) (d % 360);
            int frame = Math.abs(d1 / 3 % 10);
            Bitmap bitmap = frames[frame];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float alpha = pressureToAlpha(pressure);
            //加抖动
            float jaggied = 8;
            float step = s / jaggied;
            float scale1 = step / height * 1.5f;
            float offset1 = 0.5f;
            for(int a = 0;a < jaggied * offset1;a++){
                // Rows sit from y - 2·step to y + step and columns from x - 4·step to x + 3·step,
                // so the grid lies up and to the left of the point.
                float oy = computeOffset(jaggied * 0.25f,a,step,y);
                for(int b = 0;b < jaggied;b++){
                    float ox = computeOffset(jaggied * offset1,b,step,x);
                    // A sine-based hash gives an r in [0, 1) that depends only on cell indices and
                    // coordinates, so a redraw reproduces the same jitter.
                    double rand = Math.sin(a * b * 313.0f + (ox + oy)) * 43758.5453123;
                    float r = (float) (rand - Math.floor(rand));
                    // The first cell's r is pulled into the lower half. The last cell (row 3,
                    // column 7) is raised to 0.5 and given a 0.7 alpha factor only when its r is
                    // below 0.5.
                    if(a == 0 && b == 0 && r > 0.5d){
                        r -= 0.5f;
                    }
                    boolean isLastRow = false;
                    if(a == jaggied * offset1 -1 && b == jaggied -1 && r < 0.5f){
                        isLastRow = true;
                        r = 0.5f;
                    }
                    // Jitter shifts x and y by the same amount, between -step/2 and step/2; r of
                    // 0.5 leaves the cell in place.
                    float offset = (r*2-1)* offset1 *step;
                    float px = ox+offset;
                    float py = oy+offset;
                    matrix.setTranslate(px,py);
                    matrix.preRotate(d1);
                    matrix.postScale(scale1,scale1,px,py);
                    matrix.preTranslate(-width/2.0f,-height/2.0f);
                    double alphaVale = alpha;
                    if(isLastRow){
                        alphaVale *= 0.7f;
                    }
                    // Columns fade from left to right by the factor 1 - (8 - b) × 0.1, so column 0
                    // keeps 0.2 of the alpha and column 7 keeps 0.9.
                    alphaVale *= (1-(jaggied-b)*0.8/jaggied);
                    paint.setAlpha((int)(alphaVale*255));
                    canvas.drawBitmap(bitmap,matrix,paint);
                }
            }
            canvas.restore();
        }
    }

    // Coordinate of the index-th cell of a grid with the given step, centred on origin.
    public static float computeOffset(float center, int index, float step, float origin){
        return (index - center) * step + origin;
    }

    /**
     * Pressure raised to the power 0.6, with only a lower bound. Pressure 0.5 gives about 0.66;
     * pressure 0.2 gives about 0.38, which is raised to 0.4537.
     */
    public float pressureToAlpha(float pressure){
        double a = Math.pow(pressure,0.6);
        a *= maxAlpha;
        a = a < minAlpha ? minAlpha : a;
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
     * Fills every slot and returns false if any bitmap failed to load.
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
