/*
 * Picks the Canvas brush for a pen by its internal type, pairing each brush with the width
 * calculator PenWidthFactory gives that type, and loads the brushes' stamp bitmaps from the class
 * path.
 */
package com.dordabex.paintview.pen.render.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dordabex.paintview.painttools.PenProp;

import java.io.IOException;
import java.io.InputStream;

public class DrawToolFactory {

    public static BaseBrush createTool(Canvas canvas, Paint paint, PenProp prop, float scaleX) {
        switch (prop.getInternalPenType()) {
            case 2:
                return new RadialBrush(canvas, paint, prop, scaleX);
            case 3:
                return new PencilBrush(canvas, paint, prop, scaleX);
            case 4:
            case 8:
                return new MarkBrush(canvas, paint, prop, scaleX);
            case 9:
                return new Mark4Brush(canvas, paint, prop, scaleX);
            case 7:
                return new PenCeilBrush(canvas, paint, prop, scaleX);
            case 10:
                return new FadeBrush(canvas, paint, prop, scaleX);
            case 6: {
                // The eraser clears the pixels it covers, by the CLEAR mode InkPenDrawTool4Eraser
                // also draws with.
                BaseBrush brush = new ShadedBrush(canvas, paint, prop, scaleX);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                return brush;
            }
            default:
                return new ShadedBrush(canvas, paint, prop, scaleX);
        }
    }

    /** The bitmap at a class-path path such as "/assets/brush_mark.png", or null if there is none. */
    public static Bitmap loadBitmap(String path) {
        try (InputStream is = DrawToolFactory.class.getResourceAsStream(path)) {
            return is == null ? null : BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }
}
