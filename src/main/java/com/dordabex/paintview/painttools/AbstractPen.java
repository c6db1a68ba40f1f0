/*
 * Base pen that turns touch input into a smoothed quadratic Path, a running pressure and a dirty
 * rectangle. handleAction sends DOWN to beginStroke, MOVE to drawMidCurve and UP to drawEndCurve;
 * each point first goes through computePressure and, if one is set,
 * smartDrawTool.converTouchPoint. The steps share currentX/currentY (path end), lastX/lastY
 * (movement reference), pressure, tilt, currentPath/backupPath and the one dirtyRect instance, so
 * a stroke must start with ACTION_DOWN before MOVE or UP. Subclasses override the draw hooks,
 * which here only extend the path and return null.
 */
package com.dordabex.paintview.painttools;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.paintview.core.TouchPoint;
import com.dordabex.paintview.interfaces.PaintMarker;
import com.dordabex.paintview.interfaces.PaintTool;
import com.dordabex.paintview.interfaces.ToolListener;
import com.dordabex.paintview.shape.CurvShape;
import com.dordabex.paintview.shape.ShapeBase;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.ISmartDrawTool;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPen implements ToolListener, PaintMarker {

    public String logTag = "PenAbstract";
    public PenProp penProp;
    /**
     * Scales the raw pixel distance between points before it feeds the speed-based pressure
     * formula.
     */
    public float speedFactor = 0.02f;
    /**
     * Base of the exponential decay in getPressureBySpeed: pressure is pressureBase raised to the
     * negative smoothed speed.
     */
    public float pressureBase = 3;
    /**
     * Scaled distance of the previous move, blended into the next speed estimate; beginStroke
     * resets it so strokes do not affect each other.
     */
    public double lastSpeed = 0;
    public boolean usePressure = true;
    public boolean speedEnabled = false;
    public float offsetY;
    public ISmartDrawTool smartDrawTool = null;


    public abstract ArrayList<SerPoint> getStrokePoints();


    /** 最小笔宽. */
    public float minPenSize = 2.0f;

    public boolean drawing = false;
    public float lastX = 0;
    public float lastY = 0;
    public float currentX = 0;
    public float currentY = 0;

    /** 笔触压感. */
    public float pressure;
    public float tilt = 0;

    /**
     * Reused for every call and returned by handleAction and finishPoints, so callers always
     * receive this same instance.
     */
    public final RectF dirtyRect = new RectF();
    public Path currentPath = null;
    /**
     * Copy of currentPath taken just before drawCurve adds a segment, so restoreState can drop
     * that last segment.
     */
    public Path backupPath = null;
    public StrokeStart startPoint = null;
    public PaintTool listener = null;
    public int mode = 0;
    public SerPath path;
    /**
     * Largest allowed pressure change per step; getPressureBySpeed and smoothPressure each
     * overwrite it before use.
     */
    public float pressureDelta = 0.2f;
    public IInkPenDrawTool drawTool = null;
    /**
     * Width span between the pen's maximum and minimum size, handed to the draw tool with the
     * minimum size.
     */
    public float sizeRange;

    public AbstractPen(PenProp penProp, float strokePressure, boolean hasPressure)
    {
        try {
            // The pen keeps its own clone, but the draw tool below is built from the caller's
            // penProp argument.
            this.penProp = (PenProp) penProp.clone();
            sizeRange = penProp.getMaxSize() - penProp.getMinSize();
        } catch (CloneNotSupportedException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e(logTag, "" + e);
            }
        }

        //是否使用压感
        usePressure = true;
        //是否开启速度
        this.speedEnabled = false;
        // Runs after usePressure and speedEnabled are set, so a subclass can change them here, but
        // before startPoint, listener and the paths exist, so onInit must not touch those.
        onInit();

        startPoint = new StrokeStart();
        //曲线绘制算法
        listener = new CurvShape(this);

        currentPath = new Path();
        backupPath = new Path();

        drawTool = null;
        drawTool = DrawManager.getDrawFactory().createPenDrawTool(penProp.getInternalPenType(), penProp.getAlpha(), penProp.getColor(), getMinSize(), sizeRange, strokePressure, hasPressure);
        drawTool.setMinimumPensize(minPenSize);
    }

    public void onInit() {

    }


    //计算两点压力
    public float getPressureBySpeed(float toX, float toY, float pressure) {

        // Worked example: a 50 px move gives hypot 50 times 0.02, a distance of 1.0.
        double distance = (Math.hypot(toX - currentX, toY - currentY) * speedFactor);
        double targetPressure = pressure;
        if (distance > 0) {
            targetPressure = distance * getSpeedFactor();
            targetPressure = lastSpeed * (1.0f - getSpeedFactor()) + targetPressure;
            // Continuing the example with lastSpeed 0: 1.0 times 0.69 is 0.69, and 3 to the power
            // -0.69 is about 0.469, so faster movement gives lower pressure.
            targetPressure = Math.exp(-targetPressure * Math.log(pressureBase));
        }

        lastSpeed = distance;

        if (LogUtil.canLogD()) {
            LogUtil.d(logTag, "getPressureBySpeed  pressure =" + targetPressure);
        }

        // The allowed step grows with movement; with distance 1.0 it is 0.08, so from a current
        // pressure of 0.3 the 0.469 target is limited to 0.38. With no movement the step is 0, so
        // the current pressure is returned unchanged.
        pressureDelta = (float) (distance * 0.08f);

        if (targetPressure - this.pressure > pressureDelta) {
            targetPressure = this.pressure + pressureDelta;
        }

        if (this.pressure - targetPressure > pressureDelta) {
            targetPressure = this.pressure - pressureDelta;
        }

        return (float) targetPressure;
    }

    /**
     * Set the path drawn by this brush
     * @param path
     */
    public void setPath(SerPath path) {
        this.path = path;
    }


    public SerPath getPath() {
        return path;
    }

    /**
     * 设置智能画笔接口
     */
    public void setSmartDrawTool(ISmartDrawTool tool)
    {
        this.smartDrawTool = tool;
    }

    /**
     * 是否启用压感感应
     */
    public void setPressureEnabled(boolean pressureEnabled) {
        this.usePressure = pressureEnabled;
    }

    /**
     * Continues the stroke with a curve to the midpoint of the new point
     */
    public RectF drawMidCurve(IInkCanvas canvas, float touchX, float touchY, float pressure, float tilt, long downTime, float curX, float curY) {
        // Uses the previous point as control and the midpoint to the new point as end, so the path
        // always stops halfway between the last two touches; drawEndCurve closes that gap.
        currentPath.quadTo(currentX, currentY, (touchX + currentX) / 2f, (touchY + currentY) / 2f);
        currentX = touchX;
        currentY = touchY;

        return null;
    }

    public RectF drawEndCurve(IInkCanvas canvas, float touchX, float touchY, float pressure, float tilt, long downTime, float bitmapStartX, float bitmapStartY) {
        // Marks that the stroke has reached its end segment; beginStroke clears it again.
        drawing = true;
        currentPath.quadTo(currentX, currentY, touchX, touchY);
        currentX = touchX;
        currentY = touchY;

        return null;
    }


    public RectF drawCurve(IInkCanvas canvas, float prevX, float prevY, float prevPress, float prevTilt, float currentX, float currentY, float currentPress, float bitmapStartX, float bitmapStartY) {
        // Snapshot taken before the new segment so restoreState can undo exactly one drawCurve
        // call.
        backupPath.set(currentPath);
        currentPath.quadTo(prevX, prevY, currentX, currentY);
        this.currentX = currentX;
        this.currentY = currentY;

        return null;
    }

    /**
     * This is the beginning method to draw the stroke
     */
    public RectF beginStroke(IInkCanvas canvas, float touchX, float touchY, float pressure, float tilt, long downTime, float curX, float curY) {
        drawing = false;
        startPoint.x = touchX;
        startPoint.y = touchY;
        // Both paths are cleared so no segment of the previous stroke can be restored into the new
        // one.
        currentPath.rewind();
        backupPath.rewind();
        currentPath.moveTo(touchX, touchY);

        currentX = touchX;
        currentY = touchY;

        lastSpeed = 0;

        return null;
    }


    /**
     * Restores the path saved by the last drawCurve; the caller supplies the matching end
     * coordinates because they are not saved with it.
     */
    public void restoreState(float lastCurrentX, float lastCurrentY) {
        currentX = lastCurrentX;
        currentY = lastCurrentY;
        currentPath.set(backupPath);
    }

    public float getSpeedFactor() {
        return 0.69f;
    }

    /**
     * NaN or values below 0.08 become 0.08, and positive infinity becomes 1.0; negative infinity
     * is below the minimum and becomes 0.08. Finite values above 1.0 pass through unchanged.
     */
    public float clampPressure(final float pressure) {
        float r = pressure;

        if (Float.isNaN(r) || r < getMinPressure()) {
            r = getMinPressure();
        }

        if (Float.isInfinite(r)) {
            r = getMaxPressure();
        }

        return r;
    }

    public final float computePressure(float x, float y, float pressure, long downTime) {
        float result = pressure;
        // Speed-based pressure is used only when speed is enabled and downTime is positive. With
        // pressure also on, the two are averaged at weight 0.5, e.g. smoothed 0.4 and speed 0.6
        // give 0.5.
        if (speedEnabled && downTime > 0) {
            result = getPressureBySpeed(x, y, pressure);
            if (usePressure) {
                result = smoothPressure(pressure) * (1 - getPressureWeight()) + result * getPressureWeight();
            }
        } else if (usePressure) {
            result = smoothPressure(pressure);
        }
        return clampPressure(result);
    }


    /**
     * Delegates to the draw tool, so the result depends on the pen type and size values the tool
     * was created with.
     */
    public float calcFinalPenSize(float pressure, float tilt)
    {
        return drawTool.calFinalPenSize(pressure, tilt);
    }

    //计算两点绘制
    public RectF drawPointPair(IInkCanvas canvas, float xA, float yA, float pressureA, float tiltA, float xB, float yB, float pressureB, long timeA, long timeB, float curX, float curY) {
        // Only pens whose shape property is 1 draw a pair; any other shape returns null without
        // changing the path.
        if (penProp.getShape() == 1) {
            float absX = Math.abs(xA - xB);
            float absY = Math.abs(yA - yB);

            if (speedEnabled) {
                // With speed enabled, point B takes the pen's current pressure instead of the
                // supplied value; point A always uses it.
                pressureB = pressure;
            }

            if (Float.isNaN(pressureB)) {
                pressureB = getMinPressure();
            } else if (Float.isInfinite(pressureB)) {
                pressureB = getMaxPressure();
            }

            TouchPoint touchPointA = new TouchPoint(xA, yA, pressure, tiltA, timeA);
            TouchPoint touchPointB = new TouchPoint(xB, yB, pressureB, tiltA, timeA);

            if (smartDrawTool != null) {

                // Both points are converted with the pen size computed from point A's pressure and
                // tilt.
                touchPointA = smartDrawTool.converTouchPoint(touchPointA,
                        calcFinalPenSize(pressureA, tiltA), drawTool.getFilterBitmapWidth(), drawTool.getFilterBitmapHeight(), this);

                touchPointB = smartDrawTool.converTouchPoint(touchPointB,
                        calcFinalPenSize(pressureA, tiltA), drawTool.getFilterBitmapWidth(), drawTool.getFilterBitmapHeight(), this);
            }
            return drawCurve(canvas, touchPointA.x, touchPointA.y, touchPointA.pressure, touchPointA.tilt,
                    touchPointB.x, touchPointB.y, touchPointB.pressure, curX, curY);

        }
        return null;
    }


    public RectF handleAction(IInkCanvas canvas, int action, float x, float y, float pressure, float tilt, long downTime, long upTime, float curX, float curY) {

        assert canvas != null;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                TouchPoint touchPoint = new TouchPoint(x, y, pressure, tilt, downTime);
                if (smartDrawTool != null) {
                    touchPoint = smartDrawTool.converTouchPoint(touchPoint,
                            calcFinalPenSize(pressure, tilt), drawTool.getFilterBitmapWidth(), drawTool.getFilterBitmapHeight(), this);
                }

                this.pressure = touchPoint.pressure;
                // The beginStroke result is immediately replaced by the square below, so the
                // initial dirty area is always that square.
                dirtyRect.set(beginStroke(canvas, touchPoint.x, touchPoint.y, this.pressure, touchPoint.tilt, touchPoint.downTime, curX, curY));
                int padding = (int) penProp.getSize();
                // The square is twice the pen size wide, using truncated ints: size 5 at (100.7,
                // 100.2) gives (95, 95, 105, 105).
                dirtyRect.set(((int) touchPoint.x - padding), ((int) touchPoint.y - padding), ((int) touchPoint.x + padding),
                        ((int) touchPoint.y + padding));
                // lastX/lastY and currentX/currentY both start at the converted touch point, so
                // later movement is measured from where the stroke really began.
                this.lastX = touchPoint.x;
                this.lastY = touchPoint.y;

                this.currentX = lastX;
                this.currentY = lastY;

                this.tilt = touchPoint.tilt;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Pressure is computed from the raw coordinates before any smart-tool conversion.
                pressure = computePressure(x, y, pressure, downTime);
                TouchPoint touchPoint = new TouchPoint(x, y, pressure, tilt, downTime);
                if (smartDrawTool != null) {
                    touchPoint = smartDrawTool.converTouchPoint(touchPoint,
                            calcFinalPenSize(pressure, tilt), drawTool.getFilterBitmapWidth(), drawTool.getFilterBitmapHeight(), this);
                }

                // Pressure and tilt are stored even when the move is too small to draw, so the
                // next drawn segment uses the latest values.
                this.pressure = touchPoint.pressure;
                this.tilt = touchPoint.tilt;

                // Moves under 1 px on both axes are skipped, and dirtyRect then keeps the
                // rectangle from the previous event.
                if (isMovedEnough(touchPoint.x, touchPoint.y)) {
                    dirtyRect.set(drawMidCurve(canvas, touchPoint.x, touchPoint.y, touchPoint.pressure, touchPoint.tilt, touchPoint.downTime, curX, curY));
                }
            }

            break;
            case MotionEvent.ACTION_UP: {
                pressure = computePressure(x, y, pressure, downTime);
                TouchPoint touchPoint = new TouchPoint(x, y, pressure, tilt, downTime);
                if (smartDrawTool != null) {
                    touchPoint = smartDrawTool.converTouchPoint(touchPoint,
                            calcFinalPenSize(pressure, tilt), drawTool.getFilterBitmapWidth(), drawTool.getFilterBitmapHeight(), this);
                }

                // Draws to the released point even if it never moved past the 1 px threshold. This
                // passes the stored tilt, not the converted point's tilt.
                dirtyRect.set(drawEndCurve(canvas, touchPoint.x, touchPoint.y, touchPoint.pressure, this.tilt, touchPoint.downTime, curX, curY));
            }
            break;


        }

        return dirtyRect;
    }





    /**
     * Applies the same midpoint smoothing as drawMidCurve to each point in order, stopping at the
     * shorter of the two arrays.
     */
    public RectF drawPoints(IInkCanvas canvas, float[] xs, float[] ys, float pressure, float tilt, long downTime, float curX, float curY) {

        //  常规手写笔迹，对点集平滑
        for (int i = 0; i < xs.length; i++) {
            if (i >= ys.length) {
                break;
            }

            currentPath.quadTo(currentX, currentY, (xs[i] + currentX) / 2f, (ys[i] + currentY) / 2f);
            currentX = xs[i];
            currentY = ys[i];
        }
        return null;
    }

    public RectF finishPoints(IInkCanvas canvas, float[] xs, float[] ys, float pressure, float tilt, long downTime, long upTime, float curX, float curY) {
        assert canvas != null;
        // Needs non-empty xs and ys. Pressure is computed once from the last point and used for
        // every point in the batch.
        float x = xs[xs.length - 1];
        float y = ys[ys.length - 1];
        pressure = computePressure(x, y, pressure, downTime);
        TouchPoint touchPoint = null;
        for (int i = 0; i < xs.length; i++) {
            if (i >= ys.length) {
                break;
            }

            if (smartDrawTool != null) {
                TouchPoint point = new TouchPoint(xs[i], ys[i], pressure, tilt, downTime);
                touchPoint = smartDrawTool.converTouchPoint(point, calcFinalPenSize(pressure, tilt),
                    drawTool.getFilterBitmapWidth(), drawTool.getFilterBitmapHeight(), this);

                // With a smart tool set, the caller's arrays are overwritten in place with
                // converted coordinates, and touchPoint ends as the last converted point.
                xs[i] = touchPoint.x;
                ys[i] = touchPoint.y;
            }
        }

        if (touchPoint == null) {
            touchPoint = new TouchPoint(x, y, pressure, tilt, downTime);
        }
        this.pressure = touchPoint.pressure;
        this.tilt = touchPoint.tilt;

        // Only the last point is checked against the movement threshold; if it passes, the whole
        // batch is drawn.
        if (isMovedEnough(touchPoint.x, touchPoint.y)) {
            dirtyRect.set(drawPoints(canvas, xs, ys, pressure, touchPoint.tilt, touchPoint.downTime, curX, curY));
        }
        return dirtyRect;
    }

    public void onModeChanged(int mode) {
    }

    /**
     * NaN, values below 0.3 and infinities all become 0.3, so unlike clampPressure, positive
     * infinity maps to the minimum.
     */
    public float clampToMin(float value) {
        float r = value;

        if (Float.isNaN(r) || r < getDefaultMinSize()) {
            r = getDefaultMinSize();
        }

        if (Float.isInfinite(r)) {
            r = getDefaultMinSize();
        }

        return r;
    }

    public float getDefaultMinSize() {
        return 0.3f;
    }

    public float getMinPressure() {
        return 0.08f;
    }

    public float getMaxPressure() {
        return 1.0f;
    }

    public void setSpeedEnabled(boolean enabled) {
        this.speedEnabled = enabled;
    }

    /** Vertical shift of the layer the pen draws for (DrawLayer); the layer applies it itself. */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void onCanvasReady(IInkCanvas canvas) {

    }

    public void drawBuffer(IInkCanvas canvas, RectF rect, ArrayList<SerPoint> serPoint, IInkPenDrawBuffer drawBuffer) {
        onCanvasReady(canvas);
    }

    public float smoothPressure(float pressure) {
        // Exponential smoothing toward the new reading at factor 0.69: current 0.2 and input 1.0
        // give 0.69 plus 0.062, which is 0.752.
        float r = getSpeedFactor() * pressure + (1.0f - getSpeedFactor()) * this.pressure;
        // Resets the step limit to 0.2, so the example's 0.752 is limited to 0.4. This also
        // replaces any step size set by getPressureBySpeed.
        this.pressureDelta = 0.2f;
        if (r - this.pressure > pressureDelta) {
            r = this.pressure + pressureDelta;
        }

        if (this.pressure - r > pressureDelta) {
            r = this.pressure - pressureDelta;
        }

        return r;
    }

    public float getPressureWeight() {
        return 0.5f;
    }

    public void onReset()
    {

    }

    public float getPenSize()
    {
        return penProp.getSize();
    }

    public float getMinSize()
    {
        return penProp.getMinSize();
    }

    public IInkPenDrawTool getDrawTool()
    {
        return drawTool;
    }

    public List<SerPoint> getPoints() {
        return null;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public boolean isFinished() {
        return false;
    }
    @Override
    public void onToolSelected(PaintTool listener) {
        this.listener = listener;
    }

    /**
     * True when the point moves at least 1 px on either axis. The reference then moves only to the
     * midpoint: from lastX 10, x 12 passes and sets lastX to 11.
     */
    public final boolean isMovedEnough(float x, float y) {
        float preX = lastX;
        float preY = lastY;

        float distance = Math.abs(x - preX);
        float distance2 = Math.abs(y - preY);

        if (distance >= 1f || distance2 >= 1f) {
            this.lastX = (x + preX) / 2f;
            this.lastY = (y + preY) / 2f;
            return true;
        }

        return false;
    }


    public int getColor()
    {
        return penProp.getColor();
    }

    public PenProp getPenProp()
    {
        return penProp;
    }

    public void release()
    {
        // Clears the shape's back-reference to this pen before dropping it; after release the
        // paths are null, so the draw methods can no longer be used.
        if (listener != null) {
            ((ShapeBase)listener).target = null;
            listener = null;
        }

        path = null;
        currentPath = null;
        backupPath = null;
    }


    @Override
    @NonNull
    public String toString()
    {
        return penProp.toString();
    }

}
