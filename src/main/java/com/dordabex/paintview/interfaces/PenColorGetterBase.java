/*
 * Default base for pen-colour providers. Colour and darken-mode decisions stay abstract,
 * refractPenSize is left to subclasses, and the other hooks do nothing or return zero values.
 */
package com.dordabex.paintview.interfaces;

import android.graphics.Point;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;

public abstract class PenColorGetterBase implements PenColorInterface {
    @Override
    public abstract int getPenColor(int penType);

    @Override
    public abstract boolean isMarkWithDarkenMode(int penType, int penColor);

    @Override
    public void drawAudioPath(String path, RectF outRect, int penColor, IInkCanvas canvas) {
        // hook for sub class
    }

    /**
     * Returns a zero point, so no rounding size is applied unless a subclass overrides it.
     */
    @Override
    public Point getBitmapRound(int w, int h) {
        return new Point();
    }

    @Override
    public int getBitmapRoundColor() {
        return 0;
    }

    @Override
    public int getBitmapRoundPix() {
        return 0;
    }
}
