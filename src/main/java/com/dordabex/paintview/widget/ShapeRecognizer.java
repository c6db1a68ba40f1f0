/*
 * Turns a recognized-shape result into new SerPath objects based on the pen's current stroke.
 * recognize averages the pressure of the stroke's saved points. When the shape has arrows and the
 * pen is pressure based, that pressure sizes the arrowheads. The stroke is then cloned twice with
 * the recognized path, one clone kept in the stroke's coordinates and one transformed to screen
 * space. Both are packed with the combined bounds into a RecognizedShape, and any failure yields
 * null.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.RectF;

import com.dordabex.paintview.command.ShapeTableUtils;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.core.RecognizeShapeWithArrowData;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.AbstractPressurePen;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

public class ShapeRecognizer {
    public static boolean enabled;

    /**
     * 生成形状
     */
    public static RecognizedShape recognize(AbstractPen pen, RecognizeShapeData shapeData, PathInfo pathInfo) {
        SerPath serPath = pen.getPath();
        RecognizedShape recognizedShape = null;
        if (null != shapeData) {
            try {
                // With no saved points, both averages are 0f/0, which is NaN before clamping.
                float p = averagePressure(pen, serPath);
                float averageTilt = averageTilt(pen, serPath);
                if (shapeData instanceof RecognizeShapeWithArrowData) {
                    if (pen instanceof AbstractPressurePen) {
                        float calcFinalPenSize = ((AbstractPressurePen) pen).calcFinalPenSize(p, 0);
                        RecognizeShapeWithArrowData arrowData = (RecognizeShapeWithArrowData) shapeData;
                        // The pen size comes from the average pressure and is floored at 8. Size
                        // 10 gives an arrow base of 15 and a height of 35; size 4 is raised to 8,
                        // giving 12 and 28.
                        if (calcFinalPenSize < 8) {
                            calcFinalPenSize = 8;
                        }
                        arrowData.setArrowBottom((int) (1.5f * calcFinalPenSize));
                        arrowData.setArrowHeight((int) (calcFinalPenSize * 3.5f));
                    }
                }
                Path path = shapeData.getPathResult();
                RectF serRect = serPath.getSavePointsRect();
                SerPath serPath0 = ShapeTableUtils.cloneSerPathWithShape(path, serPath, shapeData.getRecognCurveType());
                RectF dstRectF = serPath0.getSavePointsRect();
                RectF rectF1 = serPath0.getCheckRectF(dstRectF,true);
                // serRect grows to cover both the original points and the clone's check rect, so
                // the bounds enclose the old and new stroke together.
                serRect.union(rectF1);

                SerPath screenSerPath = ShapeTableUtils.cloneSerPathWithShape(path, serPath, shapeData.getRecognCurveType());
                // This second clone is mapped to screen space by pathInfo, while serPath0 stays in
                // the stroke's own coordinates.
                screenSerPath = pathInfo.transformScreenSerPath(screenSerPath,0);
                recognizedShape = new RecognizedShape(serRect,
                        serPath,
                        serPath0,
                        screenSerPath,
                        shapeData);
            } catch (Exception ex) {
                if (LogUtil.canLogE()) {

                    LogUtil.e("ShapeEstimagedHelper", "parsePath error");
                }
            }
        }
        // Null when shapeData is null or when any step above throws.
        return recognizedShape;
    }

    public static float averagePressure(AbstractPen pen, SerPath serPath) {
        float total = 0;
        for (int i = 0; i < serPath.mSavePoints.size(); i++) {
            total += serPath.mSavePoints.get(i).pressure;
        }
        float pressureAV = total / serPath.mSavePoints.size();
        // Takes the mean over all saved points and passes it through the pen's clampPressure.
        return pen.clampPressure(pressureAV);
    }

    public static float averageTilt(AbstractPen pen, SerPath serPath) {
        float total = 0;
        for (int i = 0; i < serPath.mSavePoints.size(); i++) {
            total += serPath.mSavePoints.get(i).tilt;
        }
        float pressureAV = total / serPath.mSavePoints.size();
        // Takes the mean tilt over all saved points and limits it with the pen's clampToMin.
        return pen.clampToMin(pressureAV);
    }

    public static class RecognizedShape {
        public RectF bounds;
        public SerPath source;
        public SerPath curve;
        public SerPath screenCurve;
        public RecognizeShapeData shapeData;
        public RectF boundsCopy;

        public RecognizedShape(RectF screenRect,
                               SerPath screenSource,
                               SerPath curve,
                               SerPath curveScreen,
                               RecognizeShapeData shapeData) {
            this.bounds = screenRect;
            this.source = screenSource;
            this.curve = curve;
            this.screenCurve = curveScreen;
            this.shapeData = shapeData;
            // A separate RectF, so later changes to bounds leave this copy as it was at
            // construction.
            this.boundsCopy = new RectF(screenRect);

        }
    }
}
