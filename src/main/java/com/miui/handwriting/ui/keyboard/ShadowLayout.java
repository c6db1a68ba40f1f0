/*
 * A LinearLayout that paints a rounded rectangle with a drop shadow behind its children. The
 * constructor reads the corner radius, shadow offset, blur, shadow color and fill color from
 * styled attributes into one Paint, and onDraw fills the view's measured bounds with it.
 */
package com.miui.handwriting.ui.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.guide.StyleableAttrs;

public class ShadowLayout extends LinearLayout {

    public final Paint shadowPaint = new Paint();

    public final int shadowRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
                getContext()
                        .getTheme()
                        .obtainStyledAttributes(attrs, StyleableAttrs.ShadowLayout, 0, 0);
        // All sizes are in pixels and default to 0; with a blur of 0 the shadow layer is removed,
        // the shadow color defaults to black and the fill to transparent.
        shadowRadius = typedArray.getDimensionPixelSize(0x1, 0);
        int shadowOffsetX = typedArray.getDimensionPixelSize(0x3, 0);
        int shadowOffsetY = typedArray.getDimensionPixelSize(0x4, 0);
        int shadowBlurRadius = typedArray.getDimensionPixelSize(0x5, 0);
        int shadowColor = typedArray.getColor(0x2, Color.BLACK);
        int fillColor = typedArray.getColor(0x0, Color.TRANSPARENT);
        typedArray.recycle();

        // LinearLayout skips onDraw by default, so without this call the rectangle would never be
        // painted.
        setWillNotDraw(false);
        shadowPaint.setColor(fillColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowBlurRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    }


    /**
     * Runs after the background is drawn and before the children are dispatched, so the rectangle
     * lies between them; the shadow may spill past the bounds only where the parent does not clip.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = 0;
        float top = 0;
        float right = getMeasuredWidth();
        float bottom = getMeasuredHeight();

        // 绘制圆角矩形阴影
        canvas.drawRoundRect(left, top, right, bottom, shadowRadius, shadowRadius, shadowPaint);
    }
}
