/*
 * Same per-point radial-gradient stamping as ShadedBrush, but the width comes from a linear width
 * calculator. The rim color's alpha depends on the stamp width.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.stroke.LinearWidthCalculator;
import com.dordabex.paintview.view.SerPoint;

import java.util.List;

public class FadeBrush extends BaseBrush {
    public LinearWidthCalculator engine;
    public int[] colors;
    public float[] gradientStops = new float[]{
            0, 0,1
    };
    public float edgeWidth = 2f;
    public Canvas canvas;
    /**
     * Caches the last edge alpha, so colors[2] is rebuilt only when the width, and with it the
     * alpha, changes between points.
     */
    public float alpha = 0f;
    public FadeBrush(Canvas canvas, Paint paint,PenProp prop,float scaleX){
        super(canvas, paint);
        this.canvas = canvas;
        engine = new LinearWidthCalculator(prop,scaleX);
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
            // Points with flag 1 are skipped, and a null or empty rectangle turns off the
            // containment test.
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
            // Middle stop: radius 5 with edgeWidth 2 gives 0.6, so the color is solid out to 60%
            // of the radius before it fades.
            gradientStops[1] = (radius-edgeWidth)/radius;
            if(gradientStops[1] < 0){
                gradientStops[1] = 0;
            }
            // Wider stamps get fainter rims. s of 14 gives an a of 0.05 and an AA of 12, so an
            // opaque color's rim alpha is 12; the 0xFF mask keeps AA to one byte.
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
