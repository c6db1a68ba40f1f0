/*
 * Draws one pen's stroke through a single shared instance. setup stores the target canvas and a
 * vertical offset. drawPath then shifts and clips that canvas, builds a brush from the path's
 * properties, stamps the pen's stroke points, and releases the brush.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.view.SerPath;

public class PathRenderer {
    public float offsetY;
    public Canvas canvas;
    public static Paint sharedPaint = new Paint();
    public static PathRenderer instance = new PathRenderer();
    public static PathRenderer getInstance(){
        return instance;
    }
    public PathRenderer setup(RectF clipRectF,Canvas canvas,float offsetY){
        this.canvas = canvas;
        this.offsetY = offsetY;
        return this;
    }
    public void drawPath(AbstractPen pen, RectF clipRectF){
        // Save and restore bracket the translate and the clip, so later drawing on the same canvas
        // is not shifted or clipped.
        canvas.save();
        canvas.translate(0,offsetY);
        canvas.clipRect(clipRectF);
        SerPath serPath = pen.getPath();
        RectF r = serPath.getCheckRectF(clipRectF, true);
        BaseBrush brush = DrawToolFactory.createTool(canvas,sharedPaint,serPath.getPenProp(),1f);
        brush.drawPoints(r, pen.getStrokePoints());
        brush.release();
        canvas.restore();
    }
}
