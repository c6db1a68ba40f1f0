/*
 * Keeps the ink of a live drawing layer: strokes are built from touch input, drawn bit by bit into
 * an off-screen cache bitmap, and the cache plus the stroke in progress are then painted onto a
 * target canvas. resizeBitmap must create the cache before beginStroke has any effect. beginStroke
 * creates the pen and clears stopped. After that, the add methods feed points, count them in
 * pointCount, trim old ink through the selected TrimStrategy and flush the new points into the
 * cache. When a trim drops points, their area is cleared and every remaining stroke is redrawn
 * into it.
 */
package com.dordabex.paintview.global;

import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.AbstractPressurePen;
import com.dordabex.paintview.painttools.PathPen;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.PaintViewController;
import com.dordabex.paintview.widget.StrokeDrawController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawLayer {

    public AsaGlobalEngine engine;
    /**
     * True while no stroke accepts points. It starts true, beginStroke clears it, and addPoint and
     * clear set it again. Every add method returns early while it is set.
     */
    public boolean stopped = true;
    public IInkCanvas bitmapCanvas;
    public IInkBitmap cacheBitmap;
    // 绘线样式
    public PathInfo pathInfo;
    public IInkPaint paint;
    /**
     * Bit flags. Value 2 turns on pressure mode and passes the caller's sizes through. Bit 1 or
     * bit 4 gives live drawing without pressure. The default of 2 selects pressure mode.
     */
    public int drawFlags = 2;

    public AbstractPressurePen currentStroke;
    public long strokeStartTime;

    // 避免并发修改
    public List<AbstractPen> strokes = new CopyOnWriteArrayList<>();

    /**
     * Point limit. PathTrimStrategy applies it to all strokes together; PointTrimStrategy applies
     * it to the current stroke alone.
     */
    public int maxPoints = 5000;
    /**
     * Running total of points added since clear, lowered again as trims remove points.
     */
    public int pointCount = 0;

    /**
     * drawTo shows the cache shifted by +offsetY, and drawing into the cache translates by
     * -offsetY, so the two stay aligned.
     */
    public float offsetY;

    public DrawLayer(AsaGlobalEngine engine) {
        this.engine = engine;
        bitmapCanvas = DrawManager.getDrawFactory().createCanvas();
        pathInfo = new PathInfo();
        paint = DrawManager.getDrawFactory().createPaint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        pointCount = 0;
        // Wipes the cache to transparent; without this the dropped strokes would stay visible.
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        stopped = true;
        engine.invalidate();
    }

    public void setOffsetY(float offset) {
        offsetY = offset;
    }

    public void resizeBitmap(float w, float h) {
        // A zero width or height leaves both the cache and the view size unchanged.
        if (w == 0f || h == 0f) return;
        pathInfo.setViewWidth((int) w);
        pathInfo.setViewHeight((int) h);
        // Allocates the cache of the new size, then recycles the previous one.
        try {
            IInkBitmap bitmap = DrawManager.getDrawFactory().createBitmap((int) w, (int) h);
            bitmapCanvas.setBitmap(bitmap);
            if (cacheBitmap != null) cacheBitmap.recycle();
            cacheBitmap = bitmap;
        } catch (Throwable e) {
            if (LogUtil.canLogE()) LogUtil.e("EditHelper", e.getMessage());
        }
    }

    public void addPoint(float x, float y, float pressure) {
        if (cacheBitmap == null) return;
        if (stopped) return;
        // Setting stopped here makes this the last point taken: later add calls return early until
        // the next beginStroke.
        stopped = true;
        // The size is 0 in pressure mode and a fixed 0.8 otherwise.
        float w = (drawFlags & 2) != 0 ? 0f : 0.8f;
        currentStroke.handleAction(bitmapCanvas, 1, x, y, w, w, strokeStartTime,
                System.currentTimeMillis(), pathInfo.getDrawingRatio(), pressure);
        final ArrayList<SerPoint> points = currentStroke.getStrokePoints();
        // Counts the pending points before flushPoints empties the list, so pointCount includes
        // every point drawn.
        pointCount += points.size();
        trimPoints();
        flushPoints(points);
        engine.invalidate();
    }

    public void addScaledPoint(float x, float y, float avgX, float avgY, float pressure) {
        if (cacheBitmap == null) return;
        if (stopped) return;
        // Pressure mode uses the caller's average sizes; otherwise both fall back to 0.8.
        float w = (drawFlags & 2) != 0 ? avgX : 0.8f;
        float h = (drawFlags & 2) != 0 ? avgY : 0.8f;
        currentStroke.handleAction(bitmapCanvas, 2, x, y, w, h, strokeStartTime,
                System.currentTimeMillis(), pathInfo.getDrawingRatio(), pressure);
        final ArrayList<SerPoint> points = currentStroke.getStrokePoints();
        pointCount += points.size();
        trimPoints();
        flushPoints(points);
        engine.invalidate();
    }

    /**
     * Works like addScaledPoint but hands a whole batch of coordinates to the pen in one call.
     */
    public void addPointArray(float[] x, float[] y, float avgX, float avgY, float pressure) {
        if (cacheBitmap == null) return;
        if (stopped) return;
        float w = (drawFlags & 2) != 0 ? avgX : 0.8f;
        float h = (drawFlags & 2) != 0 ? avgY : 0.8f;
        currentStroke.finishPoints(bitmapCanvas, x, y, w, h, strokeStartTime,
                System.currentTimeMillis(), pathInfo.getDrawingRatio(), pressure);
        final ArrayList<SerPoint> points = currentStroke.getStrokePoints();
        pointCount += points.size();
        trimPoints();
        flushPoints(points);
        engine.invalidate();
    }

    public void addSmoothPoint(float x1, float y1, float x2, float y2, float pressure1,
                                        float avgX, float avgY, float pressure2) {
        // Unlike the other add methods, this one does not check the cache, count points, flush or
        // invalidate, and it gives the pen no canvas.
        if (stopped) return;
        long time = System.currentTimeMillis();
        currentStroke.drawPointPair(null, x1, y1, x2, y2,
                avgX, avgY, pressure2, time, strokeStartTime, pathInfo.getDrawingRatio(), pressure1);
    }

    public final void trimPoints() {
        if (strokes.size() == 0) return;
        // The strategy moves removed points into trimmedPoints and returns the area they covered,
        // or null when it removed nothing.
        RectF rect = trimStrategy.trim();
        // Redraws only when points were dropped: that area is cleared, every remaining stroke is
        // repainted inside it, and the record is reset for the next trim.
        if (trimmedPoints.size() > 0) {
            drawAllStrokes(bitmapCanvas, rect);
            trimmedPoints.clear();
        }
    }

    public List<SerPoint> trimmedPoints = new ArrayList<>();

    /**
     * Draws only the pending points onto the cache and then empties the list, so each point is
     * drawn into the cache once.
     */
    public final void flushPoints(ArrayList<SerPoint> points) {
        bitmapCanvas.save();
        bitmapCanvas.translate(0f, -offsetY);
        currentStroke.drawBuffer(bitmapCanvas, null, points, null);
        points.clear();
        bitmapCanvas.restore();
    }

    public TrimStrategy trimStrategy = new PathTrimStrategy(this);

    /**
     * Mode 0 turns trimming off and mode 2 trims points within the current stroke. Mode 1, or any
     * other value, trims the oldest strokes.
     */
    public void setTrimMode(int mode) {
        switch (mode) {
            case 0:
                trimStrategy = new NoTrimStrategy();
                break;
            case 1:
            default:
                trimStrategy = new PathTrimStrategy(this);
                break;
            case 2:
                trimStrategy = new PointTrimStrategy(this);
                break;
        }
    }

    public void setMaxPoints(int max) {
        maxPoints = max;
    }

    public void beginStroke(float x, float y, float w, float h, float pressure) {
        if (cacheBitmap == null) return;
        strokeStartTime = System.currentTimeMillis();
        stopped = false;
        // Every stroke gets a fresh pen built from the engine's current pen properties.
        currentStroke = (AbstractPressurePen) StrokeDrawController.createPenTool(engine.getPenProp(), pathInfo.getDrawingRatio(), false);
        // Value 2 takes priority and gives live drawing with pressure. Otherwise bit 1 or bit 4
        // gives live drawing without pressure, and with neither set the pen keeps its defaults.
        if ((drawFlags & 2) != 0) {
            currentStroke.setSpeedEnabled(true);
            currentStroke.setPressureEnabled(true);
        } else if ((drawFlags & 1) != 0 || (drawFlags & 3) != 0 || (drawFlags & 4) != 0) {
            currentStroke.setSpeedEnabled(true);
            currentStroke.setPressureEnabled(false);
        }
        // The stroke joins strokes before its first point, so trims and full redraws already
        // include it.
        strokes.add(currentStroke);
        currentStroke.setOffsetY(offsetY);
        if (currentStroke instanceof PathPen) {
            ((PathPen) currentStroke).setDirtyListener((PaintViewController) null);
        }
        currentStroke.setPath(pathInfo.createSerPath(engine.getPenProp(), currentStroke));
        currentStroke.getPath().setDrawingPointsRatio(1f);
        // Outside pressure mode, the pen's default pressure replaces the caller's w and h.
        if ((drawFlags & 2) == 0) {
            w = currentStroke.getMaxPressure();
            h = currentStroke.getMaxPressure();
        }
        // Records the first point with action code 0, using the start time for both timestamps.
        currentStroke.handleAction(bitmapCanvas, 0, x, y, w, h, strokeStartTime,
                strokeStartTime, pathInfo.getDrawingRatio(), pressure);
        engine.invalidate();
    }

    public void drawTo(IInkCanvas canvas) {
        if (cacheBitmap == null) return;
        try {
            canvas.save();
            // Paints the cache at +offsetY, then draws the current stroke's full point list
            // without that shift.
            canvas.translate(0, offsetY);
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
            canvas.restore();
            drawCurrentStroke(canvas);
        } catch (Throwable e) {
            if (LogUtil.canLogE()) LogUtil.e("EditHelper", e.getMessage());
        }
    }

    public void drawCurrentStroke(IInkCanvas canvas) {
        if (currentStroke != null) {
            currentStroke.drawBuffer(canvas, null, (ArrayList<SerPoint>) currentStroke.getPoints(), null);
        }
    }

    public void drawAllStrokes(IInkCanvas canvas, RectF invalidate) {
        canvas.save();
        canvas.translate(0, -offsetY);
        // With a rectangle, only that area is cleared and repainted; with null, strokes are
        // painted over the existing pixels without clearing.
        if (invalidate != null) {
            canvas.clipRect(invalidate);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        for (AbstractPen pen: strokes) {
            pen.drawBuffer(canvas, invalidate, pen.getPath().getDrawPoints(), null);
        }
        canvas.restore();
    }

    public void setDrawFlags(int flags) {
        drawFlags = flags;
    }

    public GlobalStroke toGlobalStroke() {
        // Collects each stroke's draw-point list, in stroke order, into one GlobalStroke.
        List<List<SerPoint>> originPoints = new ArrayList<>();
        for (AbstractPen pen : strokes) {
            originPoints.add(pen.getPath().getDrawPoints());
        }
        return new GlobalStroke(originPoints);
    }

    public interface TrimStrategy {
        RectF trim();
    }

    /**
     * Never removes points, so pointCount can grow past maxPoints and trimPoints never redraws.
     */
    public static class NoTrimStrategy implements TrimStrategy {
        @Override
        public RectF trim() {
            return null;
        }
    }

    /**
     * Drops the oldest points across all strokes until pointCount is no greater than maxPoints,
     * and returns the area those points covered.
     */
    public static class PathTrimStrategy implements TrimStrategy {

        public final DrawLayer owner;

        public PathTrimStrategy(DrawLayer owner) {
            this.owner = owner;
        }

        @Override
        public RectF trim() {
            RectF res = null;
            // Example: maxPoints is 5000, pointCount is 5300 and the oldest stroke has 200 points.
            // The excess of 300 exceeds 200, so that stroke is removed whole and pointCount falls
            // to 5100. The next pass cuts the first 100 points of the new oldest stroke, leaving
            // 5000.
            while (owner.pointCount > owner.maxPoints) {
                AbstractPen stroke = owner.strokes.get(0);
                SerPath path = stroke.getPath();
                // The path's check size, doubled, is the margin around each removed point, so the
                // cleared area covers the ink that point left.
                PointF s = path.getCheckSize(true);
                s.x *= 2f;
                s.y *= 2f;
                List<SerPoint> points = path.getDrawPoints();
                int removeCount = owner.pointCount - owner.maxPoints;
                // A stroke holding exactly the excess count is emptied but stays in strokes.
                if (points.size() < removeCount) {
                    // 需要删掉多笔
                    owner.strokes.remove(0);
                    removeCount = points.size();
                }
                owner.pointCount -= removeCount;
                while (removeCount > 0) {
                    SerPoint first = points.get(0);
                    owner.trimmedPoints.add(first);
                    points.remove(0);
                    if (res == null) {
                        res = new RectF(first.x - s.x, first.y - s.y, first.x + s.x, first.y + s.y);
                    } else {
                        res.union(first.x - s.x, first.y - s.y, first.x + s.x, first.y + s.y);
                    }
                    removeCount--;
                }
                owner.pointCount += removeCount;
            }
            return res;
        }
    }

    /**
     * Trims only the current stroke, dropping its oldest points until at most maxPoints remain;
     * for example, 5003 points with maxPoints 5000 removes 3. The margin here is the check size
     * without doubling.
     */
    public static class PointTrimStrategy implements TrimStrategy {

        public final DrawLayer owner;

        public PointTrimStrategy(DrawLayer owner) {
            this.owner = owner;
        }

        @Override
        public RectF trim() {
            SerPath path = owner.currentStroke.getPath();
            List<SerPoint> points = path.getDrawPoints();
            PointF s = path.getCheckSize(true);
            RectF res = null;
            int removeCount = 0;
            while (points.size() > owner.maxPoints) {
                SerPoint first = points.get(0);
                if (res == null) {
                    res = new RectF(first.x - s.x, first.y - s.y, first.x + s.x, first.y + s.y);
                } else {
                    res.union(first.x - s.x, first.y - s.y, first.x + s.x, first.y + s.y);
                }
                points.remove(0);
                owner.trimmedPoints.add(first);
                removeCount++;
            }
            owner.pointCount -= removeCount;
            return res;
        }
    }
}
