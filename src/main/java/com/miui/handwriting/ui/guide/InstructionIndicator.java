/*
 * Custom view that draws a horizontal row of equal dots centered in the view, painting the dot at
 * checkedIndex in the active color and the rest in the inactive one. Radius, spacing, colors,
 * count and initial selection come from styled attributes. setItemCount and setCheckItem change
 * the count and selection and request a redraw. onMeasure stores the measure-spec sizes that
 * onDraw then centers against.
 */
package com.miui.handwriting.ui.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.guide.StyleableAttrs;

public class InstructionIndicator extends View {
    public final int activeColor;
    public final float dotRadius;
    public final float dotSpacing;
    public final int inactiveColor;
    public int checkedIndex;
    public int itemCount;
    public Paint activePaint;
    public Paint inactivePaint;
    public int viewHeight;
    public int viewWidth;

    public InstructionIndicator(Context context) {
        this(context, null);
    }

    public InstructionIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstructionIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttrs.InstructionIndicator, 0, 0);

        // Indices into StyleableAttrs.InstructionIndicator
        dotRadius = typedArray.getDimension(3, 0);
        dotSpacing = typedArray.getDimension(4, 0);
        // When the attributes are absent this defaults to a single dot, with the first one
        // checked.
        itemCount = typedArray.getInt(2, 1);
        checkedIndex = typedArray.getInt(1, 0);
        activeColor = typedArray.getColor(0, 0);
        inactiveColor = typedArray.getColor(5, 0);

        // Keeps the initial selection inside the row, so a count of 3 with checked index 5 becomes
        // 2.
        if (checkedIndex >= itemCount) {
            checkedIndex = itemCount - 1;
        }

        // All values are read before recycling, and the array must not be used after this call.
        typedArray.recycle();

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(activeColor);

        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(inactiveColor);
    }

    public void setItemCount(int newValue, int checkedIndex) {
        // A zero or negative count is ignored, leaving the previous count and selection.
        if (newValue <= 0) {
            return;
        }

        if (checkedIndex >= newValue) {
            checkedIndex = newValue - 1;
        }

        itemCount = newValue;
        this.checkedIndex = checkedIndex;

        invalidate();
    }

    public void setCheckItem(int newValue) {
        // Indices at or past the count are ignored, and the current dot stays checked.
        if (newValue >= itemCount) {
            return;
        }
        checkedIndex = newValue;
        invalidate();
    }

    public int getCheckedItem() {
        return checkedIndex;
    }

    public int getLength() {
        return itemCount;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        var top = viewHeight / 2.f;
        // Example: 6 dots with radius 4 and spacing 8 take 2*6*4 + 5*8 = 88 px. In a 200 px wide
        // view the first center sits at (200 - 88)/2 + 4 = 60.
        var totalWidth = 2.f * itemCount * dotRadius + (itemCount - 1) * (dotSpacing);
        var left = (1.f * viewWidth - totalWidth) / 2.f + dotRadius;
        for (int i = 0; i < itemCount; i++) {
            // Neighboring centers are one diameter plus one spacing apart, so the example
            // continues at 76, 92 and so on.
            float x = (dotRadius + dotSpacing + dotRadius) * i + left;
            canvas.drawCircle(x, top, dotRadius, checkedIndex == i ? activePaint : inactivePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are stored, not the measured dimensions, so with an AT_MOST spec this is the
        // upper bound and not the final size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}
