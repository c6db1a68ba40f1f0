/*
 * Base of every pen tool: keeps the values the tool was built with, under the names the
 * subclasses read, and declares the sizing and drawing steps each backend implements. The
 * minimum size, the size range, the scale and the flag each stand under several names; they are
 * the same constructor values. Point alpha goes calPressureAlpha -> getPressureAlpha ->
 * computeWidth, so a tool overrides whichever step it needs; the base gives full alpha.
 */
package com.dordabex.GDII;

import android.graphics.RectF;

import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;

public abstract class IInkPenDrawTool {
    /** Position, size, alpha (0..1) and texture angle of one stamped point. */
    public static class DrawParam {
        public float x;
        public float y;
        public float size;
        public float alpha;
        public int angle;
    }

    public int penType;
    /** The sizing group calFinalPenSize switches on; it is the pen type. */
    public int penGroup;
    public int penColor;
    public int penAlpha = 255;
    public float minPenSize = 0f;

    public float basePenSize;
    public float baseWidth;
    public float baseSize;
    public float minWidth;

    public float pressureSizeRange;
    public float widthOffset;
    public float sizeOffset;
    public float maxWidth;

    public float scale;
    public float sizeScale;

    public boolean absoluteSize;
    public boolean scaleEnabled;

    /** The paint of the stroke being drawn, chosen in drawStroke. */
    public IInkPaint paint2;
    /** The stroke set by init. */
    public SerPath strokePath;

    public IInkPenDrawTool(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        this.penType = penType;
        this.penGroup = penType;
        this.penColor = color;
        this.basePenSize = this.baseWidth = this.baseSize = this.minWidth = minSize;
        this.pressureSizeRange = this.widthOffset = this.sizeOffset = this.maxWidth = sizeRange;
        this.scale = this.sizeScale = scale;
        this.absoluteSize = this.scaleEnabled = absoluteSize;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public void setPenAlpha(int alpha) {
        this.penAlpha = alpha;
    }

    public float calPressureAlpha(float pressure) {
        return getPressureAlpha(pressure);
    }

    public float getPressureAlpha(float pressure) {
        return computeWidth(pressure);
    }

    public float computeWidth(float pressure) {
        return 1f;
    }

    public void init(SerPath path) {
        this.strokePath = path;
    }

    public void setMinimumPensize(float minimumPensize) {
        this.minPenSize = minimumPensize;
    }

    public DrawParam calDrawPointParams(float x, float y, float pressure) {
        return calDrawPointParams(x, y, pressure, 0f);
    }

    public abstract DrawParam calDrawPointParams(float x, float y, float pressure, float tiltDegree);

    public abstract float calFinalPenSize(float pressure, float tiltDegree);

    public abstract RectF calFinalTextureSize(float pressure, float tiltDegree);

    public abstract int getFilterBitmapWidth();

    public abstract int getFilterBitmapHeight();

    public abstract IInkPenDrawBuffer prepareDrawBuffer(SerPoint lastPoint, ArrayList<SerPoint> points);

    public abstract void drawStroke(IInkCanvas canvas, SerPath path, ArrayList<SerPoint> points, IInkPenDrawBuffer buffer,
                                    RectF drawRect, float offsetY, boolean isPredictedPart);
}
