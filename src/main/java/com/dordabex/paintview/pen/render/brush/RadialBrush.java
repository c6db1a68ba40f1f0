/*
 * Draws a stroke as one radial-gradient circle per point, sized by a pressure and tilt width
 * calculator. Each circle is solid in the middle and fades to transparent over its outer edge.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.stroke.PressureWidthCalculator;
import com.dordabex.paintview.view.SerPoint;

import java.util.List;

public class RadialBrush extends BaseBrush {
    public PressureWidthCalculator engine;
    public int[] colors;
    /**
     * Stop positions for colors: the color holds from the centre out to the middle stop, then
     * fades to the transparent third color at the rim.
     */
    public float[] gradientStops = new float[]{
            0, 0,1
    };
    public float edgeWidth = 2f;
    public Canvas canvas;
    public RadialBrush(Canvas canvas, Paint paint,PenProp prop,float scaleX){
        super(canvas, paint);
        this.canvas = canvas;
        engine = new PressureWidthCalculator(prop,scaleX);
        int c = prop.getColor();
        colors = new int[] {
                c,c, c & 0x00ffffff
        };
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setColor(c);
    }
    @Override
    public void drawPoints(RectF rectF, List<SerPoint> points) {
        for (int i = 0; i < points.size(); i++){
            SerPoint p = points.get(i);
            // Points with status flag 1 are never stamped. A null or empty rectangle means no
            // containment test is made.
            if(p == null || p.getStatusFlag() == 1){
                continue;
            }
            if(rectF != null && !rectF.isEmpty()){
                if(!rectF.contains(p.x,p.y)){
                    continue;
                }
            }
            float s = engine.computeSize(p.pressure, p.tilt);
            RadialGradient radialGradient = null;
            Canvas canvas = this.canvas;
            float x = p.x;
            float y = p.y;
            float radius = s / 2;
            // The fade starts edgeWidth pixels inside the rim. Radius 10 gives 0.8; radius 1 gives
            // -1, which is clamped to 0 so the whole disc fades.
            gradientStops[1] = (radius-edgeWidth)/radius;
            if(gradientStops[1] < 0){
                gradientStops[1] = 0;
            }
            radialGradient = new RadialGradient(x, y,
                    radius, colors, gradientStops, Shader.TileMode.CLAMP);
            paint.setShader(radialGradient);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    public void updateColor(int color,Canvas canvas) {
        this.canvas = canvas;
        int c = color;
        colors = new int[] {
                c,c, c & 0x00ffffff
        };
    }
}
