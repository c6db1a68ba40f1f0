/*
 * A MarkBrush variant that differs only in the asset path it returns for the stamp bitmap.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dordabex.paintview.painttools.PenProp;

public class Mark4Brush extends MarkBrush {
    public Mark4Brush(Canvas canvas, Paint paint, PenProp prop, float scaleX) {
        super(canvas, paint, prop, scaleX);
    }

    @Override
    public String getAssetPath() {
        return "/assets/brush_mark_4.png";
    }
}
