/*
 * Paint settings of one drawing backend, with the backend-neutral style, join, cap and alignment
 * enums that InkPaint maps onto android.graphics.Paint.
 */
package com.dordabex.GDII;

import android.graphics.ColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.Xfermode;

public interface IInkPaint {
    enum Style {
        FILL, FILL_AND_STROKE, STROKE
    }

    enum Join {
        MITER, ROUND, BEVEL
    }

    enum Cap {
        BUTT, ROUND, SQUARE
    }

    enum Align {
        LEFT, CENTER, RIGHT
    }

    int getAlpha();

    Paint.FontMetrics getFontMetrics();

    Paint getPaint();

    void setAlpha(int alpha);

    void setAntiAlias(boolean enable);

    void setColor(int color);

    void setColorFilter(ColorFilter filter);

    void setDither(boolean isDither);

    void setFilterBitmap(boolean isfilter);

    void setMaskFilter(MaskFilter maskfilter);

    PathEffect setPathEffect(PathEffect effect);

    Shader setShader(Shader shader);

    void setStrokeCap(Cap cap);

    void setStrokeJoin(Join join);

    void setStrokeWidth(float width);

    void setStyle(Style style);

    void setTextAlign(Align align);

    void setTextSize(float textSize);

    void setXfermode(Xfermode xfermode);
}
