/*
 * Debug overlay drawn under the ink when the debug level is on: the text rects of the field being
 * edited (blue), the rects reported with a gesture result (green) and the handle (water drop)
 * rects (red). A new touch clears the text rects.
 */
package com.dordabex.globalwrite.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TestView extends View {
    public final List<RectF> editTextRects = new ArrayList<>();
    public final List<RectF> textRects = new ArrayList<>();
    public final List<RectF> waterRects = new ArrayList<>();
    public final Paint paint = new Paint();

    public TestView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    public void setEditTextRectF(List<RectF> rects) {
        copy(rects, editTextRects);
    }

    public void setList(List<RectF> rects) {
        copy(rects, textRects);
    }

    public void setWaters(List<RectF> rects) {
        copy(rects, waterRects);
    }

    public void onTouchDown() {
        editTextRects.clear();
        textRects.clear();
        invalidate();
    }

    public final void copy(List<RectF> from, List<RectF> to) {
        to.clear();
        if (from != null) {
            for (RectF rectF : from) {
                if (rectF != null) {
                    to.add(new RectF(rectF));
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRects(canvas, textRects, Color.BLUE);
        drawRects(canvas, editTextRects, Color.GREEN);
        drawRects(canvas, waterRects, Color.RED);
    }

    public final void drawRects(Canvas canvas, List<RectF> rects, int color) {
        paint.setColor(color);
        for (RectF rectF : rects) {
            canvas.drawRect(rectF, paint);
        }
    }
}
