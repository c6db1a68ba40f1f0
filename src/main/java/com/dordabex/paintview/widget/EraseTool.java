/*
 * Turns eraser touch events into edits of the stroke index, in a mode chosen through
 * dispatchEvent. Mode 1 marks the individual points the eraser passes over and, on lift, splits
 * the affected paths. Modes 2 and 4 delete whole paths the eraser crosses, with a width of 1 or
 * eraserRadius. Mode 3 collects capsule shapes per path and, on lift, turns them into split
 * objects. Each step builds a hit Region from the area swept between the previous and current
 * point, asks pathIndex for paths in that y-range (scaled by the saving ratio) and, when the
 * gesture ends, records undo steps on the host and clears its redo list. setPathInfo must be
 * called before any event.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.stack.PathGroupCommand;
import com.dordabex.paintview.stack.PointEraseCommand;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.form.ChangeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EraseTool {
    /**
     * Supplies the undo and redo lists and the operation and draw listeners.
     */
    public DrawController host;
    public boolean notifyChanges;
    /**
     * hitRegion holds the eraser shape moved so the current point is the origin; clipRegion, moved
     * the same way, bounds it when converting the path to a region.
     */
    public Region clipRegion,hitRegion;
    public Path shapePath;
    /**
     * Default radius of 16 px, also used as the whole-stroke width in mode 4.
     */
    public int eraserRadius = 8*2;
    public boolean hasPendingErase;
    public long lastTime;
    /**
     * 1 point erase, 2 and 4 whole-stroke erase, 3 segment erase; other values make dispatchEvent
     * ignore input.
     */
    public int mode;
    public PointF lastPoint = new PointF();
    /**
     * Whole paths erased during the current gesture, turned into DeleteSteps on lift.
     */
    public List<SerPath> erasedPaths = new ArrayList<>();
    /**
     * Paths hit but not yet removed from the index; emptied on the next applied step.
     */
    public List<SerPath> touchedPaths = new ArrayList<>();
    public float lastX = 0,lastY = 0;
    /**
     * Points marked as erased (statusFlag 1) but not yet pushed to the index.
     */
    public List<SerPoint> pendingPoints = new ArrayList<>();
    /**
     * Points already pushed to the index during this gesture; on lift they become a
     * PointEraseCommand.
     */
    public List<SerPoint> deletedPoints = new ArrayList<>();
    /**
     * Mode 3 state per path: every capsule that touched it and the points it covered.
     */
    public Map<SerPath, EraserSplitObject.EraserData> partialErases = new HashMap<>();
    /**
     * Union of the areas changed in mode 3, handed to the PathGroupCommand.
     */
    public RectF dirtyRect = new RectF();
    /**
     * Collects the repaint rectangles of mode 1; reset only after a down or up, so moves keep
     * adding to it.
     */
    public Path eraserPath = new Path();
    public PathInfo pathInfo;
    public PathInfoIndex pathIndex;

    public EraseTool(DrawController drawController){
        this.host = drawController;
        shapePath = new Path();
        clipRegion = new Region();
        hitRegion = new Region();
    }

    /**
     * True between gestures; move and up events are ignored until a down arrives.
     */
    public boolean isUp = true;


    /**
     * Ends a gesture without recording history: erased points get statusFlag 0 and are re-sent to
     * the index with no clip path, and the whole paths erased so far go through DeleteStep.undo.
     */
    public void commitPending() {
        isUp = true;
        for (SerPoint pt : pendingPoints)
            pt.statusFlag = 0;
        pendingPoints.clear();
        if (deletedPoints.size() > 0) {
            for (SerPoint pt : deletedPoints)
                pt.statusFlag = 0;
            pathIndex.refreshSerPoints(new ArrayList<SerPoint>(deletedPoints), null);
            deletedPoints.clear();
        }
        if (hasPendingErase) {
            hasPendingErase = false;
            DeleteStep step = new DeleteStep(pathInfo, new ArrayList<SerPath>(erasedPaths));
            step.undo();
            erasedPaths.clear();
        }
    }

    /**
     * Mode 3 step: builds a capsule from the previous to the current point and records it on every
     * visible shape-1 path whose points it covers.
     */
    public final void eraseSegment(float x, float y) {
        CapsuleStroke eraser = new CapsuleStroke(eraserRadius, pathInfo
                .getDrawingRatio());
        eraser.addPoint(lastX, lastY);
        eraser.addPoint(x, y);
        RectF bounds = eraser.getBounds();
        shapePath = eraser.getPath();
        // Both the shape and its clip box are shifted so (x,y) is the origin, matching how
        // getCrossPoints tests points relative to x and y.
        shapePath.offset(-x, -y);
        clipRegion.setEmpty();
        clipRegion.set((int) (bounds.left - x), (int) (bounds.top - y),
                (int) (bounds.right - x), (int) (bounds.bottom - y));
        hitRegion.setEmpty();
        hitRegion.setPath(shapePath, clipRegion);
        boolean hasPartialHits = false;
        float scale = pathInfo.getSavingRatio();
        float top = bounds.top*scale;
        float bottom = bounds.bottom*scale;
        // Query range in saving units, as the index expects.
        List<SerPath> paths = new ArrayList<>(pathIndex.getSerPathListByY(top,bottom));//避免遍历时修改容器
        for (SerPath path : paths) {
            if (path.getPenProp().getShape() != 1
                    || !path.isVisible())
                continue;
            List<SerPoint> onPoints;
            if ((onPoints = getCrossPoints(hitRegion, path, x, y)).size() > 0) {
                EraserSplitObject.EraserData partialEraseData = partialErases
                        .get(path);
                if (partialEraseData == null) {
                    partialEraseData = new EraserSplitObject.EraserData();
                    partialErases.put(path, partialEraseData);
                }
                CapsuleStroke stroke = new CapsuleStroke(eraser);
                partialEraseData.eraserPaths.add(stroke);
                // Removing before adding keeps each point once and moves points hit again to the
                // end.
                partialEraseData.points.removeAll(onPoints);
                partialEraseData.points.addAll(onPoints);
                // The capsule is also kept on the path itself, besides the per-gesture record.
                path.mEraserPaths.add(stroke);
                hasPartialHits = true;
            }
        }
        if (hasPartialHits) {
            // The changed area is divided by the capsule's scale before the index refresh and
            // before being merged into dirtyRect.
            bounds.left /= eraser.getScale() ;
            bounds.top /= eraser.getScale() ;
            bounds.right /= eraser.getScale() ;
            bounds.bottom /= eraser.getScale() ;
            pathIndex.refreshRect(bounds);
            if(partialErases.isEmpty()){
                dirtyRect = bounds;
            }else
                dirtyRect.union(bounds);
        }
    }

    /**
     * Mode 1 handler: down stores the start point, move erases the segment, up erases the final
     * segment and turns all deleted points into split paths.
     */
    public void onPenEvent(int action, float x, float y){
        switch (action){
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                lastTime = System.currentTimeMillis();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (isUp)
                    return;
                isUp = true;
                eraseAt(x,y,true);
                if (deletedPoints.size() > 0) {
                    // Splits the affected paths at the deleted points, refreshes the index, clears
                    // redo and pushes one PointEraseCommand covering the whole gesture.
                    List<PathProvider> objs = PointDeleteObject
                            .applyPointDelete(deletedPoints,pathInfo);
                    pathIndex.refreshPointDeleteObjects(objs);
                    host.getRedoList().clear();
                    PointEraseCommand step = new PointEraseCommand(
                            pathInfo, deletedPoints, objs);
                    host.getUndoList().add(step);
                    if (host.getOperationListener() != null) {
                        host.getOperationListener().onOperation(host, 0);
                        if (host.getDrawListener() != null&&notifyChanges) {
                            ChangeData changeData = new ChangeData();
                            changeData.isNewStrokes = true;
                            // Reports each split path as deleted and its pieces as added.
                            for (PathProvider pds : objs) {
                                changeData.deleteSerPaths.add(pds
                                        .getCurrentPath());
                                changeData.addSerPaths.addAll(pds.getPaths());
                            }
                            host.getDrawListener().onDataChanged(changeData);
                        }
                    }
                }
                deletedPoints.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isUp)
                    return;
                boolean shouldApply = false;
                long curTime = System.currentTimeMillis();
                // Changes are pushed to the index at most once per millisecond; moves within the
                // same millisecond only mark points, which the next applied move or the lift
                // sends.
                if (curTime-lastTime> 0) {
                    shouldApply = true;
                    lastTime = curTime;
                }
                eraseAt(x,y,shouldApply);
                lastX = x;
                lastY = y;
                // Returning here skips the eraserPath reset, so repaint rectangles accumulate over
                // the gesture.
                return;
            default:
                return;
        }
        eraserPath.reset();
    }

    public final List<SerPoint> getCrossPoints(Region hitRegion, SerPath path,
                                          float x, float y) {
        return path.getCrossDrawPoints(hitRegion, x, y);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setPathInfo(PathInfo path){
        this.pathInfo = path;
        this.pathIndex = path.getPathInfoIndex();
    }

    /**
     * Builds a capsule: a rectangle 2*size wide along the segment plus a circle at each end.
     * Example: moving from (0,0) to (10,0) with size 16 gives angle 0, l_x 0 and l_y 16, so the
     * rectangle spans y -16 to 16.
     */
    public final void buildEraserShape(float x, float y, float lastX, float lastY, float size, RectF bounds){
        final double ang = -Math.atan2(y - lastY, x - lastX);
        final float l_x = (float) (size * Math.sin(ang));
        final float l_y = (float) (size * Math.cos(ang));
        shapePath.reset();
        shapePath.moveTo(x - l_x, y - l_y);
        shapePath.lineTo(lastX - l_x, lastY - l_y);
        shapePath.lineTo(lastX + l_x, lastY + l_y);
        shapePath.lineTo(x + l_x, y + l_y);
        shapePath.close();
        shapePath.addCircle(x, y, size, Path.Direction.CCW);
        shapePath.addCircle(lastX, lastY, size, Path.Direction.CCW);
        shapePath.offset(-x,-y);
        clipRegion.setEmpty();
        // bounds must cover the whole capsule; callers pass the segment's box padded by size on
        // every side.
        clipRegion.set((int) (bounds.left - x),(int) (bounds.top - y),(int) (bounds.right - x),(int) (bounds.bottom - y));
        hitRegion.setEmpty();
        hitRegion.setPath(shapePath, clipRegion);
    }

    public void eraseAt(float x, float y,boolean applyToPath){
        // Segment box padded by the radius on each side, e.g. (0,0) to (10,5) with radius 16 gives
        // -16,-16 to 26,21.
        RectF dirtyRect = new RectF(Math.min(lastX,x)-eraserRadius,Math.min(lastY,y)-eraserRadius,Math.max(lastX,x)+eraserRadius,Math.max(lastY,y)+eraserRadius);
        buildEraserShape(x,y,lastX,lastY,eraserRadius,dirtyRect);
        float scale = pathInfo.getSavingRatio();
        float top = dirtyRect.top*scale;
        float bottom = dirtyRect.bottom*scale;
        List<SerPath> paths = new ArrayList<>(pathIndex.getSerPathListByY(top,bottom));//避免遍历时修改容器
        RectF localRect = null;
        for(SerPath path:paths){
            // Skips paths that are not shape 1, invisible paths, and table paths whose tableID is
            // above 0 and whose tableType is 1 to 3.
            if(path.getPenProp().getShape()!= 1||(path.getPenProp().getTableID()>0&&path.getPenProp().getTableType()<4&&path.getPenProp().getTableType()>0)||!path.isVisible())
                continue;
            List<SerPoint> onPoints=getCrossPoints(hitRegion,path,x,y);
            for(SerPoint pt:onPoints){
                // A point already waiting is not counted twice, so its repaint area is added once.
                if(pendingPoints.contains(pt))continue;
                pt.statusFlag = 1;
                pendingPoints.add(pt);
                // Repaint half-size around the point, e.g. pen size 3 at ratio 1 gives 3*1*2+1 = 7
                // px.
                float ptSize = pt.serPath.getPenSize() * pt.serPath
                        .getCurDrawingRatio() * 2.f + 1.0f;
                //重绘区域
                RectF localDrawRect = new RectF(pt.x - ptSize, pt.y - ptSize, pt.x
                        +ptSize, pt.y + ptSize);
                if(localRect == null)
                    localRect = localDrawRect;
                else
                    localRect.union(localDrawRect);
            }
        }
        if(localRect!= null){
            eraserPath.addRect(localRect, Path.Direction.CW);
        }
        // When not applying, the marks stay in pendingPoints and are pushed by the next applied
        // move or the lift.
        if(pendingPoints.size()>0&&applyToPath) {
            //应用更改到数据容器
            List<SerPoint> points = this.pendingPoints;
            if(points != null&&points.size()>0) {
                pathIndex.refreshSerPoints(new ArrayList<SerPoint>(pendingPoints), eraserPath);
                deletedPoints.addAll(pendingPoints);
                pendingPoints.clear();
            }
        }
    }

    public void setNotifyChanges(boolean changed){
        notifyChanges = changed;
    }

    /**
     * Whole-stroke handler for modes 2 and 4; strokeSize is the half-width of the swept capsule.
     */
    public void handleStroke(int action, float x, float y,float strokeSize){
        boolean shouldApply;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                lastPoint.set(x,y);
                this.erasedPaths.clear();
                this.lastTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (isUp)
                    return;
                isUp = true;
                // The final segment is always applied, so no hit is left waiting in touchedPaths.
                if (eraseStrokeBetween(x,y, true,strokeSize))
                    this.hasPendingErase = true;
                if (hasPendingErase) {
                    hasPendingErase = false;
                    // One DeleteStep per erased path, so each undo restores one path; each
                    // listener call lists that path alone.
                    if (this.erasedPaths.size() > 0) {
                        host.getRedoList().clear();
                        for (SerPath erasedPath : this.erasedPaths) {
                            List<SerPath> ers = new ArrayList<>();
                            ers.add(erasedPath);
                            DeleteStep step = new DeleteStep(pathInfo,
                                    ers);
                            host.getUndoList().add(step);
                            if (host.getOperationListener() != null) {
                                host.getOperationListener().onOperation(host,
                                        0);
                                if (host.getDrawListener() != null&&notifyChanges) {
                                    ChangeData changeData = new ChangeData();
                                    changeData.isNewStrokes = true;
                                    changeData.deleteSerPaths.addAll(ers);
                                    host.getDrawListener().onDataChanged(changeData);
                                }
                            }
                        }
                    }
                    this.erasedPaths.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isUp)
                    return;
                shouldApply = false;
                long curTime = System.currentTimeMillis();
                // Same one-millisecond throttle as point erase: hits in between are only
                // collected.
                if (curTime-lastTime> 0) {
                    shouldApply = true;
                    lastTime = curTime;
                }
                if (eraseStrokeBetween(x,y,shouldApply,strokeSize))
                    this.hasPendingErase = true;
                this.lastPoint.set(x,y);
                break;
        }
    }

    public void dispatchEvent(int action, float x, float y){
        switch (mode){
            case 1:
                onPenEvent(action,x,y);
                break;
            case 4:
                // Mode 4 sweeps the full eraser radius, while mode 2 uses a width of 1, erasing
                // only paths the finger line crosses.
                handleStroke(action,x,y,eraserRadius);
                break;
            case 2:
                handleStroke(action,x,y,1);
                break;
            case 3:
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        this.lastX = x;
                        this.lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Segment erase applies every move immediately, without throttling.
                        eraseSegment(x,y);
                        this.lastX = x;
                        this.lastY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        eraseSegment(x,y);
                        // History is written only if some path was hit; the whole gesture becomes
                        // one PathGroupCommand using the accumulated dirtyRect.
                        if (partialErases.size() > 0) {
                            // 完成擦除段落，并计算重绘区域
                            List<PathProvider> objs = EraserSplitObject
                                    .createFromEraser(partialErases, pathInfo);
                            pathIndex.refreshPointDeleteObjects(objs);
                            host.getRedoList().clear();
                            PathGroupCommand step = new PathGroupCommand(
                                      pathInfo,dirtyRect,objs);
                            host.getUndoList().add(step);
                            if (host.getOperationListener() != null)
                                host.getOperationListener().onOperation(host,
                                        0);
                            partialErases.clear();
                            dirtyRect = new RectF();
                            deletedPoints.clear();
                        }
                        break;

                }
                break;
        }

    }

    public void setEraserRadius(int eraserRadius) {
        this.eraserRadius = eraserRadius;
    }

    /**
     * Builds the capsule, collects crossed paths, and removes all collected paths from the index
     * in one batch when applying; returns whether this segment hit anything.
     */
    public boolean eraseStrokeBetween(float x, float y,boolean shouldApplyToPath,float strokeSize){
        RectF dirtyRect = new RectF(Math.min(lastPoint.x,x)-strokeSize,Math.min(lastPoint.y,y)-strokeSize,Math.max(lastPoint.x,x)+strokeSize,Math.max(lastPoint.y,y)+strokeSize);
        buildEraserShape(x, y, lastPoint.x, lastPoint.y, strokeSize, dirtyRect);
        boolean hitPaths = hitPaths(dirtyRect,x,y);
        if(shouldApplyToPath&&touchedPaths.size()>0){
            //批量删除整段笔画
            pathIndex.removeSerPaths(touchedPaths, true);
            touchedPaths.clear();
        }
        return hitPaths;
    }

    /**
     * Marks each crossed path with status 4 and queues it both for index removal and for undo;
     * table paths are skipped unless their tableType is 4.
     */
    public boolean hitPaths(RectF selectRect, float x, float y) {
        boolean hasHitTest = false;
        float scale = pathInfo.getSavingRatio();
        float top = selectRect.top*scale;
        float bottom = selectRect.bottom*scale;
        List<SerPath> paths = new ArrayList<>(
                pathIndex.getSerPathListByY(top, bottom));
        for (SerPath path : paths) {
            if ((path.getPenProp().getTableID()>0&&path.getPenProp().getTableType()!=4)||!path.isVisible()||path.getPenShape()!= 1)
                continue;
            if (path.isCrossRegion(hitRegion, x, y)) {
                path.mStatus = 4;
                touchedPaths.add(path);
                erasedPaths.add(path);
                hasHitTest = true;
            }
        }
        return hasHitTest;
    }
}
