/*
 * Path pen whose walks place stamps one step at a time, recomputing the step from the current
 * interpolated pressure instead of using a fixed count. drawPathSegments works on currentPath and
 * pathOffset and stamps through drawWithMatrix. drawPointsSplit runs the same walk on path2 and
 * pathRemainder and adds points straight to the SerPath. Both trim paths longer than 400 to their
 * unstamped tail and can add a final stamp at the end when genLast is set.
 */
package com.dordabex.paintview.painttools;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

public class CurvePen extends PathPen {

    public CurvePen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);
    }

    /**
     * targetPressure and targetSpeed are the target pressure and speed, drawTemp routes stamps to
     * preview storage, and saveFlag is not read. No stamp sits at pathOffset itself, because the
     * first lands one step further. Stamps here never carry the double-sample flag.
     */
    @Override
    public RectF drawPathSegments(IInkCanvas canvas,float targetPressure, float targetSpeed, long dt,
                                     boolean saveFlag,boolean drawTemp,float scale,float tilt)
    {
        boolean isFind;
        Matrix matrix;
        float lastp, lastspeed;
        float pathLen, segLen, ofs, nextOfs;
        RectF rt = new RectF();
        RectF r;

        if (drawTool.getFilterBitmapWidth() <= 0 && drawTool.getFilterBitmapHeight() <= 0)
            return rt;

        this.pathMeasure.setPath(this.currentPath, false);
        pathLen = this.pathMeasure.getLength();
        // Trimming rebases pathOffset to 0 and measures the kept tail again.
        if(pathLen > 400) {
            Path newPath = new Path();

            isFind = this.pathMeasure.getSegment(this.pathOffset, pathLen, newPath, true);
            if (isFind) {
                this.pathOffset = 0;

                this.pathMeasure.setPath(newPath, false);
                this.currentPath.reset();
                this.currentPath.addPath(newPath);

                pathLen = this.pathMeasure.getLength();
            }
        }
        lastp = this.getInterval();
        lastspeed = this.getEdgeOffset();
        matrix = new Matrix();

        while (true)
        {
            // The step uses the current pressure and the target speed. The loop stops when the
            // next step would pass the path end, leaving the tail for the next call.
            segLen = this.calcSegmentSize(lastp, lastp, targetSpeed);
            ofs = this.pathOffset;
            if (!(segLen + ofs <= pathLen)) {
                break;
            }
            // 按剩余长度比例向目标压力和速度插值
            lastp = (targetPressure - lastp) * (segLen / (pathLen - ofs)) + lastp;
            lastspeed = (targetSpeed - lastspeed) * (segLen / (pathLen - ofs)) + lastspeed;

            nextOfs = ofs + segLen;
            // pathOffset advances only after the position lookup succeeds.
            if (!pathMeasure.getMatrix(nextOfs, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG)) {
                break;
            }
            this.pathOffset = nextOfs;
            matrix.getValues(this.matrixValues);
            r = this.drawWithMatrix(matrix, lastp,lastspeed, dt, drawTemp,false, tilt);
            if (r != null && !r.isEmpty()){
                if(rt.isEmpty())
                    rt = r;
                else
                    rt.union(r);
            }
            this.hasDrawn = true;
        }

        if(this.genLast && !drawTemp)
        {
            // If more than 30% of a step remains, one stamp lands at the exact path end with the
            // target pressure and speed.
            if(pathLen > segLen * 0.3 + this.pathOffset)
            {
                this.pathOffset = pathLen;
                pathMeasure.getMatrix(this.pathOffset, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
                matrix.getValues(this.matrixValues);
                r = this.drawWithMatrix(matrix, targetPressure,targetSpeed, dt, drawTemp,false, tilt);
                if (!r.isEmpty()){
                    if(rt.isEmpty())
                        rt = r;
                    else
                        rt.union(r);
                }
                this.hasDrawn = true;
            }
        }

        return rt;
    }
    /**
     * With saved the superclass handles the call. Otherwise the stepwise walk runs over path2
     * from pathRemainder, moving from lastPressure and lastTilt toward pressure and tilt, and
     * scaleVal is stored as each point's orientation. Points go into the path's draw points, not
     * drawPoints, and the start fields are not updated here.
     */
    @Override
    public void drawPointsSplit(float x, float y, float pressure, float tilt, long timestamp,float speedFactor, boolean saved, float ratio,
                                   boolean last, float scaleVal) {
        if(saved) {
            super.drawPointsSplit( x,  y,  pressure,  tilt,  timestamp,speedFactor,  true,  ratio,  last,  scaleVal);
            return;
        }


        this.pathMeasure.setPath(this.path2, false);

        float pathLen = this.pathMeasure.getLength();

        if(pathLen > 400) {
            Path newPath = new Path();
            PathMeasure measure = this.pathMeasure;
            boolean isFind = measure.getSegment(this.pathRemainder, measure.getLength(), newPath, true);
            if (isFind) {
                //减去改变的线段
                pathLen -= this.pathRemainder;
                this.pathRemainder = 0;

                this.pathMeasure.setPath(newPath, false);
                this.path2.set(newPath);
            }
        }

        float curPressure = this.lastPressure;
        float curTilt = this.lastTilt;
        float segLen;
        float rem;
        Matrix matrix = new Matrix();
        while (true)
        {
            segLen = this.calcSegmentSize(curPressure, curPressure, curTilt);
            rem = this.pathRemainder;
            if (!(segLen + rem <= pathLen)) {
                break;
            }
            curPressure = (pressure - curPressure) * (segLen / (pathLen - rem)) + curPressure;
            curTilt = (tilt - curTilt) * (segLen / (pathLen - rem)) + curTilt;

            this.pathRemainder = rem + segLen;
            pathMeasure.getMatrix(this.pathRemainder, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            matrix.getValues(this.matrixValues);
            SerPoint point = new SerPoint(this.matrixValues[2], this.matrixValues[5], curPressure, curTilt, timestamp, scaleVal);
            SerPath paintPath = getPath();
            if(saved) {
                paintPath.addSavePoint(point);
            }
            else {
                paintPath.addDrawPoint(point);
            }
        }

        if(this.genLast)
        {
            // rem holds pathRemainder from the final loop check, so the same 30% rule applies; a
            // zero-length path adds nothing.
            if(pathLen > 0 && pathLen > segLen * 0.3F + rem)
            {
                this.pathRemainder = pathLen;
                pathMeasure.getMatrix(this.pathRemainder, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
                matrix.getValues(this.matrixValues);

                SerPoint point = new SerPoint(this.matrixValues[2], this.matrixValues[5], pressure, tilt, timestamp, scaleVal);
                SerPath paintPath = getPath();
                if(saved) {
                    paintPath.addSavePoint(point);
                }
                else {
                    paintPath.addDrawPoint(point);
                }

            }
        }

    }

}
