/*
 * Draws a stroke as one plain anti-aliased line path. The constructor sets both paints to stroke
 * style with a fixed width, and prepareDrawBuffer joins the points into an android Path kept in an
 * InkPenDrawBufferPencilTilt. drawStroke paints only that stored path, shifted by the scroll
 * offset, so the buffer has to be rebuilt whenever the point list changes.
 */
package com.dordabex.andrCanvas.drawTool;

import android.graphics.Path;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.AsaDrawEngine;

import java.util.ArrayList;

public class InkPenDrawTool4Path extends IInkPenDrawToolAndr {

    public InkPenDrawTool4Path(
            int penId, int penColor, float baseWidth, float width, float widthOffset, boolean useScale) {
        super(penId, penColor, baseWidth, width, widthOffset, useScale);
        setHighlighted(false);
        // The width is fixed at construction as baseWidth plus widthOffset, and with useScale it
        // is multiplied again by widthOffset. For example, base 2 and offset 0.5 give 2.5, or 1.25
        // when scaled.
        float realWidth = this.baseWidth + this.widthOffset;
        if(useScale) {
            realWidth *= widthOffset;
        }
        paint.setDither(false);
        paint.setAntiAlias(true);
        paint.setStyle(IInkPaint.Style.STROKE);
        paint.setStrokeWidth(realWidth);

        // predictedPaint may be the same object as paint, so it is configured separately only when
        // it differs.
        if(predictedPaint != paint ) {
            predictedPaint.setDither(false);
            predictedPaint.setAntiAlias(true);
            predictedPaint.setStyle(IInkPaint.Style.STROKE);
            predictedPaint.setStrokeWidth(realWidth);
        }
    }

    public static IInkPenDrawToolBase createInstance(
            int penId, int penColor, float baseWidth, float width, float widthOffset, boolean useScale) {
        return new InkPenDrawTool4Path(penId, penColor, baseWidth, width, widthOffset, useScale);
    }

    @Override
    public IInkPenDrawBuffer prepareDrawBuffer(SerPoint start, ArrayList<SerPoint> pps) {
        IInkPenDrawBuffer<Path> penDrawBuffer = new InkPenDrawBufferPencilTilt<Path>();
        // An empty point list returns a buffer with no path, which drawStroke logs instead of
        // drawing.
        if( pps.size() >0 ) {
            Path path = new Path();
            if( pps.size() >0 ) {
                path.moveTo(pps.get(0).x, pps.get(0).y);
            }
            // Straight segments join consecutive points in order, and a single point gives a path
            // with only a moveTo.
            for (int i = 1; i < pps.size(); i++) {
                SerPoint pp = pps.get(i);
                path.lineTo(pp.x, pp.y);
            }
            penDrawBuffer.setBuffer(path);
        }
        return penDrawBuffer;
    }

    /**
     * @param isPredicted   是否预见性画
     */
    @Override
    public void drawStroke(IInkCanvas canvas, SerPath panel,
                           ArrayList<SerPoint> pps, IInkPenDrawBuffer penDrawBuffer,
                           RectF dirtyRect, float verticalScrollOffset,
                           boolean isPredicted) {
        // Shifts the canvas so stored stroke coordinates land in view; the matching negative
        // translate at the end restores the canvas for later drawing.
        canvas.translate( 0, verticalScrollOffset);
        int size = pps.size();

        InkPenDrawBufferPencilTilt<Path> penDrawBufferPencilTilt
                = (InkPenDrawBufferPencilTilt<Path>) penDrawBuffer;
        // The predicted paint is used only when the stroke is predicted and the engine flag allows
        // it, and paint2 keeps that choice.
        IInkPaint _paint
                = isPredicted && AsaDrawEngine.SHOW_PREDICTED_POINT_SUPPORT ? this.predictedPaint : this.paint;
        this.paint2 = _paint;
        if( penDrawBufferPencilTilt != null ) {
            Path path = penDrawBufferPencilTilt.getBuffer();
            if (path != null) {
                canvas.drawPath(path, _paint);
            } else {
                if (LogUtil.canLogE()) {
                    LogUtil.e("InkPenDrawTool4Path", "outLine must not null");
                }
            }
        }else{
            if( LogUtil.canLogE() ) {
                LogUtil.e("InkPenDrawTool4Path", "draw buffer must not null");
            }
        }
        canvas.translate( 0, -verticalScrollOffset);
    }


}
