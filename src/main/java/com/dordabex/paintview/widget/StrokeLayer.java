/*
 * Keeps one horizontal band of the page in an offscreen bitmap and redraws the stored strokes that
 * fall in that band. ensureBitmap must run first: it creates the bitmap, binds the canvas and
 * places bounds at layerIndex times the band height. Refreshes ask pathIndex for the strokes in a
 * y-range and paint them through SerPathRenderer. Live pen input goes through TileRenderer or
 * PathRenderer, depending on PaintViewController.assistEnabled. drawVisibleRegion later composites
 * the bitmap onto a target shifted to the band's top. Every method that touches the bitmap takes
 * the write lock, and the tryLock variants skip their work instead of waiting.
 */
package com.dordabex.paintview.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.pen.render.brush.PathRenderer;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.TileRenderer;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StrokeLayer {
    /**
     * Only cancelRender uses this, forwarding cancel when it is set.
     */
    public SerPathRenderer renderer;
    /**
     * Guards bitmap, canvas and bounds; the tryLock callers simply do nothing if another thread
     * holds it.
     */
    public ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Set only for the duration of drawRegionWhileBusy; together with dirty it makes isBusy true
     * and makes drawVisibleRegion skip compositing.
     */
    public boolean isDrawing = false;
    public Canvas canvas;
    /**
     * The layer's rectangle in page coordinates; for example layer 2 with a 500 px high bitmap
     * spans y 1000 to 1500.
     */
    public RectF bounds = new RectF();
    public int layerIndex;
    public PathInfoIndex pathIndex;
    public IInkPaint clearPaint;
    public IInkPaint bitmapPaint;
    public IInkBitmap bitmap;
    public boolean showIndex = false;
    public Paint textPaint;
    public int pageIndex = -1;
    /**
     * Set when a fresh, empty bitmap is allocated and cleared once refreshBorder or
     * drawPathWithPen has repainted strokes into it.
     */
    public boolean dirty = false;
    public boolean isBusy(){
        return isDrawing || dirty;
    }
    public StrokeLayer(int layerIndex,PathInfoIndex pathIndex){
        this.layerIndex = layerIndex;
        this.pathIndex = pathIndex;
        canvas = new Canvas();
        textPaint = new Paint();
        textPaint.setTextSize(20.0F);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(2.0F);
        // clearPaint uses CLEAR, so drawing a bitmap with it zeroes the destination under that
        // bitmap; the following bitmapPaint pass then replaces pixels instead of blending over old
        // ones.
        clearPaint = DrawManager.getDrawFactory().createPaint();
        clearPaint.setStyle(IInkPaint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bitmapPaint = DrawManager.getDrawFactory().createPaint();
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public static StrokeLayer create(int layerIndex, PathInfoIndex pathIndex){
        return new StrokeLayer(layerIndex,pathIndex);
    }

    /**
     * Reallocates only when the requested size differs from the current bitmap; returns dirty,
     * which is true after a new allocation until a full redraw clears it.
     */
    public boolean ensureBitmap(int width,int height, float ratio){
        try {
            lock.writeLock().lock();
            onPrepare();
            if(bitmap!=null){
                if(bitmap.getWidth() !=width|| bitmap.getHeight()!= height){
                    // Detaches the canvas before recycling so it never points at a recycled
                    // bitmap.
                    canvas.setBitmap(null);
                    bitmap.recycle();
                    bitmap=null;
                }
            }
            if(bitmap == null) {
                dirty = true;
                bitmap = DrawManager.getDrawFactory().createBitmap(width, height);
                canvas.setBitmap(bitmap.getBitmap());
                // Band placement, e.g. layerIndex 3 and height 400 gives y 1200 to 1600.
                final int yOffset = layerIndex*height;
                bounds.set(0, yOffset, width, yOffset+height);
                GLRenderCache.getInstance(bitmap.getWidth(),bitmap.getHeight());
            }
        } finally {
            System.gc();
            lock.writeLock().unlock();
        }
        return dirty;
    }

    public int getLayerIndex() {
        return layerIndex;
    }
    /**
     * Repaints the whole band: the query range is the page-space bounds padded by one pixel on
     * every side, and no clip is set, so drawStrokes clears the entire bitmap first.
     */
    public void refreshBorder(){
        lock.writeLock().lock();
        drawRegionWhileBusy(new RectF(bounds.left - 1.f, bounds.top - 1.f, bounds.right + 1.f, bounds.bottom + 1.f),null,null);
        drawIndexText();
        dirty = false;
        lock.writeLock().unlock();
    }
    /**
     * Non-blocking partial repaint; srcRect is enlarged in place by expandToEven, so the caller's
     * rectangle changes.
     */
    public void refreshRegion(RectF srcRect){
        if(lock.writeLock().tryLock()) {
            RectF region = srcRect;
            expandToEven(region);
            final float oldTop = bounds.top;
            // Shifts page coordinates into bitmap coordinates before the clip; restoreAndTranslate
            // must undo both in the reverse order.
            translateAndClip(region, -oldTop);
            drawRegionWhileBusy(region,null,null);
            restoreAndTranslate(oldTop);
            drawIndexText();
            lock.writeLock().unlock();
        }
    }
    /**
     * srcRect is where the given bitmap sits in page space; only its part inside bounds is copied.
     * Example: srcRect top 900, bounds 1000..1500 gives region top 1000 and source top 100, drawn
     * at bitmap y 0 after the translate.
     */
    public void drawBitmapRegion(RectF srcRect, Bitmap bitmap) {
        lock.writeLock().lock();
        RectF region = new RectF(srcRect);
        region.intersect(bounds);
        canvas.save();
        canvas.translate(0,-bounds.top);
        Rect src = new Rect((int)(region.left-srcRect.left),(int)(region.top-srcRect.top),(int)(region.right-srcRect.left),(int)(region.bottom-srcRect.top));
        canvas.clipRect(region);
        // Clears the target pixels first so transparent parts of the incoming bitmap replace,
        // rather than show, older content.
        canvas.drawBitmap(bitmap, src, region, clearPaint.getPaint());
        canvas.drawBitmap(bitmap, src, region, bitmapPaint.getPaint());
        canvas.restore();
        lock.writeLock().unlock();
    }

    public void drawPathRegion(RectF srcRect, Path clipPath){
        drawPathWithPen(srcRect,clipPath,null);
    }

    /**
     * Does nothing unless srcRect overlaps the band. The clip path limits the canvas only when
     * assist mode is off, but it is always passed on to the renderer.
     */
    public void drawPathWithPen(RectF srcRect, Path clipPath, AbstractPen pen){
        if(RectF.intersects(srcRect,bounds)){
            lock.writeLock().lock();
            RectF region = srcRect;
            expandToEven(region);
            final float oldTop = bounds.top;
            translateAndClip(region,-oldTop);
            if(clipPath != null&&!PaintViewController.assistEnabled){
                canvas.clipPath(clipPath);
            }
            drawRegionWhileBusy(region,clipPath,pen);
            restoreAndTranslate(oldTop);
            drawIndexText();
            dirty = false;
            lock.writeLock().unlock();
        }
    }
    /**
     * Draws at 0,0, so the target must already be translated to this layer's top.
     */
    public void drawTo(IInkCanvas target){
        target.drawBitmap(bitmap,0,0,clearPaint);
        target.drawBitmap(bitmap,0,0,bitmapPaint);
    }
    /**
     * Skips compositing while the bitmap is recycled, unrefreshed or being drawn.
     */
    public void drawVisibleRegion(IInkCanvas target, float top, float height, boolean isEdit){
        lock.writeLock().lock();
        if (bitmap != null && !bitmap.isRecycled() && !dirty && !isDrawing) {
            final float oldTop = bounds.top;
            final float oldBottom = bounds.bottom;
            // Draw when forced or when the layer overlaps the requested range
            if (isEdit || !(top - bounds.height() >= oldBottom)
                    && !(bounds.height() + (height + top) <= oldTop)) {
                target.translate(0, oldTop);
                drawTo(target);
                target.translate(0, -oldTop);
            }
        }
        lock.writeLock().unlock();
    }

    /**
     * Moves the band to its new slot, keeping its width and height; the bitmap content is not
     * redrawn here.
     */
    public void setLayerIndex(int layerIndex){
        lock.writeLock().lock();
        this.layerIndex = layerIndex;
        final int width=(int)bounds.width();
        final int height=(int)bounds.height();
        final int yOffset = this.layerIndex*height;
        bounds.set(0,yOffset,width,yOffset+height);
        lock.writeLock().unlock();
    }


    public void drawPen(AbstractPen pen, RectF srcRect,float srcBase){
        lock.writeLock().lock();
        // Converts the stroke's coordinate base into bitmap space, e.g. srcBase 0 on a layer whose
        // top is 1000 gives -1000.
        final float offset = srcBase - bounds.top;
        if(PaintViewController.assistEnabled){
            // Pen types 4, 8 and 10, and all pens in debug mode, take the stroke-tile path instead
            // of plain tile rendering.
            if(!PaintViewController.debugEnabled&&pen.getPath().getInternalPenType()!=4&&
                    pen.getPath().getInternalPenType()!=8&&
                    pen.getPath().getInternalPenType()!=10) {
                TileRenderer.getInstance()
                        .setTarget(bounds, bitmap.getBitmap(),offset)
                        .renderTile(pen, srcRect);
            }else {
                // These flags tell the renderer whether this call continues the previous call's
                // layer and pen; the static fields are shared by every layer.
                final boolean isPrevLayer = (lastLayerIndex == layerIndex);
                final boolean isPrevPen = (lastPenId == pen.getPath().getID());
                TileRenderer.getInstance()
                        .setTarget(bounds, bitmap.getBitmap(),offset)
                        .renderStrokeTile(pen,layerIndex, srcRect, isPrevLayer, isPrevPen);
                Thread.currentThread().getId();
                lastLayerIndex = layerIndex;
                lastPenId = pen.getPath().getID();
            }
        }else {
            PathRenderer.getInstance().setup(bounds, canvas, offset).drawPath(pen, srcRect);
        }
        lock.writeLock().unlock();
    }
    /**
     * Does not lock by itself; recycleIfFree wraps it. No method shown recreates the canvas, so
     * the layer cannot be drawn to afterwards.
     */
    public void recycle(){
        bitmap.recycle();
        bitmap = null;
        canvas.setBitmap(null);
        canvas = null;
        System.gc();
    }
    public void cancelRender() {
        if(renderer !=null){
            renderer.cancel();
        }
    }
    public void recycleIfFree(){
        if(lock.writeLock().tryLock()) {
            recycle();
            lock.writeLock().unlock();
        }
    }
    public void refreshIfFree() {
        if(lock.writeLock().tryLock()) {
            clearAndDrawIndex();
            lock.writeLock().unlock();
        }
    }

    /**
     * Clears within whatever clip is active and takes no lock, so the caller must hold it.
     */
    public void clearAndDrawIndex() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawIndexText();
    }

    /**
     * Last layer index and pen id sent to renderStrokeTile, shared across all StrokeLayer
     * instances; -1 until the first call.
     */
    public static int lastLayerIndex = -1,lastPenId = -1;

    public void setShowIndex(boolean visible){
        this.showIndex = visible;
    }
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Draws at (20,20) in the canvas's current coordinate system, so inside a translated region it
     * follows that translation.
     */
    public void drawIndexText(){
        if(showIndex){
            String txt =String.valueOf(layerIndex);
            canvas.drawText(txt,20,20,textPaint);
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Strict comparisons mean rectangles that only share an edge do not count; srcRectYOffset
     * shifts srcRect vertically before the test.
     */
    public boolean intersects(RectF srcRect,float srcRectYOffset){
        return this.bounds.left<srcRect.right
                &&srcRect.left<this.bounds.right
                &&this.bounds.top<srcRect.bottom+srcRectYOffset
                &&srcRect.top+srcRectYOffset<this.bounds.bottom;
    }

    /**
     * Grows the rect around its centre to an even, slightly larger pixel-aligned size. Example:
     * left 0, right 10 gives half_width (10+4+2)/2 = 8, so the result is -3..13, 16 wide; width 13
     * gives (13+4+1)/2 = 9, 18 wide.
     */
    public final void expandToEven(RectF rect){
        final float cen_x = (rect.left + rect.right) / 2.f, cen_y
                = (rect.top + rect.bottom) / 2.f;
        final int half_width = ((int)rect.width() + 4 + (int)rect.width() % 4) / 2;
        final int half_height = ((int)rect.height() + 4 + (int)rect.height() % 4) / 2;
        final float new_left = (float)Math.floor(cen_x - half_width);
        final float new_top = (float) Math.floor(cen_y - half_height);
        final float new_right = (float)Math.ceil(cen_x + half_width);
        final float new_bottom = (float) Math.ceil(cen_y + half_height);//保留下一像素
        rect.set(new_left,new_top,new_right,new_bottom);//更新局部区域
    }
    /**
     * The translate comes before save, so the matching restore removes only the clip and the
     * caller must translate back explicitly.
     */
    public void translateAndClip(RectF srcRect,float tranY){
        canvas.translate(0,tranY);
        canvas.save();
        canvas.clipRect(srcRect);
    }
    public void onPrepare(){}
    /**
     * Brackets drawStrokes with isDrawing so concurrent drawVisibleRegion calls see the layer as
     * busy.
     */
    public void drawRegionWhileBusy(RectF srcRect, Path clipPath, AbstractPen drawPen){
        isDrawing = true;
        drawStrokes(srcRect,clipPath,drawPen);
        isDrawing = false;
    }
    public void restoreAndTranslate(float tranY){
        canvas.restore();
        canvas.translate(0,tranY);
    }
    /**
     * The clear respects the caller's clip, so only the prepared region is wiped when a clip is
     * set.
     */
    public void drawStrokes(RectF srcRect, Path clipPath, AbstractPen drawPen){
        //清空区域
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Layers outside 0 to containerSize+3 stay cleared; with container size 5, indices up to 8
        // are still drawn.
        if(layerIndex<0||layerIndex>pathIndex.getContainerSize()+3){
            return;
        }
        // The index stores y in saving units, so the drawing-space range is multiplied by the
        // saving ratio before the query.
        final float scale = pathIndex.getPathInfo().getSavingRatio();
        List<SerPath> paths=pathIndex.getSerPathListByY(srcRect.top*scale,srcRect.bottom*scale);
        // A supplied pen forces rendering even when no stored path falls in the range, so the live
        // stroke still appears.
        if(paths.size()>0||drawPen!=null) {
            // Draw points are rebuilt first because cached points may have been cleared, for
            // example by DrawingState.clearDrawCache.
            DrawPointsRegenTask.regenerateAllByIndex(paths,pathIndex);
            float oldTop = bounds.top;
            SerPathRenderer pathRenderer = new SerPathRenderer(paths, bitmap,srcRect);
            // The layer top as offset lets the renderer map page coordinates onto this band's
            // bitmap.
            pathRenderer.setOffset(0,oldTop);
            pathRenderer.setPenTool(drawPen);
            pathRenderer.setClipPath(clipPath);
            pathRenderer.setDrawingRatio(pathIndex.getPathInfo().getDrawingRatio());
            pathRenderer.drawAll();
            pathRenderer.release();
        }

    }


}
