/*
 * Splits the drawing into a vertical run of StrokeLayer blocks, each containerHeight pixels tall,
 * and keeps only blocks whose layer index lies near the visible window. dataChanged turns
 * visibleTop and visibleHeight into an index range, and refreshBlocks reuses, reassigns or creates
 * layers for it. Redraw and release jobs are queued to a RefreshHandler on a private thread, keyed
 * by the layer's page index so a newer job replaces a pending one. draw paints optional ruled
 * lines, then every block and the assistant preview under the assistant lock, and path change
 * callbacks from PathInfoIndex redraw the intersecting blocks.
 */
package com.dordabex.paintview.widget;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PaintViewController implements PathInfoIndex.OnPathChangeListener {
    public static boolean assistEnabled = false;
    public static boolean recycling = false;
    public static boolean debugEnabled = false;

    public final PaintAssistant assistant;

    public String logTag = "PaintView";
    public boolean reverseFill = false;
    /**
     * -99 means no range has been computed, so the next dataChanged never matches it and always
     * rebuilds the blocks.
     */
    public int firstIndex = -99;
    public int lastIndex = -99;

    /**
     * Kept in ascending layer index order by refreshBlocks, which the early break in drawTool and
     * updateForPath relies on; the concurrent queue lets draw iterate while other threads replace
     * its contents.
     */
    public ConcurrentLinkedQueue<StrokeLayer> blocks = new ConcurrentLinkedQueue<>();

    public Path tmpPath;
    public IInkPaint paint;
    public IDrawEngine engine;
    public Path linePath;
    public PathInfoIndex pathIndex;
    public float lineInterval;
    public float lineWidthRatio = 0;
    public boolean autoLineSpacing = true;
    public boolean locked = false;
    public boolean showLines = false;
    /**
     * Layer height in path units before the drawing ratio is applied; see setPathInfo.
     */
    public int zoom = 0;
    /**
     * Source of unique page indices, which serve as the message what code for a layer's queued
     * jobs.
     */
    public int nextBlockId = 0;
    public int containerHeight;
    public int firstVisibleIndex;
    public float visibleTop;
    public float visibleHeight;
    public int visibleCount;
    /**
     * With autoLineSpacing each layer height is split into this many line gaps.
     */
    public int lineDivisions = 5;
    public RefreshHandler handler;
    /**
     * Pixel span covered by the ready blocks, set by initRange.
     */
    public float rangeTop = 0;
    public float rangeBottom = 0;

    public PaintViewController(IDrawEngine engine) {
        this.engine = engine;
        this.handler = null;
        if(this.handler == null) {
            // This thread runs every RefreshHandler job until release quits its looper.
            HandlerThread thread = new HandlerThread("PaintViewThread");
            thread.start();
            this.handler = new RefreshHandler(thread.getLooper(), this);
        }
        // Paint used for the ruled lines; initLines resets its stroke width.
        paint = DrawManager.getDrawFactory().createPaint();
        paint.setStyle(IInkPaint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        tmpPath = new Path();
        assistant = new PaintAssistant(this);
    }

    @Override
    public void onPathsRefresh(List<SerPath> paths) {
        RectF checkBounds = null;
        float ratio;
        for(SerPath path : paths) {
            // Only pen shapes 1 and 17 add to the redraw area.
            if(path.getPenShape() == 1 || path.getPenShape() == 17) {
                RectF dirty = path.getCheckRectF(path.getSavePointsRect(), false);
                if (!dirty.isEmpty()) {
                    float size = path.getPenSize();
                    // Padding by pen size covers ink beyond the saved points; e.g. (10,10,20,20)
                    // with size 2 becomes (8,8,22,22), and a drawing ratio of 1.5 below turns it
                    // into (12,12,33,33) in layer pixels.
                    dirty.left = dirty.left - size;
                    dirty.top = dirty.top - size;
                    dirty.right = dirty.right + size;
                    dirty.bottom = dirty.bottom + size;
                    if (checkBounds == null) {
                        checkBounds = dirty;
                    } else {
                        checkBounds.union(dirty);
                    }
                }
            }
        }
        if(checkBounds != null) {
            ratio = this.getDrawingRatio();
            checkBounds.left = checkBounds.left * ratio;
            checkBounds.right = checkBounds.right * ratio;
            checkBounds.top = checkBounds.top * ratio;
            checkBounds.bottom = checkBounds.bottom * ratio;
        }
        if(checkBounds != null) {
            for(StrokeLayer layer : blocks) {
                if(layer.intersects(checkBounds, 0)) {
                    layer.drawPathRegion(checkBounds, null);
                }
            }
        }
        // A refresh is posted even when no path contributed.
        this.postRefresh();
    }

    public void invalidateView() {
        // invalidate may only be called on the main thread; other threads use postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.engine.invalidate();
        } else {
            this.engine.postInvalidate();
        }
    }

    public void setLineWidthRatio(float ratio) {
        this.lineWidthRatio = ratio;
    }

    public void setVisibleParams(float y, float height) {
        // The line path spans from two heights above to three below, so it is rebuilt only when
        // the height changes; scrolling only moves visibleTop.
        if(this.visibleHeight != height) {
            this.visibleHeight = height;
            this.initLines();
        }
        this.visibleTop = y;
        if(LogUtil.canLogD()) {
            LogUtil.d(logTag,"setVisibleParams visibleY = " + y + ",visibleHeight=" + height);
        }
    }

    public void setPaintColor(int paintColor) {
        this.paint.setColor(paintColor);
    }

    public final void requestDraw(int index, StrokeLayer block, RectF dirtyRect) {
        // Dropping pending messages for this page leaves only the newest job for the layer in the
        // queue.
        if(handler.hasMessages(block.getPageIndex())) {
            handler.removeMessages(block.getPageIndex());
        }
        // The index is set on the calling thread before the background draw runs.
        block.setLayerIndex(index);
        RefreshHandler.RefreshPayload payload = new RefreshHandler.RefreshPayload();
        payload.block = block;
        payload.dirtyRect = dirtyRect;

        Message msg = this.handler.obtainMessage();
        msg.what = block.getPageIndex();
        // Action 2 redraws the whole layer border when dirtyRect is null, otherwise only that
        // rect.
        msg.arg1 = 2;
        msg.obj = payload;
        msg.sendToTarget();
    }

    public void draw(IInkCanvas canvas, boolean forcePreb) {
        if(showLines && linePath!= null) {
            // Example: visibleTop 250 and a scaled line height of 40 give 250 % 40 = 10, so lines
            // shift down by 240 and stay on the same grid as the content.
            float top = this.visibleTop;
            float lineHeight = this.lineInterval;
            lineHeight = this.autoLineSpacing ? 1f * this.containerHeight / lineDivisions : this.getDrawingRatio() * lineHeight;
            float offset = top - top % (int) (lineHeight);     // 对齐到行间距的整数倍
            this.linePath.offset(0f, offset, tmpPath);
            canvas.drawPath(tmpPath, this.paint);
        }
        // Blocks are composited offscreen; the assistant lock is the one finishTask takes, so a
        // preview bitmap is never copied into a block while blocks are drawn.
        int index = canvas.saveLayer(null, null, android.graphics.Canvas.ALL_SAVE_FLAG);
        synchronized (assistant) {
            for (StrokeLayer block : blocks) {
                block.drawVisibleRegion(canvas, this.visibleTop, this.visibleHeight, forcePreb);
            }
            assistant.drawAssist(canvas);
        }
        canvas.restoreToCount(index);
    }

    public void drawTool(AbstractPen tool, RectF dirtyRect) {
        // A null rect prints a stack trace and draws nothing.
        if(dirtyRect == null) {
            Thread.dumpStack();
            return;
        }
        // PaintAssistant.interceptTool returns false, so tools are always drawn straight into the
        // layers.
        if(!assistant.interceptTool(dirtyRect, tool)) {
            boolean inZone = false;
            for(StrokeLayer layer : blocks) {
                if(layer.intersects(dirtyRect, 0)) {
                    layer.drawPen(tool, dirtyRect, 0);
                    inZone = true;
                } else if(inZone) {
                    break;
                }
            }
        }
    }

    public void setPathInfo(PathInfo pathInfo, int zoom) {
        this.zoom = zoom;
        if(this.pathIndex != null) {
            this.pathIndex.removeOnPathChangeListener(this);
        }
        this.pathIndex = pathInfo.getPathInfoIndex();
        // E.g. zoom 1000 and a drawing ratio of 1.5 give layers 1500 pixels tall.
        this.containerHeight = (int)((float)this.zoom * this.getDrawingRatio());
        this.pathIndex.addOnPathChangeListener(this);
        // Old layers are queued for release and the index range reset, so the next dataChanged
        // builds fresh blocks for the new paths.
        if(this.blocks != null && this.blocks.size() > 0) {
            for(StrokeLayer block : this.blocks) {
                this.requestRelease(block);
            }
            this.blocks.clear();
        }
        this.firstIndex = -99;
        this.lastIndex = -99;
        this.initLines();
    }

    public void updateForPath(SerPath path) {
        RectF checkBounds = path.getDrawPointsRectF();
        checkBounds = path.getCheckRectF(checkBounds, true);
        if(checkBounds != null) {
            // refreshRegion gets its own copy, so nothing it does to its argument can change the
            // rect used by the remaining intersects tests.
            final RectF local = new RectF();
            local.set(checkBounds);
            boolean inZone = false;
            for(StrokeLayer layer : blocks) {
                if(layer.intersects(checkBounds, 0)) {
                    layer.refreshRegion(local);
                    inZone = true;
                } else if(inZone) {
                    break;
                }
            }
        }
    }

    public final void requestRelease(StrokeLayer block) {
        if(this.handler.hasMessages(block.getPageIndex())) {
            this.handler.removeMessages(block.getPageIndex());
        }
        RefreshHandler.RefreshPayload payload = new RefreshHandler.RefreshPayload();
        payload.block = block;

        Message msg = this.handler.obtainMessage();
        msg.what = block.getPageIndex();
        // Action 1 lets the handler recycle the layer if it is free.
        msg.arg1 = 1;
        msg.obj = payload;
        msg.sendToTarget();
        if(LogUtil.canLogD()){
            LogUtil.d(this.logTag,"request release index = " + block.getLayerIndex());
        }
    }

    public void setShowLines(boolean show) {
        if(this.showLines != show) {
            this.showLines = show;
            this.invalidateView();
        }
    }

    public void dataChanged(boolean force, boolean forcePreb) {
        // Nothing is laid out before setPathInfo; a forced call recomputes the layer height and
        // stops if it comes out zero.
        if(this.pathIndex == null) return;
        if(force) {
            this.containerHeight = (int)((float)this.zoom * this.getDrawingRatio());
            if(this.containerHeight == 0) return;
            this.initLines();
        }
        // With no visible height the range collapses and visibleCount 0 leaves no block kept.
        if(this.visibleHeight == 0) {
            this.visibleCount = 0;
            this.firstIndex = 0;
            this.lastIndex = 0;
            this.refreshBlocks(forcePreb);
        } else {
            float vertValue = this.visibleTop;
            int height = this.containerHeight;
            float vHeight = this.visibleHeight;
            // Example: visibleTop 2500, visibleHeight 1800, containerHeight 1000 give visibleCount
            // 2 and firstVisibleIndex 2; margin 2 makes visibleCount 6, pre 0 and surf 5,
            // keeping layers 0 to 5. With reverseFill margin is 0, keeping layers 2 and 3.
            this.visibleCount = (int)Math.ceil(vHeight / ((float)height));
            this.firstVisibleIndex = (int )(vertValue / height);
            int margin = this.visibleCount;
            if(this.reverseFill) {
                margin = 0;
            }
            this.visibleCount += margin * 2;
            // pre can be negative near the top, e.g. visibleTop 500 in the example above gives -2.
            int pre = this.firstVisibleIndex - margin;
            int surf = this.visibleCount + pre - 1;
            if(LogUtil.canLogD()){
                LogUtil.d(this.logTag, "dataChanged called visibleTop = " + this.visibleTop + ",visibleHeight = " + this.visibleHeight + ",containerHeight=" + this.containerHeight + ",firstVisibleIndex=" + this.firstVisibleIndex + ",widthChanged:" + force);
            }
            // An unchanged range needs only a repaint.
            if(!force && pre == this.firstIndex && surf == this.lastIndex) {
                this.invalidateView();
            } else {
                this.firstIndex = pre;
                this.lastIndex = surf;
                this.refreshBlocks(forcePreb);
            }
        }
    }

    public void postRefresh() {
        this.engine.postInvalidate();
    }

    public void setLineInterval(float interval) {
        this.lineInterval = interval;
        this.autoLineSpacing = false;
    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
        for(StrokeLayer block : this.blocks) {
            block.setShowIndex(isLocked);
        }
    }

    public PathInfoIndex getPathInfoIndex() {
        return this.pathIndex;
    }

    public void setReverseFill(boolean reverseFill) {
        this.reverseFill = reverseFill;
    }

    public float getVisibleTop() {
        return this.visibleTop;
    }

    /**
     * Fills indices firstIndex to firstIndex + visibleCount - 1: a layer already holding an index
     * is kept, otherwise a layer that left the range is reassigned, and only when none is left is
     * a new one created with a fresh page index. With forcePreb layers just take their index and
     * no background draw or invalidate is issued.
     */
    public final void refreshBlocks(boolean forcePreb) {
        List<StrokeLayer> nb = new ArrayList<>();
        List<StrokeLayer> removed = new ArrayList<>();

        for(StrokeLayer block : this.blocks) {
            // Out-of-range layers form a pool for reassignment.
            if(block.getLayerIndex() < this.firstIndex ||  block.getLayerIndex() > this.lastIndex) {
                removed.add(block);
            }
        }

        this.blocks.removeAll(removed);

        for(int i = 0; i < this.visibleCount; i++) {
            int index = this.firstIndex + i;
            boolean annex = true;
            StrokeLayer block = null;
            for(StrokeLayer b : this.blocks) {
                if(b.getLayerIndex() == index) {
                    block = b;
                    break;
                }
            }
            if(block != null) {
                annex = false;
                nb.add(block);
                this.blocks.remove(block);
                // A kept layer is redrawn only when ensureBitmap returns true.
                if (block.ensureBitmap(this.pathIndex.getPathInfo().getViewWidth(), this.containerHeight, this.engine.GetScale())) {
                    if (forcePreb) {
                        block.setLayerIndex(index);
                    } else {
                        this.requestDraw(index, block, null);
                    }
                }
            }
            if(annex) {
                if(removed.size() > 0) {
                    block = removed.get(0);
                    removed.remove(0);
                    block.ensureBitmap(this.getViewWidth(), this.containerHeight, this.engine.GetScale());
                } else {
                    block = StrokeLayer.create(index, this.pathIndex);
                    block.setPageIndex(this.nextBlockId++);
                    block.setShowIndex(this.locked);
                    block.ensureBitmap(this.pathIndex.getPathInfo().getViewWidth(), this.containerHeight, this.engine.GetScale());
                }
                nb.add(block);
                if(forcePreb) {
                    block.setLayerIndex(index);
                } else {
                    this.requestDraw(index, block, null);
                }
            }
        }
        // Pool layers that were not reassigned are released on the handler thread.
        for(StrokeLayer block : removed) {
            this.requestRelease(block);
        }
        // Replacing the contents with nb keeps the queue in ascending index order.
        this.blocks.clear();
        this.blocks.addAll(nb);
        if(!forcePreb) {
            this.invalidateView();
        }
    }

    /**
     * Runs refreshIfFree on the calling thread, unlike action 3, which is queued to the handler.
     */
    public void recycleBlocks() {
        for(StrokeLayer block : this.blocks) {
            block.refreshIfFree();
        }
        this.invalidateView();
    }

    /**
     * The assistant stops and the listener is removed before the handler thread quits, then layers
     * are cancelled and recycled. blocks ends up null, so no method that iterates it may be called
     * afterwards.
     */
    public void release() {
        assistant.stop();
        if(pathIndex != null) {
            pathIndex.removeOnPathChangeListener(this);
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }

        for(StrokeLayer block : blocks) {
            block.cancelRender();
            block.recycleIfFree();
        }

        blocks.clear();
        blocks = null;
    }

    public void initRange() {

        float rangeTop = 0;
        float rangeBottom = 0;

        boolean start = false;

        float aTop = 0;
        float aBottom = 0;

        // The scan stops at the first busy layer, so the range covers only the ready layers before
        // it; e.g. ready layers 2 and 3 at height 1000 give 2000 to 4000. With no layers both stay
        // 0.
        for(StrokeLayer block : blocks){
            if(block.isBusy()) {
                break;
            }
            aTop = block.getLayerIndex() * containerHeight;
            aBottom = aTop + containerHeight;
            if(!start) {
                start = true;
                rangeTop = aTop;
                rangeBottom = aBottom;
            } else {
                if(rangeTop > aTop) {
                    rangeTop = aTop;
                }
                if(rangeBottom < aBottom) {
                    rangeBottom = aBottom;
                }
            }
        }

        this.rangeTop = rangeTop;
        this.rangeBottom = rangeBottom;
        if(LogUtil.canLogD()){
            LogUtil.d(logTag, "initRangeValue called rangeTop =" + rangeTop + ",rangeBottom + " + rangeBottom + ",containerHeight =" + this.containerHeight);
        }
    }

    public float getRangeTop() {
        return this.rangeTop;
    }

    public float getRangeBottom() {
        return this.rangeBottom;
    }

    public void cancelPending() {
        // Drops every queued job for the current layers, then refreshes their borders on the
        // calling thread.
        for(StrokeLayer block : this.blocks) {
            if(handler.hasMessages(block.getPageIndex())) {
                handler.removeMessages(block.getPageIndex());
            }
            block.refreshBorder();
        }
    }

    public void resetGlobals() {
        // Static state shared by every controller.
        StrokeLayer.lastPenId = -1;
        GLRenderCache.releaseAll();
    }

    public final int getViewWidth() {
        if(this.pathIndex != null) {
            PathInfo pathInfo = this.pathIndex.getPathInfo();
            if(pathInfo != null) {
                return pathInfo.getViewWidth();
            }
        }
        // Falls back to the engine width when no path info is set.
        return this.engine.getWidth();
    }

    public final void initLines() {
        if(LogUtil.canLogD()) {
            LogUtil.d("PaintView", "initLine, visibleHeight:" + this.visibleHeight + ", visibleTop:" + this.visibleTop + ",containerHeight" +this.containerHeight);
        }
        float interval = 0;
        if(this.autoLineSpacing) {
            interval = 1f * this.containerHeight / lineDivisions;
        } else {
            interval = lineInterval * this.getDrawingRatio();
        }
        float strokeWidth = this.lineWidthRatio;
        strokeWidth *= this.getDrawingRatio();
        this.paint.setStrokeWidth(strokeWidth);

        // With an interval of 1 or less no new path is built, and the previous linePath, possibly
        // null, stays in use.
        if(interval > 1) {
            this.linePath = new Path();
            // Lines run from about two visible heights above to three below, so the offset applied
            // in draw still covers the view.
            for(float i = strokeWidth - this.visibleHeight * 2;i < this.visibleHeight * 3; i += interval) {
                this.linePath.moveTo(0, i);
                this.linePath.lineTo(this.getViewWidth(), i);
            }
        }
    }

    public final float getDrawingRatio() {
        // Requires pathIndex and its PathInfo to be set, so setPathInfo must come first.
        return this.pathIndex.getPathInfo().getDrawingRatio();
    }

    @Override
    public void onRectRefresh(RectF dirty, Path clip) {
        for(StrokeLayer layer : blocks) {
            if(layer.intersects(dirty, 0)) {
                // Each intersecting layer gets its own copy of dirty.
                layer.drawPathRegion(new RectF(dirty), clip);
            }
        }
        postRefresh();
    }
}
