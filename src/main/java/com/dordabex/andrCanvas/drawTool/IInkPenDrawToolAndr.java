/*
 * Android base for the pen tools: a factory maps a pen type to a subclass, and every stroke is
 * drawn as a row of separate dots. drawStroke picks paint2 (the normal or the predicted paint),
 * shifts the canvas by offsetY, filters the points, and calls drawPoint for each one. drawPoint
 * draws either a soft circle filled with a radial gradient, when the tool is not highlighted, or
 * the tool's brush bitmap rotated and scaled onto the point, when it is. The paints, bitmap and
 * pen alpha come from IInkPenDrawToolBase, and drawPoint's bitmap path relies on drawStroke having
 * set paint2 first.
 */
package com.dordabex.andrCanvas.drawTool;

import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.AsaDrawEngine;

import java.util.ArrayList;

public class IInkPenDrawToolAndr extends IInkPenDrawToolBase {

    /**
     * Pen color at the center and middle stop, and the same RGB with alpha cleared at the edge,
     * e.g. 0xFF112233 fades to 0x00112233.
     */
    public int[] gradientColors = new int[3];
    /**
     * Only the middle stop changes; drawPoint recomputes it for each dot.
     */
    public float[] gradientPositions = new float[]{0f, 0f, 1f};
    public IInkPenDrawToolAndr(int penType, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        super(penType, color, minWidth, maxWidth, scale, absoluteSize);
        gradientColors[0] = color;
        gradientColors[1] = color;
        gradientColors[2] = color & 0x00FFFFFF;
    }

    /**
     * Pen types 4 and 8 share the Mark tool, and unknown types fall back to InkPenDrawTool4Ink;
     * penAlpha is applied after construction, so it overrides alpha set in constructors such as
     * Brush's 150 or Eraser's 255.
     */
    public static IInkPenDrawToolBase createInstance(int penType, int penAlpha, int color, float minWidth, float maxWidth, float scale,boolean absoluteSize) {
        IInkPenDrawToolBase ink = null;
        switch (penType) {
            case 2:
                ink = InkPenDrawTool4BallViaGradient.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            case 3:
                ink = InkPenDrawTool4PencilTilt.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            case 4:
            case 8:
                ink = InkPenDrawTool4Mark.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            case 5:
                ink = InkPenDrawTool4Brush.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            case 6:
                ink = InkPenDrawTool4Eraser.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            case 7:
                ink = InkPenDrawTool4Pencil.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            case 9:
                ink = InkPenDrawTool4CircleMark.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
                break;
            default:
                ink = InkPenDrawTool4Ink.createInstance(penType, color, minWidth, maxWidth, scale,absoluteSize);
        }
        ink.setPenAlpha(penAlpha);

        return ink;
    }

    public int[] getShaderColors(float r) {
        // The base ignores r; subclasses may derive the edge color from it.
        return gradientColors;
    }

    public float getBrushHardness() {
        // The width in pixels of the fading rim at the edge of a gradient dot.
        return 3f;
    }

    public void drawPoint(IInkCanvas canvas, float x, float y, float pressure, boolean isPredictedPoint) {
        IInkPenDrawTool.DrawParam param = calDrawPointParams(x, y, pressure);
        // param.size is a diameter, which is why the gradient and circle use half of it.
        float r = param.size;
        if (!isHighlighted()) {
            // soft round dot drawn with a radial gradient
            float radius = r / 2f;
            // Solid color reaches this fraction of the radius before fading, e.g. size 20 gives
            // radius 10 and (10-3)/10 = 0.7; size 4 gives (2-3)/2 < 0, clamped to 0, so the whole
            // dot fades.
            gradientPositions[1] = (radius - getBrushHardness()) / radius;
            if (gradientPositions[1] < 0) {
                gradientPositions[1] = 0;
            }
            IInkPaint _paint = paint;
            // Predicted points reuse predictedPaint with whatever shader it already holds, and no
            // new gradient is built.
            if (!isPredictedPoint) {
                Shader mShader = new RadialGradient(x, y, radius,
                        getShaderColors(r), gradientPositions, Shader.TileMode.CLAMP);
                paint.setShader(mShader);
            } else {
                _paint = predictedPaint;
            }
            canvas.drawCircle(x, y, radius, _paint);
        } else {
            // textured dot: the brush bitmap is rotated and scaled onto the point
            long angle = param.angle;
            // Types 7 and 3 pass the point's angle and type 1 passes the size rounded up; other
            // types do not call onPenChanged.
            if (penType == 7 || penType == 3) {
                int s = (int) angle;
                onPenChanged(s);
            } else if (penType == 1) {
                int size = (int) Math.ceil(r);
                onPenChanged(size);
            }
            // r becomes a scale factor from bitmap height to dot size, e.g. size 12 with a
            // 48-pixel bitmap gives 0.25.
            r = r / getFilterBitmapHeight();
            // Pre-steps act on the bitmap first: center it on the origin, rotate by angle, move it
            // to (x, y), then postScale about (x, y) so the center stays on the point.
            Matrix matrix = new Matrix();
            matrix.setTranslate(x, y);
            matrix.preRotate(angle);
            matrix.postScale(r, r, x, y);
            matrix.preTranslate(-1f * getFilterBitmapWidth() / 2, -1f* getFilterBitmapHeight() / 2);
            // Point alpha is weighted by the pen alpha, e.g. 0.8 with pen alpha 150 gives 0.8 ×
            // 150/255 ≈ 0.47, stored as alpha 120.
            param.alpha *= getPenAlpha() / 255.0f;
            // This changes the alpha of whichever paint drawStroke last put in paint2.
            this.paint2.setAlpha( (int) (param.alpha * 255) );
            canvas.drawBitmap(getBitmap(), matrix, paint2);
        }
    }


    @Override
    public IInkPenDrawBuffer prepareDrawBuffer(SerPoint o, ArrayList<SerPoint> allPoints) {
        // This tool keeps no draw buffer, and drawStroke never reads buf.
        return null;
    }

    @Override
    public void drawStroke(IInkCanvas canvas, SerPath path, ArrayList<SerPoint> points,
                              IInkPenDrawBuffer buf, RectF drawRect,
                              float offsetY, boolean isPredictedPart) {

        boolean isPredicted = false;
        // Shifts every point by offsetY; the matching translate at the end undoes it.
        canvas.translate(0, offsetY);
        int count = points.size();
        // The predicted paint is used only when the caller marks the part as predicted and the
        // engine supports showing it.
        if(isPredictedPart && AsaDrawEngine.SHOW_PREDICTED_POINT_SUPPORT) {
            isPredicted = true;
            paint2 = predictedPaint;
        } else {
            paint2 = paint;
        }
        // With a non-empty redraw area only points inside the path's check rect are drawn; a null
        // or empty area redraws every point.
        if ( (drawRect != null) && (!drawRect.isEmpty()) ) {
            RectF curRedrawRect = path.getCheckRectF(drawRect, true);
            for (int i = 0; i < count; ++i) {
                SerPoint point = points.get(i);
                // Null entries and points flagged 1 are skipped.
                if (point == null || point.getStatusFlag() == 1) continue;
                if (!curRedrawRect.contains(point.x, point.y)) continue;
                drawPoint(canvas, point.x, point.y, point.pressure, isPredicted);
            }
        } else {
            for (int i = 0; i < count; ++i) {
                SerPoint point = points.get(i);
                if (point == null || point.getStatusFlag() == 1) continue;
                drawPoint(canvas, point.x, point.y, point.pressure, isPredicted);
            }
        }
        canvas.translate(0, -offsetY);
    }


}
