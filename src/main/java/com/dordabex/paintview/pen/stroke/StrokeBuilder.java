/*
 * Turns a path's saved input points into draw points spaced about one pen width apart.
 * buildDrawPoints scales each saved point by the calculator's sizeFactor, joins them with
 * quadratic curves in drawPath, and measures that path with pathMeasure. Open strokes are sampled
 * segment by segment through sampleSegment, while closed shapes are sampled once, evenly, after
 * the whole outline is built. The fields lastPoint and traveled carry state between segments:
 * lastPoint is the previous scaled point and curve control point, and traveled is the distance
 * already sampled along drawPath. reset() nulls every reference, so no build may follow it.
 */
package com.dordabex.paintview.pen.stroke;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

/**
* Renders the list of recorded points into points to draw at the proper pen width, using
* the appropriate curve fitting algorithm depending on the shape of the stroke (to
* support closed shapes).
*/
public class StrokeBuilder {
    /*
     * The Path object used to build the stroke
     */
    public Path drawPath;
    /**
     * The PathMeasure object used to build the stroke
     */
    public PathMeasure pathMeasure;

    /**
     * The object that computes the desired pen width based on the original stroke input
     */
    public PenWidthCalculator widthCalculator;
    /**
     * The path whose saved points are rendered into draw points
     */
    public SerPath serPath;

    /**
     * The Java Matrix we use to calculate the correct position within the path that
     * contains the path geometry we generated
     */
    public Matrix matrix = new Matrix();
    /**
     * The matrix values used to contain the values retrieved from the Java Matrix
     */
    public float[] matrixValues = new float[9];

    /**
     * The location and pressure values of the last point in the stroke to contribute to
     * the path geometry used in building the stroke
     */
    public SerPoint lastPoint = new SerPoint();
    /**
     * Current number of pixels traveled along the path
     */
    public float traveled = 0;

    /**
     * The saved point's own x and y are left unchanged; the builder works only in scaled
     * coordinates.
     */
    public final SerPoint scalePoint(SerPoint point) {
        SerPoint scaled = new SerPoint(point);
        scaled.x *= this.widthCalculator.sizeFactor;
        scaled.y *= this.widthCalculator.sizeFactor;
        return scaled;
    }

    /**
     * Copies fields into the one reused lastPoint object, so callers may keep or drop the point
     * they pass.
     */
    public final void updateLastPoint(SerPoint point) {
        lastPoint.setX(point.x);
        lastPoint.setY(point.y);
        lastPoint.setPressure(point.pressure);
        lastPoint.setTilt(point.tilt);
        lastPoint.setOrientation(point.orientation);
    }

    /**
     * Duplicating pens get the point twice, so a one-point stroke still yields two draw points.
     */
    public final void addSinglePoint(SerPoint point) {
        serPath.addDrawPoint(new SerPoint(point));
        if(widthCalculator.duplicatePoints) {
            serPath.addDrawPoint(new SerPoint(point));
        }
    }



    public final void sampleSegment(SerPoint endPoint) {
        this.pathMeasure.setPath(drawPath, false);
        float pathLength = this.pathMeasure.getLength();
        // Drop the part of a long path that has already been sampled
        if(pathLength > 400.0f) {
            Path newPath = new Path();
            if(pathMeasure.getSegment(traveled, pathMeasure.getLength(), newPath, true)) {
                this.pathMeasure.setPath(newPath, false);
                pathLength -= traveled;
                traveled = 0;
                drawPath.set(newPath);
            }
        }

        // Sampling starts from the previous point's pressure and tilt, not from values left by the
        // previous call.
        float pressure = lastPoint.pressure;
        float tilt = lastPoint.tilt;

        while(true) {
            // Width is recomputed every step from the interpolated pressure, so spacing changes
            // along the segment; leftover distance stays in traveled and is used by the next call
            // once drawPath is extended.
            float desiredWidth = widthCalculator.computeWidth(pressure, pressure, tilt, tilt);
            // See whether we can create another vertex on the edge before we reach the end
            if(!(traveled + desiredWidth <= pathLength))
                break;

            // Interpolate the pressure and tilt values toward the end point when placing a new edge vertex
            pressure = (endPoint.pressure - pressure) * (desiredWidth / (pathLength - traveled)) + pressure;
            // Each step moves the value the fraction width / remaining of the way to the end
            // value: pressure 0.2, end 0.6, width 2 and 8 units remaining give 0.3.
            tilt = (endPoint.tilt - tilt) * (desiredWidth / (pathLength - traveled)) + tilt;

            // Move the edge vertex the width of the pen along the path
            float tempTraveled = traveled + desiredWidth;
            // The vertex is read at the position before the step, and traveled advances only when
            // that read succeeds.
            if (pathMeasure.getMatrix(traveled, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG)) {
                traveled = tempTraveled;
                matrix.getValues(matrixValues);

                // Fill in our new vertex with the correct values
                SerPoint drawPoint = new SerPoint(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], pressure, tilt, endPoint.time, endPoint.orientation);
                serPath.addDrawPoint(drawPoint);
            }
        }
    }

    /**
     * Creates a StrokeBuilder for the given path
     *
     * @param serPath      The path whose saved points are rendered
     * @param dstPath    The Path object used to build the stroke
     * @param pathMeasure The PathMeasure object used to build the stroke
     * @param widthCalculator     A width calculator associated with the pen of the path
     */
    public StrokeBuilder(SerPath serPath, Path dstPath, PathMeasure pathMeasure, PenWidthCalculator widthCalculator) {
        this.serPath = serPath;
        this.drawPath = dstPath;
        this.pathMeasure = pathMeasure;
        this.widthCalculator = widthCalculator;
    }

    // Releases the references held by this builder
    public void reset() {
        serPath = null;
        drawPath = null;
        pathMeasure = null;
        widthCalculator = null;
        matrix = null;
        matrixValues = null;
        lastPoint = null;
    }

    /*
       Rebuilds the draw points of the path from its saved points, sampling along a smoothed
       curve at intervals of the pen width. Closed shapes are sampled evenly using the
       averaged pressure and tilt.
     */
    public void buildDrawPoints() {
        // All earlier draw output is cleared, so calling this again rebuilds from the saved
        // points.
        serPath.getDrawPoints().clear();
        serPath.setCurSavePoint(null);
        serPath.saveToDrawMap.clear();
        serPath.downPoint = null;
        drawPath.reset();
        traveled = 0;
        int paramCount = serPath.mSavePoints.size();
        if(paramCount == 0)
            return;

        // Closed shapes sample the whole outline once it is built, with one width from the
        // averaged pressure and tilt.
        if(RecognizeShapeData.isClose(serPath.getPenProp().getShape2())) {
            float totalPressure = 0;
            float totalTilt = 0;
            float lengthArray[] = new float[paramCount];
            for(int i = 0; i < paramCount; ++i) {
                SerPoint point = scalePoint(serPath.mSavePoints.get(i));
                if(i == 0) {
                    drawPath.moveTo(point.x, point.y);
                }
                else {
                    // Each curve uses the previous point as control and ends at the midpoint to
                    // the current point, which smooths corners; the outline ends at the last
                    // midpoint before close().
                    drawPath.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2.0f, (point.y + lastPoint.y) / 2.0f);
                }

                totalPressure += point.pressure;
                totalTilt += point.tilt;
                updateLastPoint(point);

                // keep track of intermediate segments lengths in order to properly compute
                // parameters for interpolation
                pathMeasure.setPath(drawPath, false);
                // lengthArray[i] is the cumulative path length after point i, used below to find
                // which saved point a sample belongs to.
                lengthArray[i] = pathMeasure.getLength();
            }

            drawPath.close();
            float averagePressure = totalPressure / paramCount;
            float averageTilt = totalTilt / paramCount;
            float desiredWidth = widthCalculator.computeWidth(averagePressure,averagePressure,averageTilt, averageTilt);
            pathMeasure.setPath(drawPath,false);
            float pathLength = pathMeasure.getLength();
            // The count is rounded and the spacing stretched to fit evenly: length 100 and width 3
            // give 34 samples 2.94 apart, the last one at the path's end.
            int totalWidth = (int)(pathLength / desiredWidth + 0.5);
            int nextIndex = 0;
            float pathWidth = pathLength / totalWidth;
            traveled = 0;
            for(int k = 0; k < totalWidth; ++k) {
                traveled += pathWidth;
                // nextIndex rises by at most one per sample, when the distance passes the next
                // saved point's length.
                if(nextIndex < paramCount - 1 && traveled > lengthArray[nextIndex + 1])
                    nextIndex++;
                float pressure = averagePressure;
                float tilt = averageTilt;
                SerPoint savePoint = serPath.mSavePoints.get(nextIndex);
                serPath.setCurSavePoint(savePoint);
                if (pathMeasure.getMatrix(traveled, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG)) {
                    matrix.getValues(matrixValues);

                    SerPoint drawPoint = new SerPoint(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], pressure, tilt, savePoint.time, savePoint.orientation);
                    serPath.addDrawPoint(drawPoint);
                }
            }

            serPath.setCurSavePoint(null);
        }
        else {
            // Open strokes sample each segment as soon as its curve is appended, with the matching
            // saved point set as current during sampling.
            SerPoint startPoint = scalePoint(serPath.mSavePoints.get(0));
            serPath.setCurSavePoint(serPath.mSavePoints.get(0));
            drawPath.moveTo(startPoint.x, startPoint.y);
            updateLastPoint(startPoint);

            // A stroke of a single point
            if(paramCount == 1) {
                addSinglePoint(startPoint);
                return;
            }

            for(int i = 1; i < paramCount - 1; ++i) {
                SerPoint point = scalePoint(serPath.mSavePoints.get(i));
                serPath.setCurSavePoint(serPath.mSavePoints.get(i));
                // As in the closed case, each curve ends at a midpoint; only the last curve below
                // ends on the final point itself.
                drawPath.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2.0f, (point.y + lastPoint.y) / 2.0f);
                sampleSegment(point);
                updateLastPoint(point);
            }

            SerPoint endPoint = scalePoint(serPath.mSavePoints.get(paramCount - 1));
            serPath.setCurSavePoint(serPath.mSavePoints.get(paramCount - 1));
            drawPath.quadTo(lastPoint.x, lastPoint.y, endPoint.x, endPoint.y);
            sampleSegment(endPoint);
            // A path shorter than one step yields no samples, so the stroke falls back to the
            // start point.
            if(serPath.getDrawPoints().size() == 0)
                addSinglePoint(scalePoint(serPath.mSavePoints.get(0)));
            else if(widthCalculator.duplicatePoints) {
                // The local lastPoint shadows the field; it copies the final draw point so the
                // stroke's end is repeated.
                SerPoint secondToLast = (SerPoint) serPath.getDrawPoints().get(serPath.getDrawPoints().size() - 1);
                SerPoint lastPoint = new SerPoint(secondToLast.x,
                        secondToLast.y, secondToLast.pressure,
                        secondToLast.tilt, secondToLast.time, secondToLast.orientation);
                serPath.addDrawPoint(lastPoint);

                // The first draw point is repeated only when more than two exist; its copy goes to
                // saveDrawPointToMap while the second saved point is current, and index 1 exists
                // because at least two saved points are present here.
                if (serPath.getDrawPoints().size() > 2) {
                    SerPoint secondPoint = (SerPoint) serPath.getDrawPoints().get(0);

                    SerPoint first = new SerPoint(secondPoint.x,
                            secondPoint.y, secondPoint.pressure, secondPoint.tilt,
                            secondPoint.time, secondPoint.orientation);
                    first.serPath = serPath;
                    serPath.setCurSavePoint(serPath.mSavePoints.get(1));
                    serPath.saveDrawPointToMap(first);

                    serPath.getDrawPoints().add(0, first);

                }
            }

            serPath.setCurSavePoint(null);
        }
    }

}
