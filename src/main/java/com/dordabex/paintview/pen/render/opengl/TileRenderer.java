/*
 * Renders pen strokes onto Android bitmaps through the shared GLRenderCache. Each render uploads
 * the relevant pixels of a bitmap and sets an offset so that PenRenderDispatcher draws in the
 * bitmap's local coordinates. It then reads back the dirty rectangle, writes it into the bitmap
 * with setPixels and clears the cache's buffers. The tile methods depend on clipBounds and
 * targetBitmap, which setTarget stores, so setTarget must be called first. Whole path lists go
 * through renderPathsBatched, which splits them by weighted point count, and then renderPaths,
 * which folds paths that share a pen into segments.
 */
package com.dordabex.paintview.pen.render.opengl;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.opengl.pencil.PenRenderDispatcher;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TileRenderer {
    /**
     * Created lazily by getInstance. All render methods are synchronized on this one object, so
     * they also share the renderer and tileBitmap fields.
     */
    public static TileRenderer instance;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TileRenderer getInstance(){
        if(instance == null){
            instance = new TileRenderer();
        }
        return instance;
    }

    //tile bounds, tile bitmap
    public RectF clipBounds;
    /**
     * Bitmap that the tile methods copy from and write results back into. Its size also sizes the
     * GL cache that they request.
     */
    public Bitmap targetBitmap;
    /**
     * The cache used by the most recent tile or path render. Every call overwrites it; renderPaths
     * works on a local cache instead.
     */
    public GLRenderCache renderer = null;
    /**
     * Copy of the clipped region of targetBitmap, made on each tile render. The previous copy is
     * recycled first, so only one copy is held at a time.
     */
    public Bitmap tileBitmap;

    /**
     * Stores clipBounds by reference and makes the bitmap argument the targetBitmap. Returns this
     * so a render call can be chained.
     */
    public TileRenderer setTarget(RectF clipBounds, Bitmap targetBitmap, float scale){
        this.clipBounds = clipBounds;
        this.targetBitmap = targetBitmap;
        return  this;
    }

    /**
     * 真正的渲染执行点：把当前笔迹绘制到目标位图的脏区
     * @param tool 当前画笔
     */
    public synchronized void renderStrokeTile(AbstractPen tool, int preSP, RectF dirty, boolean useDirtyAsRegionForGroup, boolean allowTextureRecreation){
        // Snaps the dirty rectangle outward to whole pixels, then intersects it with the tile. For
        // example, dirty (10.4, 20.7, 30.2, 40.1) becomes (10, 20, 31, 41) before the
        // intersection.
        RectF currentClip = new RectF(dirty);
        currentClip.top = (int)Math.floor(currentClip.top);
        currentClip.bottom = (int)Math.ceil(currentClip.bottom);
        currentClip.left = (int)Math.floor(currentClip.left);
        currentClip.right = (int)Math.ceil(currentClip.right);
        currentClip.intersect(this.clipBounds); //裁剪到tileBounds

        //计算目标位图中脏区的坐标点（左上角）
        int tileIndent = (int)Math.ceil(currentClip.top - clipBounds.top);

        //实例化可复用的 gl缓存
        renderer = GLRenderCache.getInstance(
                this.targetBitmap.getWidth(),
                this.targetBitmap.getHeight());

        // When texture recreation is not allowed, the cache's textures are released before
        // targetBitmap is handed to it together with preSP.
        if(!allowTextureRecreation){
            renderer.releaseTextures();  //释放纹理
        }

        renderer.cacheBitmap(preSP, targetBitmap);
        // Recycling before createBitmap keeps at most one tile copy alive.
        if (this.tileBitmap != null)
            this.tileBitmap.recycle();

        // The source row is tileIndent, the clip top minus clipBounds.top, so row 0 of
        // targetBitmap is the tile's top edge. For example, clipBounds.top 512 and clip top 530
        // give row 18. The x value is not shifted by clipBounds.left.
        this.tileBitmap = Bitmap.createBitmap(this.targetBitmap,
                (int)currentClip.left, tileIndent,
                (int)currentClip.width(), (int)currentClip.height());

        // Moves the clip into tile-local y so it matches the copied pixels; x stays unchanged.
        currentClip.offset(0,-clipBounds.top); //裁剪好的图片是（0，0）点
        // Type 3, and types 1 and 2 at alpha 255, upload only the clipped copy. Any other type, or
        // type 1 or 2 with alpha other than 255, falls to setRegion, which covers the full tile
        // height across clipBounds' x span and uploads no pixels.
        if (tool.getPath().getPenProp().getInternalPenType() == 3){
            renderer.uploadRegion(tileBitmap, currentClip);
        } else if (tool.getPath().getPenProp().getInternalPenType() != 1
                && tool.getPath().getPenProp().getInternalPenType() != 2
                || tool.getPath().getPenProp().getAlpha() != 255.0F) {
            renderer.setRegion(new RectF(clipBounds.left, 0f, clipBounds.right, clipBounds.height() ));
        } else {
            renderer.uploadRegion(tileBitmap, currentClip);
        }
        // The dispatcher receives the clip in canvas coordinates. The setOffset below maps the
        // drawing into tile space.
        currentClip.offset(0, clipBounds.top);

        renderer.setOffset(0, -clipBounds.top);
        // Type 10 draws nothing, but the readback and write-back below still run, so the clipped
        // pixels pass back through the cache.
        if(tool.getPath().getPenProp().getInternalPenType() != 10){
            //实例化总的渲染器
            PenRenderDispatcher.initRenderers(tool.getPath().getPenProp(), 1f,  false);
            final int internalPenType = tool.getPath().getPenProp().getInternalPenType();
            //根据笔型绘制
            switch (internalPenType){
                // For types 1 and 2, an opaque stroke draws the tool's render points with flag
                // false. A translucent stroke draws all of the path's draw points with flag true.
                case 1:
                case 2:
                    if(tool.getPath().getPenProp().getAlpha() == 255.0F){
                        PenRenderDispatcher.drawPointsByType(renderer, internalPenType, tool.getPath(), tool.getStrokePoints(), currentClip, false);
                    } else {
                        PenRenderDispatcher.drawPointsByType(renderer, internalPenType, tool.getPath(), tool.getPath().getDrawPoints(), currentClip,  true);
                    }
                    break;
                // Type 3 draws the tool's render points with flag true. Every type not listed here
                // draws the path's full draw points.
                case 3:
                    PenRenderDispatcher.drawPointsByType(renderer, internalPenType, tool.getPath(), tool.getStrokePoints(), currentClip, true);
                    break;
                default:
                    PenRenderDispatcher.drawPointsByType(renderer, internalPenType, tool.getPath(), tool.getPath().getDrawPoints(), currentClip,  true);
            }
        }

        // The framebuffer holds the tile with its top at y 0, so the clip is moved to tile space
        // for readback. It is written at (left, tileIndent) with a row stride equal to the clip
        // width.
        currentClip.offset(0,-clipBounds.top);
        //裁剪好的图片区域
        int[] pixels = renderer.readPixels(currentClip);
        //把像素颜色值数组写回 targetBitmap 的指定位置
        targetBitmap.setPixels(pixels, 0, (int)currentClip.width(),
                (int)currentClip.left, tileIndent, //目标图像里面指定的位置
                (int)currentClip.width(), (int)currentClip.height());
        // Clears the shared cache after readback so the next call on it starts from cleared
        // buffers.
        renderer.clearBuffers();
        renderer.clearFramebuffers();
        Thread.currentThread().getId();
        tool.getPath().getSubID();
    }

    /**
     * 真正的渲染执行点：把当前笔迹绘制到目标位图的脏区
     */
    public synchronized void renderTile(AbstractPen tool, RectF dirty){
        // Same snapping and tile intersection as renderStrokeTile. This method always uploads the
        // clipped copy and never releases or caches textures.
        RectF currentClip = new RectF(dirty);
        currentClip.top = (int)Math.floor(currentClip.top);
        currentClip.bottom = (int)Math.ceil(currentClip.bottom);
        currentClip.left = (int)Math.floor(currentClip.left);
        currentClip.right = (int)Math.ceil(currentClip.right);
        currentClip.intersect(this.clipBounds); //裁剪到tileBounds


        //计算目标位图中脏区的坐标点（左上角）
        int tileIndent = (int)Math.ceil(currentClip.top - clipBounds.top);

        //实例化可复用的 gl缓存
        renderer = GLRenderCache.getInstance(
                this.targetBitmap.getWidth(),
                this.targetBitmap.getHeight());

        if (this.tileBitmap != null)
            this.tileBitmap.recycle();

        this.tileBitmap = Bitmap.createBitmap(this.targetBitmap,
                (int)currentClip.left, tileIndent,
                (int)currentClip.width(), (int)currentClip.height());

        currentClip.offset(0,-clipBounds.top); //裁剪好的图片是（0，0）点
        renderer.uploadRegion(tileBitmap, currentClip);
        currentClip.offset(0, clipBounds.top);
        renderer.setOffset(0, -clipBounds.top);

        //实例化总的渲染器
        PenRenderDispatcher.initRenderers(tool.getPath().getPenProp(), 1f,  false);
        //根据笔型绘制
        if (tool.getPath().getInternalPenType() == 8){
            // Type 8 draws all of the path's draw points. Every other type draws the tool's render
            // points. Both use flag false.
            PenRenderDispatcher.drawPointsByType(renderer,
                    tool.getPath().getInternalPenType(), tool.getPath(), tool.getPath().getDrawPoints(),  currentClip, false);
        } else {
            PenRenderDispatcher.drawPointsByType(renderer,
                    tool.getPath().getInternalPenType(), tool.getPath(), tool.getStrokePoints(),  currentClip, false);
        }

        currentClip.offset(0,-clipBounds.top);
        //裁剪好的图片区域
        int[] pixels = renderer.readPixels(currentClip);
        //把像素颜色值数组写回 targetBitmap 的指定位置
        targetBitmap.setPixels(pixels, 0, (int)currentClip.width(),
                (int)currentClip.left, tileIndent, //目标图像里面指定的位置
                (int)currentClip.width(), (int)currentClip.height());
        renderer.clearBuffers();
        renderer.clearFramebuffers();
        Thread.currentThread().getId();
        tool.getPath().getSubID();
    }

    /**
     * Draws the given points into targetBitmap so that the top-left of pathBounds lands at pixel
     * (0, 0). The cache is requested at a fixed 500 by 500 size.
     */
    public synchronized void renderPathToBitmap(SerPath serPath, ArrayList<SerPoint> points, RectF pathBounds, Bitmap targetBitmap){
        RectF dirty = new RectF(pathBounds);
        renderer = GLRenderCache.getInstance(500, 500);

        // Uploads the whole target bitmap at the origin before drawing.
        renderer.uploadRegion(targetBitmap, new RectF(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight()));
        // For example, pathBounds (100, 200, 160, 230) is drawn into the 60 by 30 area starting at
        // (0, 0).
        renderer.setOffset(-dirty.left, -dirty.top);
        PenRenderDispatcher.initRenderers(serPath.getPenProp(), 1f,  false);
        PenRenderDispatcher.drawPointsByType(renderer, serPath.getInternalPenType(), serPath, points, dirty, false);

        // Moves dirty to the origin so that readback and setPixels both start at (0, 0). Width and
        // height are truncated by the int casts.
        dirty.offset(-dirty.left, -dirty.top);

        int[] pixels = renderer.readPixels(dirty);
        //把像素颜色值数组写回 targetBitmap 的指定位置
        targetBitmap.setPixels(pixels, 0, (int)dirty.width(),
                0, 0, //目标图像里面指定的位置
                (int)dirty.width(), (int)dirty.height());
        renderer.clearBuffers();
        renderer.clearFramebuffers();
    }

    /**
     * 把 path 列表画到 targetVS 上；点数合计超过 1000000 时分批渲染，每批之后触发一次 GC。
     *
     * @param newPaths 本批要重绘的 path 列表。
     * @param targetVS 目标位图。
     * @param canvasSrcRect 操作对应的脏区（canvas 逻辑坐标系）。
     * @param svScale GL 渲染的 canvas 缩放。
     * @param canvasSrcX canvas 左上角的 x。
     * @param canvasSrcY canvas 左上角的 y。
     * @param strokeLineWidth 传给渲染器的线宽。
     */
    public synchronized void renderPathsBatched(
            List<SerPath> newPaths,
            Bitmap targetVS,
            RectF canvasSrcRect,
            float svScale,
            float canvasSrcX,
            float canvasSrcY,
            float strokeLineWidth,
            AbstractPen tool) {
        // Weighs every path by its draw points; each type 3 point counts as 32. For example,
        // 40,000 type 3 points weigh 1,280,000, which exceeds the limit and forces batching.
        int size = newPaths.size();
        int dropCount  = 1000000;
        AtomicInteger count = new AtomicInteger();
        for(int i = 0; i < size; i++){
            SerPath serPath = newPaths.get(i);
            if(serPath.getPenProp().getInternalPenType() == 3){ //类型 3 的笔每个点按 32 计数
                count.addAndGet(serPath.getDrawPoints().size() * 32);
            } else {
                count.addAndGet(serPath.getDrawPoints().size());
            }
        }

        // At or below the limit, everything is drawn in one renderPaths call.
        if(count.get() <= dropCount) {
           renderPaths(newPaths, targetVS, canvasSrcRect,
                   svScale, canvasSrcX, canvasSrcY, strokeLineWidth, tool);
        } else {
            // Paths are added until the running weight exceeds the limit, so the path that crosses
            // it stays in that batch. A batch can therefore exceed the limit by up to one path's
            // weight. Each renderPaths call uploads targetVS again after the previous batch wrote
            // back, so the batches accumulate on the bitmap.
            AtomicInteger realCount = new AtomicInteger();
            List<SerPath> bulkList = new ArrayList<>();
            for(int i = 0; i < size; i++){
                SerPath serPath = newPaths.get(i);
                if(serPath.getPenProp().getInternalPenType() == 3){ //类型 3 的笔每个点按 32 计数
                    realCount.addAndGet(serPath.getDrawPoints().size() * 32);
                } else {
                    realCount.addAndGet(serPath.getDrawPoints().size());
                }
                bulkList.add(serPath);
                if(realCount.get() > dropCount){
                    renderPaths(bulkList, targetVS, canvasSrcRect,
                            svScale, canvasSrcX, canvasSrcY, strokeLineWidth, null);
                    realCount.set(0);
                    bulkList.clear();
                    // Requests garbage collection after each flushed batch.
                    System.gc();

                }
            }
            // Draws the remainder, which is empty if the final path triggered a flush. Only this
            // last call receives tool, so a type 8 tool stroke is drawn once, on top.
            renderPaths(bulkList, targetVS, canvasSrcRect,
                    svScale, canvasSrcX, canvasSrcY, strokeLineWidth, tool);
        }
    }

    /**
     * 把一组 SerPath 按画笔分批画到 targetVS 上。
     * @param canvasList 要绘制的笔迹路径
     * @param targetVS 目标位图。
     * @param canvasSrcRect 操作对应的脏区（canvas 逻辑坐标系）。
     * @param svScale GL 渲染的 canvas 缩放。
     * @param canvasSrcX canvas 左上角的 x。
     * @param canvasSrcY canvas 左上角的 y。
     * @param strokeLineWidth 传给渲染器的线宽。
     * @param tool 当前 tool，可能为 null。
     */
    public synchronized void renderPaths(
            List<SerPath> canvasList,
            Bitmap targetVS,
            RectF canvasSrcRect,
            float svScale,
            float canvasSrcX,
            float canvasSrcY,
            float strokeLineWidth,
            AbstractPen tool) {

        // Returns early only when there are no paths and no tool. With paths absent but a tool
        // present, the method still renders.
        int canvasLength = canvasList.size();
        if(canvasLength == 0 && tool == null){
            return;  //无需新画画，直接中断就行
        }
        // The cache is sized to targetVS scaled by svScale.
        GLRenderCache glRenderer = GLRenderCache.getInstance(
                (int) (targetVS.getWidth() * svScale),
                (int) (targetVS.getHeight() * svScale));

        // Converts the canvas dirty rectangle into scaled bitmap pixels by subtracting the canvas
        // origin and multiplying by svScale. For example, left 300, canvasSrcX 100 and svScale 2
        // give 400. It is then clamped to the full scaled bitmap.
        RectF worldDraw = new RectF(
                (canvasSrcRect.left - canvasSrcX) * svScale,
                (canvasSrcRect.top - canvasSrcY) * svScale,
                (canvasSrcRect.right - canvasSrcX) * svScale,
                (canvasSrcRect.bottom - canvasSrcY) * svScale);
        RectF fullVs = new RectF(0.0f, 0.0f,
                targetVS.getWidth() * svScale,
                targetVS.getHeight() * svScale);
        worldDraw.intersect(fullVs);

        // 暂存图大小 = canvas 缩放后大小；偏移取 canvas 左上角。
        glRenderer.setTranslation(svScale, svScale);
        // Drawing happens in canvas coordinates, shifted by the canvas origin and scaled by the
        // translation set just above. The clip region stays in canvas coordinates.
        glRenderer.setOffset(-canvasSrcX, -canvasSrcY);
        glRenderer.uploadRegion(targetVS, fullVs);
        glRenderer.setClipRegion(canvasSrcRect);


        // The debug flag selects the merged strategy, which draws translucent paths one by one.
        // Otherwise the plain strategy folds every run of equal pens.
        if(PaintViewController.debugEnabled){
            renderBatchMerged(canvasList, canvasSrcRect, svScale, strokeLineWidth, canvasLength, glRenderer);
        } else {
            renderBatchPlain(canvasList, canvasSrcRect, svScale, strokeLineWidth, canvasLength, glRenderer);
        }
        // 当前 tool 的笔迹类型为 8 时单独绘制
        if(tool != null && tool.getPath() != null && tool.getPath().getInternalPenType() == 8){
            // The tool's type 8 stroke is drawn after the list, so it lands on top, using all of
            // its draw points.
            PenRenderDispatcher.initRenderers(tool.getPath().getPenProp(), 1f,  true);
            PenRenderDispatcher.drawPointsByType(glRenderer, tool.getPath().getInternalPenType(),tool.getPath(),  tool.getPath().getDrawPoints(), canvasSrcRect, false);
        }

        // 合成
        int[] pixels = glRenderer.readPixels(worldDraw);
        // Writes the readback at worldDraw's truncated left and top, with a stride equal to its
        // width.
        targetVS.setPixels(pixels, 0, (int) worldDraw.width(),
                (int) worldDraw.left, (int) worldDraw.top,
                (int) worldDraw.width(), (int) worldDraw.height());
        glRenderer.clearBuffers();
        // Translation is set back to 1 before release so that the svScale set here does not carry
        // into the next use.
        glRenderer.setTranslation(1, 1);
        glRenderer.clearFramebuffers();
        GLRenderCache.releaseAll();
    }

    /**
     * 相邻同画笔折叠成 segment，逐 segment 画一次。
     */
    public final void renderBatchPlain(List<SerPath> all, RectF canvasSrcRect, float svScale,
                                  float strokeLineWidth, int length, GLRenderCache renderer) {
        // Folds consecutive paths whose PenProp are equal into a segment from segmentBase to
        // segmentLast. Each segment is drawn with the pen of its first path in one inclusive
        // drawPathsByType call. An empty list runs no iterations. For example, pens A, A, B, B, A
        // draw 0..1 when B appears, then 2..3 and finally 4 alone at the end.
        PenProp prevPen = length > 0 ? all.get(0).getPenProp() : null;
        boolean segmentActive = false;
        int segmentBase = 0;
        int segmentLast = 0;
        for (int i = 0; i < length; i++) {
            SerPath serPath = all.get(i);
            int lastIndex = length - 1;
            if (i == lastIndex) {
                // On the last path, a pen change draws the pending segment and then the last path
                // alone. Otherwise the segment is extended through the last path and drawn in one
                // call.
                if (!serPath.getPenProp().equals(prevPen)) {
                    // 队尾换了画笔：先画累积的 segment，再单独画当前笔
                    PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                    PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, segmentLast, canvasSrcRect, svScale);

                    PenRenderDispatcher.initRenderers(serPath.getPenProp(), strokeLineWidth, true);
                    PenRenderDispatcher.drawPathsByType(renderer, all, lastIndex, lastIndex, canvasSrcRect, svScale);
                    continue;
                }
                // 队尾与前段同画笔，直接一次画完
                PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, i, canvasSrcRect, svScale);
            } else {
                // A pen change flushes the pending segment, and the current path starts a new one.
                // The first path only starts a segment.
                if (segmentActive) {
                    if (!serPath.getPenProp().equals(prevPen)) {
                        // 画笔变化：先把之前累积的 segment 画出再处理当前笔
                        PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                        PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, segmentLast, canvasSrcRect, svScale);
                        prevPen = serPath.getPenProp();
                        segmentBase = i;
                    }
                } else {
                    prevPen = serPath.getPenProp();
                    segmentBase = i;
                }
                segmentActive = true;
            }
            segmentLast = i;
        }
    }

    /**
     * 相邻同画笔的不透明笔迹（及类型 3）合并成 segment 一次画出；半透明笔迹逐笔绘制，类型 10 的笔迹不绘制。
     */
    public final void renderBatchMerged(List<SerPath> all, RectF canvasSrcRect, float svScale,
                                   float strokeLineWidth, int length, GLRenderCache renderer) {
        // Opaque paths and type 3 paths accumulate into segments of equal pens, as in
        // renderBatchPlain. A type 10 path or a translucent path first flushes a segment that ends
        // just before it, then clears segmentActive at the bottom of the loop. For example, pens
        // A, A, B, then a translucent T draw 0..1, then 2..2, then T alone.
        PenProp prevPen = length > 0 ? all.get(0).getPenProp() : null;
        boolean segmentActive = false;
        int segmentLast = 0;
        int segmentBase = 0;
        for (int i = 0; i < length; i++) {
            SerPath serPath = all.get(i);
            int at = serPath.getPenProp().getInternalPenType();
            // A type 10 path is never drawn itself; it only ends the pending segment.
            if (at == 10) {
                // 类型 10 不参与合并，只把紧邻的累积 segment 画出
                if (segmentActive && segmentLast == i - 1) {
                    PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                    PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, segmentLast, canvasSrcRect, svScale);
                }
            } else if (serPath.getPenProp().getAlpha() == 255 || at == 3) {
                //不透明的笔（含类型 3）：支持跨笔合并，累积 segment
                int lastIndex = length - 1;
                // For the last path: if a segment is pending and its pen equals prevPen, the range
                // from segmentBase to it is drawn in one call. Otherwise any pending segment is
                // drawn, followed by the last path alone.
                if (i == lastIndex) {
                    if (segmentActive && serPath.getPenProp().equals(prevPen)) {
                        // 队尾与前段同画笔，直接一次画完
                        PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                        PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, i, canvasSrcRect, svScale);
                        segmentLast = i;
                        continue;
                    }
                    // 队尾换了画笔：先画累积的 segment，再单独画当前笔
                    if (segmentActive) {
                        PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                        PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, segmentLast, canvasSrcRect, svScale);
                    }

                    PenRenderDispatcher.initRenderers(serPath.getPenProp(), strokeLineWidth, true);
                    PenRenderDispatcher.drawPathsByType(renderer, all, lastIndex, lastIndex, canvasSrcRect, svScale);
                    continue;
                }
                // 非队尾
                if (segmentActive) {
                    if (!serPath.getPenProp().equals(prevPen)) {
                        // 画笔变化：先把之前累积的 segment 画出再处理当前笔
                        PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                        PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, segmentLast, canvasSrcRect, svScale);
                        prevPen = serPath.getPenProp();
                        segmentBase = i;
                    }
                } else {
                    prevPen = serPath.getPenProp();
                    segmentBase = i;
                }
                segmentLast = i;
                segmentActive = true;
                // Skips the reset at the bottom of the loop so that the segment stays active for
                // the next path.
                continue;
            } else {
                //半透明的笔不合并：先把紧邻的累积 segment 画出，再单独画本笔
                if(segmentActive && segmentLast == i-1){
                    PenRenderDispatcher.initRenderers(all.get(segmentBase).getPenProp(), strokeLineWidth, true);
                    PenRenderDispatcher.drawPathsByType(renderer, all, segmentBase, segmentLast, canvasSrcRect, svScale);

                }


                //单笔单画
                PenRenderDispatcher.initRenderers(serPath.getPenProp(), strokeLineWidth, true);
                // A translucent path is drawn by itself with drawByType and is never merged with
                // its neighbours.
                PenRenderDispatcher.drawByType(serPath.getPenProp().getInternalPenType(), renderer, serPath, canvasSrcRect, svScale, true);
            }
            segmentActive = false;
        }
    }

}
