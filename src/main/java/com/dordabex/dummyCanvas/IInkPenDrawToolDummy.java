/*
 * Pen tool that renders nothing: it inherits paint setup, sizing, alpha and texture-size
 * arithmetic from IInkPenDrawToolBase, while buffer preparation yields null and stroke drawing
 * does nothing.
 */
package com.dordabex.dummyCanvas;

import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.drawToolBase.IInkPenDrawToolBase;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;

public class IInkPenDrawToolDummy extends IInkPenDrawToolBase {


    public static IInkPenDrawTool createInstance(int penType, int alpha, int color, float minSize, float sizeRange, float scale, boolean absoluteSize){
        return new IInkPenDrawToolDummy(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    public IInkPenDrawToolDummy(int penType, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        super(penType, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public IInkPenDrawBuffer prepareDrawBuffer(SerPoint currentPoint, ArrayList<SerPoint> drawPoints) {
        // Always null, whatever point is given; drawStroke below never reads a buffer.
        return null;
    }

    /**
     * Nothing is drawn to the canvas, and strokeBounds and the point lists are left unchanged.
     */
    @Override
    public void drawStroke(IInkCanvas canvas, SerPath serPath, ArrayList<SerPoint> penPath, IInkPenDrawBuffer preparedBuffer, RectF strokeBounds, float strokeScale, boolean isDrawLastPoint) {

    }
}
