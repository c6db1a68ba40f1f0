/*
 * Renders a snapshot of paths into an offscreen bitmap on whatever thread runs it and lets other
 * threads read the result. The constructor copies and sorts the paths and clips to the visible
 * area. run applies any extra rotation, regenerates draw points, sizes a bitmap to the aligned
 * bounds, draws the paths into it and releases the latch. getBitmap, getPosition and getBounds
 * block on that latch, and recycle waits for it before freeing the bitmap.
 */
package com.dordabex.paintview.view;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.DrawPointsRegenTask;
import com.dordabex.paintview.widget.PaintViewController;
import com.dordabex.paintview.widget.SerPathRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public class ViewLayerDrawTask implements Runnable {
    public SerPathRenderer drawer = null;
    public Rect boundsRect;
    public boolean visible = true;
    /**
     * Counted down once at the end of run; every reader waits on it.
     */
    public CountDownLatch latch;
    public IInkPaint paint;
    //绘制任务的版本号
    public long version = 0;

    public float rotateAngle = 0;
    public float drawingRatio;
    public Path clipPath;
    public PointF position;
    public ArrayList<SerPath> paths;
    public PaintViewController host;

    public IInkBitmap bitmap;

    public ViewLayerDrawTask(PaintViewController host, ArrayList<SerPath> paths, Path clipPath) {
        // The list is copied before sorting, but the SerPath objects are shared, so the rotation
        // change made in run is also seen through the caller's paths.
        this.paths = new ArrayList<>(paths);
        Collections.sort(this.paths, PathComparator.getInstance());
        this.host = host;
        drawingRatio = host.getPathInfoIndex().getPathInfo().getDrawingRatio();
        this.clipPath = new Path(clipPath);
        latch = new CountDownLatch(1);
        PathInfo info = host.getPathInfoIndex().getPathInfo();
        // Visible area from the host's visible top down to the view height; the intersection drops
        // any clip outside it.
        RectF rectF = new RectF(0, host.getVisibleTop(), info.getViewWidth(), info.getViewHeight());
        Path clip = new Path();
        clip.addRect(rectF, Path.Direction.CCW);
        this.clipPath.op(clip, Path.Op.INTERSECT);
        paint = DrawManager.getDrawFactory().createPaint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public PointF computeOrigin(ArrayList<SerPath> paths) {
        RectF rectF = calculateBounds(paths);
        alighRect(rectF);
        return new PointF(rectF.left, rectF.top);
    }

    public void recycle() {
        if (drawer != null) {
            drawer.cancel();
        }
        try {
            // Waits for run to finish so the bitmap is not recycled while it is being drawn.
            latch.await();
        } catch (InterruptedException e) {
            if (LogUtil.canLogE()) LogUtil.e(ViewLayerDrawTask.class.getSimpleName(), "" + e);
        }
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }

    public void draw(IInkCanvas canvas) {
        if (!visible) {
            return;
        }
        IInkBitmap bitmap = getBitmap();
        if (bitmap == null || position == null) return;
        // The bitmap is placed at position shifted up by the host's visible top, and the
        // translation is undone afterwards.
        canvas.translate(position.x, position.y - host.getVisibleTop());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.translate(-position.x, -position.y + host.getVisibleTop());
    }

    @Override
    public void run() {
        if (paths != null && paths.size() > 0) {
            for (SerPath path : paths)
                path.getPenProp().setRotateAngle(path.getPenProp().getRotateAngle() + rotateAngle);
            DrawPointsRegenTask.regenerateAllByIndex(paths, host.getPathInfoIndex());
            RectF rectF = calculateBounds(paths);
            alighRect(rectF);
            position = new PointF(rectF.left, rectF.top);
            // The casts lose nothing, as alighRect has already made the bounds whole numbers.
            bitmap = DrawManager.getDrawFactory().createBitmap((int) rectF.width(), (int) rectF.height());
            if (bitmap != null) {
                ArrayList<SerPath> pathList = new ArrayList<>(paths);
                SerPathRenderer drawer = new SerPathRenderer(pathList, bitmap, rectF);
                drawer.setInvertVisible(true);
                // The renderer gets the bitmap's top-left as offset, the same position draw later
                // uses.
                drawer.setOffset(position.x, position.y);
                drawer.setForceDraw(true);
                drawer.setDrawingRatio(drawingRatio);
                drawer.drawAll();
                drawer.release();
            }
        }
        // Reached even when paths is empty, so waiting readers are released; bitmap and position
        // then stay null.
        latch.countDown();
    }

    public final void alighRect(RectF rectF) {

        // Keeps the center and rebuilds each half size with integer division. Example: a rect from
        // 0 to 10 has cx 5 and ww (10 + 2 + 4) / 2 = 8, giving -3 to 13, width 16; floor and ceil
        // add a pixel when the center is fractional.
        float cx = (rectF.left + rectF.right) / 2;
        float cy = (rectF.top + rectF.bottom) / 2;
        //总是向四的倍数取整
        int ww = ((int) rectF.width() + (4 - (int) rectF.width() % 4) % 4 + 4) / 2;
        int hh = ((int) rectF.height() + (4 - (int) rectF.height() % 4) % 4 + 4) / 2;
        float left = (float) Math.floor(cx - ww);
        float top = (float) Math.floor(cy - hh);
        float right = (float) Math.ceil(cx + ww);
        float bottom = (float) Math.ceil(cy + hh);
        rectF.set(left, top, right, bottom);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final RectF calculateBounds(ArrayList<SerPath> paths) {
        RectF rectF = null;
        boundsRect = null;
        if (paths != null) {
            Matrix matrix = new Matrix();
            for (SerPath p : paths) {
                // Each path's box is rotated by its pen angle about its center and joined with the
                // unrotated box, so the result covers both.
                RectF rect = p.getCheckRectF(p.getDrawPointsRectF(), true);
                // 计算原始的矩阵，再算旋转后的矩形
                RectF inner = new RectF(rect);
                Path path = new Path();
                path.addRect(inner, Path.Direction.CCW);
                matrix.reset();
                matrix.setRotate(p.getPenProp().getRotateAngle(), (inner.left + inner.right) / 2, (inner.top + inner.bottom) / 2);
                path.transform(matrix);

                RectF r = new RectF();
                path.computeBounds(r, false);
                inner.union(r);
                if (rectF == null) {
                    rectF = inner;
                } else {
                    rectF.union(inner);
                }
            }
        }
        // Null or empty input leaves an empty rect at the origin.
        if (rectF == null) {
            rectF = new RectF();
        }
        //补齐
        if ((int) rectF.width() == 0) {
            rectF.left -= 10;
            rectF.right += 10;
        }
        if ((int) rectF.height() == 0) {
            rectF.top -= 10;
            rectF.bottom += 10;
        }
        boundsRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        return rectF;
    }

    public IInkBitmap getBitmap() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            if (LogUtil.canLogE())
                LogUtil.e(ViewLayerDrawTask.class.getSimpleName(), "" + e);
        }
        return bitmap;
    }

    public void setPrepared(boolean prepared) {
    }

    //判断当前的buff是否还需要？，比如缩放比例变化或绘制路径发生了变化，这个buffer就必须丢弃
    public boolean isStale(float drawingRatio, long version) {
        // Exact float comparison: any change of ratio or version makes the buffer unusable.
        return this.drawingRatio != drawingRatio || this.version != version;
    }

    public PointF getPosition() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            if (LogUtil.canLogE())
                LogUtil.e(ViewLayerDrawTask.class.getSimpleName(), "" + e);
        }
        return position;
    }

    public Rect getBounds() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            if (LogUtil.canLogE())
                LogUtil.e(ViewLayerDrawTask.class.getSimpleName(), "" + e);
        }
        // Returns a copy, so callers cannot change the stored bounds.
        return new Rect(boundsRect);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * Only takes effect if set before run.
     */
    public void setRotateAngle2(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }
}
