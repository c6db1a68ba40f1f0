/*
 * Base for brushes that all draw with one caller-supplied Paint. The constructor resets it to an
 * anti-aliased, dithered fill, and release drops the reference.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dordabex.paintview.pen.render.Renderer;

public abstract class BaseBrush implements Renderer {
    public Paint paint;
    public BaseBrush(Canvas canvas,Paint destPaint){
        destPaint.reset();
        destPaint.setStyle(Paint.Style.FILL);
        destPaint.setAntiAlias(true);
        destPaint.setDither(true);
        paint = destPaint;
    }
    public void release(){
        paint = null;
    }
}
