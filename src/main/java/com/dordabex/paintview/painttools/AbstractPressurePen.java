/*
 * Turns a growing stroke path into evenly spaced stamp points and hands them to drawTool for
 * textured rendering. Each stroke call lets the superclass extend currentPath. drawPathSegments
 * then walks the path with PathMeasure at a spacing from calcSegmentSize, moving pressure from the
 * stored interval toward the new target, and every stamp passes through drawWithMatrix and
 * addSerPoint. Committed stamps collect in drawPoints and the SerPath, while preview stamps from
 * drawCurve go to savePoints until resetBuffers drops them. pathOffset, interval and edgeOffset
 * carry state between calls, so beginStroke opens a stroke and drawEndCurve closes it and zeroes
 * the offset.
 */
package com.dordabex.paintview.painttools;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPressurePen extends AbstractPen {

    /**
     * Render buffer built by prepareBuffer from the preview stamps; resetBuffers recycles it and
     * sets it to null.
     */
    public IInkPenDrawBuffer drawBuffer;

    /**
     * Distance along currentPath already covered by stamps; the next walk starts here.
     */
    public float pathOffset = 0.f;
    /**
     * Scratch array for Matrix.getValues, shared by drawWithMatrix and the end-stamp code.
     */
    public float[] matrixValues = new float[9];

    /**
     * Multiplier applied to the pen size to get the spacing between stamps.
     */
    public float widthRatio = 0.2f;
    public float minPenSize2 = 2.0f;
    /**
     * Start value the next walk interpolates pressure from; beginStroke sets it, and later calls
     * update it only when they added stamps.
     */
    public float interval = 0.10f;
    public float lastX2 = 0.f, lastY2 = 0.f;
    /**
     * Speed value carried between calls the same way as interval.
     */
    public float edgeOffset = 0f;

    /**
     * When true, stamps added with the flag set are stored twice at the same position.
     */
    public boolean doubleSampled = false;
    public boolean hasDrawn = false;
    /**
     * These mark that the first stamp of the stroke and the last stamp of the closing walk get the
     * double-sample flag; each is cleared once used.
     */
    public boolean firstSegment = false;
    public boolean lastSegment = false;
    public boolean drawTextureEnabled = true;
    /**
     * When true, a walk adds one more stamp exactly at the path end.
     */
    public boolean genLast = false;

    public PathMeasure pathMeasure;

    public ArrayList<SerPoint> savePoints;
    public ArrayList<SerPoint> drawPoints;
    public SerPoint lastPoint;

    /**
     * Set by release; drawBuffer skips drawing once it is set.
     */
    public boolean recycled = false;

    public AbstractPressurePen(PenProp prop,
                               float scale, boolean isImport) {
        super(prop, scale, isImport);
        penProp.getMaxSize();
        penProp.getMinSize();

        savePoints = new ArrayList<SerPoint>();
        drawPoints = new ArrayList<SerPoint>();
        pathMeasure = new PathMeasure();
        lastPoint = null;

        // The minimum pen size reaches drawTool before any stroke is drawn.
        drawTool.setMinimumPensize(minPenSize2);
    }
    /**
     * Returns a dirty rectangle centred on (x, y) and sized by the texture at this pressure and
     * speed; a 12×8 texture at (100, 50) gives (94, 46, 106, 54). With isSave the point goes only
     * to savePoints as a preview tied to the current path. Otherwise it joins both the path's draw
     * points and drawPoints, and with flag and doubleSampled a second point at the same position,
     * built without tilt, follows it.
     */
    @NonNull
    public RectF addSerPoint(float x, float y, float pressure, float speed, long dt, boolean isSave
            , Boolean flag, float tilt)
    {
        RectF invalidateRect = new RectF();

        RectF penRect =  drawTool.calFinalTextureSize(pressure, speed);

        float w2 = penRect.width()/2.f;
        float h2 = penRect.height()/2.f;

        invalidateRect.set(x - w2, y - h2,
                x + w2, y + h2);

        SerPoint serPoint = new SerPoint(x, y, pressure, speed, dt,tilt);
        if (isSave)
        {
            SerPoint ser = new SerPoint(x, y, pressure, speed, dt, tilt);
            ser.serPath=this.getPath();
            savePoints.add(ser);
        }
        else
        {
            getPath().addDrawPoint(serPoint);
            drawPoints.add(serPoint);

            if(flag&&doubleSampled)
            {
                //半插值补点
                serPoint = new SerPoint(x, y, pressure, speed, dt);
                getPath().addDrawPoint( serPoint);
                if(flag&&doubleSampled) drawPoints.add(serPoint);
            }
        }
        return invalidateRect;
    }

    @Override
    public float calcFinalPenSize(float pressure, float speed) {
        return drawTool.calFinalPenSize(pressure, speed);
    }

    public void clearDrawPoints() {
        if (drawPoints.size() > 0) {
            SerPoint point = drawPoints.get(drawPoints.size() - 1);
        }

        drawPoints.clear();
    }

    /**
     * Arms firstSegment so the first stamp is double-sampled and drops all preview and committed
     * stamps. lastx and lasty become interval and edgeOffset, the start values for the first walk,
     * and the result is a square reaching one pen size each way from (x, y).
     */
    @Override
    public RectF beginStroke(IInkCanvas canvas,float x, float y, float lastx, float lasty, long dt, float pressure,float tilt) {
        super.beginStroke(canvas,x, y, lastx, lasty, dt, pressure,tilt);

        RectF brushRect = new RectF();
        float wsize = getPenSize();

        firstSegment = true;
        hasDrawn = false;
        lastSegment = false;

        resetBuffers();

        drawPoints.clear();

        brushRect.set(x - wsize, y - wsize, x + wsize, y + wsize);

        setInterval(lastx);
        setLastPosition(x, y);
        setEdgeOffset(lasty);

        return brushRect;
    }

    /**
     * 在当前位置添加一个笔触点
     */
    public RectF drawAt(float pressure,float speed,long dt,boolean doIntersect, float tilt)
    {
        float x,y;
        RectF brushRect;

        brushRect = new RectF();

        // When drawTool's filter bitmap has neither a positive width nor a positive height,
        // nothing is stamped and an empty rectangle is returned; the same guard comes before every
        // stamping step.
        if (drawTool.getFilterBitmapWidth() <= 0 && drawTool.getFilterBitmapHeight() <= 0)
            return brushRect;

        x = super.getCurrentX();
        y = super.getCurrentY();

        // doIntersect chooses preview storage over committed storage; the flag is true, so
        // double-sampled pens add this point twice.
        brushRect = addSerPoint(x, y, pressure, speed, dt, doIntersect,true,tilt);

        return brushRect;

    }

    /**
     * 以矩阵的平移量为坐标添加一个笔触点
     */
    public RectF drawWithMatrix(Matrix matrix, float indexParam,
                                   float lastSpeed, long dt, boolean doIntersect, Boolean flag, float tilt)
    {
        float x, y;
        matrix.getValues(matrixValues);

        // Only the translation entries are used as the stamp position; the tangent rotation that
        // PathMeasure put into the matrix is ignored.
        x = matrixValues[2];
        y = matrixValues[5];

        return addSerPoint(x, y, indexParam, lastSpeed, dt, doIntersect,flag,tilt);
    }

    /**
     * Draws a preview of the uncommitted stroke end. Stamps go only to savePoints, then the walk
     * state is put back so the committed walk is unaffected. Highlighters skip the preview
     * entirely.
     */
    @Override
    public RectF drawCurve(IInkCanvas canvas,float x1, float y1, float x, float y,
                           float pressure, float speed, float dt,float scale,float tilt) {

        if(this instanceof HighlighterPen) {
            return new RectF();
        }
        float curInterval = this.interval;
        // The stored interval and edgeOffset take the place of x and y here; the returned
        // rectangle is replaced below.
        RectF rect = super.drawCurve(canvas,x1,y1,curInterval,this.edgeOffset,pressure,speed,dt, scale,tilt);

        // Saved because the preview walk moves pathOffset and sets hasDrawn; both are restored
        // after drawing.
        float tmpOfs = this.pathOffset;
        boolean tmpDrawn = this.hasDrawn;

        resetBuffers();
        // isSave true routes stamps to savePoints and leaves firstSegment and lastSegment
        // untouched; y is used as the speed.
        rect = drawPathSegments(canvas,curInterval,y,System.currentTimeMillis(),false,true,scale,tilt);
        // If the path is too short for even one stamp, a dot at the current position keeps the
        // preview visible.
        if (getPath().getDrawPoints().size()==0 && savePoints.size() == 0) {
            rect = drawAt(curInterval, getDefaultMinSize(), System.currentTimeMillis(), true,tilt);
        }

        if (savePoints.size() > 0) {
            prepareBuffer();
            // Without a canvas (the global layer) the preview stays in savePoints for getPoints.
            if (drawTextureEnabled && canvas != null) {
                drawPathTexture(canvas,getPath(), savePoints, rect, true);
            }
        }

        this.hasDrawn = tmpDrawn;
        // The preview segment is dropped and the end goes back to the last input position, so
        // the next committed call continues from there.
        this.restoreState(this.lastX2, this.lastY2);
        this.pathOffset = tmpOfs;

        return rect;
    }



    /**
     * Walks currentPath from pathOffset in steps of segLen, placing one stamp per step, with
     * pressure interpolated linearly from interval toward indexParam. Stamps become preview points
     * when isSave is true and committed points otherwise. Returns the union of their dirty
     * rectangles, or an empty rectangle if nothing was stamped.
     */
    public RectF drawPathSegments(IInkCanvas canvas,float indexParam, float lastSpeed, long dt,
                                     boolean doIntersect, boolean isSave, float scale,float tilt)
    {
        float lineLen = 0;
        float segLen = 0;
        float incAlpha = 0.f;
        int nSegs = 0;
        boolean isFind;

        Matrix drawToSrcMat;
        float f, f0;
        RectF tmpRect, resultRect;
        f0 = this.getInterval();
        // The spacing uses the smaller of the two pressures and stays fixed for the whole walk.
        segLen = this.calcSegmentSize(indexParam, f0, lastSpeed);
        resultRect = new RectF();

        if (drawTool.getFilterBitmapWidth() <= 0 && drawTool.getFilterBitmapHeight() <= 0)
            return resultRect;

        if (genLast) {
            LogUtil.e("PressurePen","genLastPoint");
        }

        pathMeasure.setPath(this.currentPath, false);
        lineLen = pathMeasure.getLength();

        // Once the path is longer than 400, the part before pathOffset is cut away and the offset
        // rebased to 0, so later walks measure only the unstamped tail.
        if(lineLen > 400) {
            Path path = new Path();

            isFind = pathMeasure.getSegment(this.pathOffset, lineLen, path, true);
            if (isFind) {
                //减去改变的线段
                lineLen -= this.pathOffset;
                this.pathOffset = 0;

                pathMeasure.setPath(path,false);
                this.currentPath.reset();
                this.currentPath.set(path);
            }
        }

        if (lineLen == 0) {
            return resultRect;
        }

        // The count is rounded: 97 units remaining with segLen 4 gives round(24.25) = 24 stamps.
        // Rounding up can carry the offset up to half a step past the end.
        nSegs = Math.round((lineLen - this.pathOffset) / segLen);

        if(nSegs == 0) {
            resultRect.setEmpty();
            return resultRect;
        }

        // Pressure steps from f0 toward indexParam without reaching it: f0 0.2, indexParam 0.6 and
        // 4 stamps give 0.2, 0.3, 0.4, 0.5.
        incAlpha = (f0 - indexParam) / nSegs;
        drawToSrcMat = new Matrix();

        int i = 0;
        for (; i < nSegs; i++) {
            isFind = pathMeasure.getMatrix(segLen * i + this.pathOffset, drawToSrcMat, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            // A failed lookup ends the walk, and pathOffset then advances only by the stamps
            // actually placed.
            if(!isFind) {
                break;
            }

            f = f0 - i * incAlpha;

            // Only committed walks flag the stroke's very first stamp and the final stamp of the
            // closing walk.
            boolean preserveFlag = false;
            if (!isSave) {
                if (firstSegment && i == 0) {
                    preserveFlag = true;
                    firstSegment = false;
                }
                else if (lastSegment && i == nSegs - 1) {
                    preserveFlag = true;
                    lastSegment = false;
                }
            }

            tmpRect = drawWithMatrix(drawToSrcMat, f,lastSpeed, dt, isSave, preserveFlag,tilt);
            if (tmpRect != null){
                if (!tmpRect.isEmpty()) {
                    if (resultRect.isEmpty()) {
                        resultRect = tmpRect;
                    }
                    else
                        resultRect.union(tmpRect);
                }
            }
            hasDrawn = true;
        }

        // i counts the placed stamps, so the offset lands one step past the last stamp and carries
        // the leftover into the next call.
        this.pathOffset += i * segLen;

        if(genLast && !isSave)
        {
            //生成最后一点
            if(lineLen > this.pathOffset + segLen * 0.3f)
            {
                f = indexParam;

                this.pathOffset = lineLen;
                pathMeasure.getMatrix(this.pathOffset, drawToSrcMat, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
                drawToSrcMat.getValues(matrixValues);

                tmpRect = drawWithMatrix(drawToSrcMat, f,lastSpeed, dt, isSave, false,tilt);
                if (tmpRect != null){
                    if(!tmpRect.isEmpty())
                    {
                        if(!resultRect.isEmpty())
                            resultRect.union(tmpRect);
                        else
                            resultRect = tmpRect;
                    }
                }

                hasDrawn = true;
                this.pathOffset = lineLen;
            }
        }

        return resultRect;
    }


    /**
     * Commits a batch of input points. The superclass extends the path, any preview is discarded,
     * stamps use the given pressure and speed, then every stamp in drawPoints is redrawn and the
     * newest becomes lastPoint.
     */
    @Override
    public RectF drawPoints(IInkCanvas canvas,float[] x, float[] y, float pressure, float speed, long dt, float scale,float tilt) {

        RectF rect = super.drawPoints(canvas,x,y, pressure,speed, dt,scale,tilt);
        resetBuffers();

        // Compared with the count after stamping: interval moves to the new pressure only when
        // stamps were added, otherwise the next walk keeps its old start value.
        int pointCount = drawPoints.size();

        rect = drawPathSegments(canvas,pressure, speed, dt, false, false,scale,tilt);

        if (drawPoints.size() > 0) {
            if (drawTextureEnabled) {
                drawPathTexture(canvas,getPath(), drawPoints, rect, false);
            }
            lastPoint = drawPoints.get(drawPoints.size() - 1);
        }

        int endCount = drawPoints.size();

        // The arrays must be non-empty; their last entries become the stored position.
        setLastPosition(x[x.length - 1], y[y.length - 1]);
        if (endCount > pointCount)
            setInterval(pressure);

        setEdgeOffset(speed);

        return rect;
    }
    @Override
    public void onModeChanged(int mode) {
        // -1 leaves the alpha unchanged; any other value goes to drawTool as the pen alpha.
        if (mode != -1)
            drawTool.setPenAlpha(mode);
    }
    @Override
    public void drawBuffer(IInkCanvas canvas , RectF brushRect, ArrayList<SerPoint> points, IInkPenDrawBuffer buffer) {
        if (points.size() > 0 && !recycled)
            drawPathTextureWithBuffer(canvas,getPath(), points,buffer, brushRect, false);
    }

    public void drawPathTexture(IInkCanvas canvas, SerPath path, ArrayList points, RectF rect,
                                   boolean isSave)
    {
        if (drawTool.getFilterBitmapWidth() <= 0 && drawTool.getFilterBitmapHeight() <= 0)
            return;

        // A copy goes to drawStroke, so later additions to the caller's list do not change what
        // drawTool received.
        ArrayList<SerPoint> points_new = new ArrayList<>(points);
        if (points_new.size() == 0 && LogUtil.canLogI())
            LogUtil.i("PressurePen", "Warning ! drawPartOfPathTexture have empty points");

        drawTool.drawStroke(canvas,path, points_new,  path.getDrawBuffer(),rect, mode, isSave);
    }

    /**
     * Same as drawPathTexture, but renders into the buffer the caller passes instead of the path's
     * own.
     */
    public void drawPathTextureWithBuffer(IInkCanvas canvas, SerPath path, ArrayList points,IInkPenDrawBuffer drawBuffer, RectF rect,
                                   boolean isSave)
    {
        if (drawTool.getFilterBitmapWidth() <= 0 && drawTool.getFilterBitmapHeight() <= 0)
            return;

        ArrayList<SerPoint> points_new = new ArrayList<>(points);
        if (points_new.size() == 0 && LogUtil.canLogI())
            LogUtil.i("PressurePen", "Warning ! drawPartOfPathTexture have empty points");

        drawTool.drawStroke(canvas,path, points_new, drawBuffer,rect, mode, isSave);
    }

    @Override
    public void setPath(SerPath path) {
        super.setPath(path);
        drawTool.init(this.getPath());
    }

    /**
     * Spacing is the final pen size at the smaller pressure times widthRatio, and the third
     * argument is passed as the speed; pen size 10 with ratio 0.2 gives a stamp every 2 units.
     */
    public float calcSegmentSize(float pressureA, float pressureB, float speed)
    {
        float minPressure = Math.min(pressureA, pressureB);
        float rs = drawTool.calFinalPenSize(minPressure, speed) * widthRatio;

        return rs;
    }

    /**
     * Follows the same flow as drawPoints, with lastx and lasty as the target pressure and speed
     * and (x, y) as the new position.
     */
    @Override
    public RectF drawMidCurve(IInkCanvas canvas,float x, float y, float lastx, float lasty,
                              long dt, float scale,float tilt) {

        super.drawMidCurve(canvas,x,y,lastx,lasty,dt, scale,tilt);
        resetBuffers();
        int pointCount = drawPoints.size();

        RectF rect = drawPathSegments(canvas,lastx, lasty, dt, false, false,scale,tilt);

        if (drawPoints.size() > 0L) {
            if (drawTextureEnabled) {
                drawPathTexture(canvas,getPath(), drawPoints, rect, false);
            }
            lastPoint = drawPoints.get(drawPoints.size() - 1);
        }

        int endCount = drawPoints.size();
        setLastPosition(x, y);
        if (endCount > pointCount) {
            setInterval(lastx);
        }

        setEdgeOffset(lasty);

        return rect;
    }

    /**
     * Closes the stroke. lastSegment flags the final stamp, and a stroke that never stamped gets
     * one dot at the current position from the stored interval and edgeOffset. Afterwards the
     * offset, segment flags and preview buffers are reset for the next beginStroke.
     */
    @Override
    public RectF drawEndCurve(IInkCanvas canvas,float x, float y, float pressure, float speed,
                              long dt, float scale,float tilt) {

        super.drawEndCurve(canvas,x,y,pressure,speed,dt, scale,tilt);

        RectF internalRect,rect = new RectF();
        genLast = false;

        lastSegment = true;
        internalRect = drawPathSegments(canvas,pressure, speed, dt, false, false,scale,tilt);
        rect.union(internalRect);

        if (!hasDrawn)
        {
            rect = drawAt(this.interval, this.edgeOffset, dt, false,tilt);
        }


        if (drawPoints.size() > 0L) {
            if (drawTextureEnabled) {
                drawPathTexture(canvas,getPath(), drawPoints, rect, false);
            }
            lastPoint = drawPoints.get(drawPoints.size() - 1);
        }

        pathOffset = 0;
        firstSegment = false;
        lastSegment = false;

        resetBuffers();

        return rect;
    }

    public void setLastPosition(float x, float y) {
        lastX2 = x;
        lastY2 = y;
    }

    public void setReserved(float f) {
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setEdgeOffset(float edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
    }

    public void setMinPenSize(float size)
    {
        this.minPenSize2 = size;
        drawTool.setMinimumPensize(minPenSize2);
    }

    @Override
    public List<SerPoint> getPoints() {
        return new ArrayList<>(savePoints);
    }
    @Override
    public boolean isFinished() {
        // True while preview stamps from drawCurve remain in savePoints.
        return savePoints.size() > 0;
    }
    @Override
    public void onReset() {
        this.resetBuffers();
    }

    @Override
    public ArrayList<SerPoint> getStrokePoints() {
        // Returns the live list, so callers see later stamps and clears.
        return this.drawPoints;
    }

    /**
     * On the first call it drops drawPoints, the preview buffer, drawTool and pathMeasure and
     * marks the pen recycled; those fields are null afterwards, so stroke methods must not run on
     * a released pen.
     */
    @Override
    public void release()
    {
        if (!recycled)
        {
            super.release();

            drawPoints.clear();
            drawPoints = null;
            resetBuffers();

            drawTool = null;
            if (pathMeasure != null) {
                pathMeasure.setPath(null,false);
                pathMeasure = null;
            }
            recycled = true;
        }
    }

    public float getInterval() {
        return interval;
    }

    @Override
    @NonNull
    public String toString() {
        return getPenProp().toString();
    }

    public float getEdgeOffset() {
        return edgeOffset;
    }

    /**
     * Holds the savePoints lock so clearing and recycling cannot interleave with prepareBuffer; a
     * buffer that is already recycled is not recycled again.
     */
    public final void resetBuffers()
    {
        synchronized (savePoints)
        {
            savePoints.clear();
            if (drawBuffer != null && !drawBuffer.isRecycle())
            {
                drawBuffer.recycle();
            }
            drawBuffer = null;
        }
    }
    /**
     * The buffer starts from lastPoint, the newest committed stamp, which is null before any
     * commit, followed by the preview points.
     */
    public final void prepareBuffer()
    {
        synchronized (savePoints)
        {
            drawBuffer = drawTool.prepareDrawBuffer(lastPoint, savePoints);
        }
    }
}
