/*
 * Draws a stroke as one radial-gradient circle per point, like RadialBrush, but with a brush width
 * calculator and with anti-aliasing kept on. The rim color's alpha shrinks as the stamp grows.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.stroke.BrushWidthCalculator;
import com.dordabex.paintview.view.SerPoint;

import java.util.List;

public class ShadedBrush extends BaseBrush {
    public BrushWidthCalculator engine;
    public int[] colors;
    public float[] gradientStops = new float[]{
            0, 0,1
    };
    public float edgeWidth = 2f;
    public Canvas canvas;
    /**
     * Holds the last edge alpha applied; the edge color is rebuilt only when this value changes.
     */
    public float alpha = 0f;
    public ShadedBrush(Canvas canvas, Paint paint,PenProp prop,float scaleX){
        super(canvas, paint);
        this.canvas = canvas;
        engine = new BrushWidthCalculator(prop,scaleX);
        int c = prop.getColor();
        colors = new int[] {
                c,c, c & 0x00ffffff
        };
        paint.setColor(c);
    }
    @Override
    public void drawPoints(RectF rectF, List<SerPoint> points) {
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
            RadialGradient radialGradient = null;
            Canvas canvas = this.canvas;
            float x = p.x;
            float y = p.y;
            float radius = s / 2;
            // The fade starts edgeWidth inside the rim and is clamped at 0 for radii under 2.
            gradientStops[1] = (radius-edgeWidth)/radius;
            if(gradientStops[1] < 0){
                gradientStops[1] = 0;
            }
            // Edge alpha is 0.7 divided by the width. s of 7 gives 0.1, so AA is 25, and the mask
            // keeps the RGB of colors[0] while ANDing its alpha byte with 25. An opaque color ends
            // with alpha 25 at the rim.
            float a = 0.7f/s;
            if(alpha != a){
                alpha = a;
                int AA = ((int) (255f * a));
                int m = 0x00FFFFFF;
                int CC = (AA & 0x000000FF) << 24 | m;
                colors[2] = colors[0] & CC;
            }
            radialGradient = new RadialGradient(x, y,
                    radius, colors, gradientStops, Shader.TileMode.CLAMP);
            // A new gradient is needed for each point because the centre and radius change every
            // time.
            paint.setShader(radialGradient);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    public void updateColor(int color,Canvas canvas) {
        this.canvas = canvas;
        alpha = 0f;
        int c = color;
        colors = new int[] {
                c,c, c & 0x00ffffff
        };
    }
}
