/*
 * Base GL pen tool and factory: createInstance picks a subclass by pen type, prepareDrawBuffer packs
 * each stroke's points into a VertextObject, and drawStroke draws it. drawStroke prepares line or
 * point mode according to the GLES30Draw flags and shifts the canvas down by the toolbar height
 * for the draw. It optionally passes pen uniforms to the shader, then undoes the shift before
 * rebinding output to the screen.
 */
package com.dordabex.glcanvas.drawTool;

import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.glcanvas.InkCanvasGL;
import com.dordabex.glcanvas.glEngine.GLES30Draw;
import com.dordabex.glcanvas.glEngine.VertextObject;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;

public class InkPenDrawToolGL extends IInkPenDrawToolBase {
    public static InkPenDrawToolGL createInstance(int penType, int alpha, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        InkPenDrawToolGL inkTool;
        // Types 4 and 9 give the charcoal tool, 7 gives the pencil, and 1 or any other type gives
        // the ink pen.
        switch (penType) {
            case 4:
            case 9:
                inkTool = new InkPenDrawTool4MarkVisPicGL(penType, color, minSize, sizeRange, scale, absoluteSize);
                break;
            case 1:
                inkTool = new InkPenDrawTool4Ink(penType, color, minSize, sizeRange, scale, absoluteSize);
                break;
            case 7:
                inkTool = new InkPenDrawTool4PencileGL(penType, color, minSize, sizeRange, scale, absoluteSize);
                break;
            default:
                inkTool = new InkPenDrawTool4Ink(penType, color, minSize, sizeRange, scale, absoluteSize);
                break;
        }
        // Applied after the subclass constructor has run, so the caller's alpha is set last.
        inkTool.setPenAlpha(alpha);
        return inkTool;
    }

    public InkPenDrawToolGL(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public IInkPenDrawBuffer prepareDrawBuffer(SerPoint before, ArrayList<SerPoint> pathList) {
        IInkPenDrawBuffer drawBuffer = new InkPenDrawBufferGL();

        VertextObject vertextObject = new VertextObject(pathList.size());

        for (int i = 0; i < pathList.size(); i++) {
            SerPoint serPoint = pathList.get(i);
            // Three floats per point (x, y and pressure) with no orientation, unlike the pencil
            // override.
            vertextObject.shaderCalculateVertexBufferAdd(new float[]{serPoint.x, serPoint.y, serPoint.pressure});
        }

        drawBuffer.setBuffer(vertextObject);
        return drawBuffer;
    }

    @Override
    public void drawStroke(IInkCanvas canvas, SerPath path, ArrayList<SerPoint> pathList, IInkPenDrawBuffer pencilDrawBuffer, RectF bounds, float toolbarHeight, boolean isPredictedPart) {
        InkCanvasGL inkCanvasGL = (InkCanvasGL)canvas;

        VertextObject vertextObject = (VertextObject) pencilDrawBuffer.getBuffer();

        // Recycling an InkPenDrawBufferGL clears its buffer, so a recycled buffer draws nothing.
        if (vertextObject == null) {
            return;
        }
        if (GLES30Draw.IS_LINE_MODE) {
            inkCanvasGL.glPrepareDrawLineAndBindTexture(getBitmap());
        } else {
            inkCanvasGL.glPrepareDrawPoint(scale);
        }

        {
            // This shift and its reverse below must stay paired, or later draws on this canvas
            // keep the toolbar offset.
            inkCanvasGL.translate(0, toolbarHeight);
        }
        if (GLES30Draw.IS_SHADER_CALCULATE) {
            inkCanvasGL.getGles30Draw().setShaderCalculateUniform(penType, path.getPenSize(), minPenSize, baseSize, sizeOffset);
        }
        // Passes the vertex and pressure buffers with the element count; the bitmap used is
        // whichever the subclass last set.
        inkCanvasGL.drawPoint(vertextObject.getVertexBuffer(), vertextObject.getPressureBuffer(), penColor, vertextObject.getElementsCount(), getBitmap());
        {
            inkCanvasGL.translate(0, -toolbarHeight);
            inkCanvasGL.reBindBuffer2Screen();
        }
    }

    @Override
    public void init(SerPath path) {
        super.init(path);
    }

    @Override
    public void setMinimumPensize(float minimumPensize) {
        super.setMinimumPensize(minimumPensize);
    }
}
