/*
 * Erases parts of a stroke and splits what remains into new strokes. createFromEraser builds one
 * object per source SerPath, runs eraseAndSplit, then removes the applied eraser strokes from the
 * source. eraseAndSplit flags each given point whose pen footprint lies wholly inside the eraser
 * area, walks the source's draw points from the end, and starts a new SerPath for each unbroken
 * run of unflagged points, scaling save points by the saving ratio. Closed shapes get their end
 * pieces rejoined, and flags are reset afterwards.
 */
package com.dordabex.paintview.widget;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.FlatPen;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EraserSplitObject implements PathProvider{

    public SerPath serPath;
    /**
     * Input for one source path: the eraser strokes to apply and the points to test against them.
     */
    public static class EraserData{
        public List<CapsuleStroke> eraserPaths = new ArrayList<>();
        public List<SerPoint> points = new ArrayList<>();
    }
    /**
     * Pieces from eraseAndSplit, ordered from the end of the source stroke towards its start.
     */
    public List<SerPath> newSerPaths = new ArrayList<>();
    public List<CapsuleStroke> eraserPaths = new ArrayList<>();

    /**
     * 从橡皮擦映射Map中生成对象列表
     */
    public static List<PathProvider> createFromEraser(Map<SerPath, EraserData> eraserPaths, PathInfo ctx){
        List<PathProvider> objectList = new ArrayList<>();
        for (SerPath path : eraserPaths.keySet()) {
            EraserData eraserData = eraserPaths.get(path);
            if (null == eraserData) {
                continue;
            }
            List<CapsuleStroke> eraserPathList = eraserData.eraserPaths;
            EraserSplitObject object = new EraserSplitObject(path, eraserPathList);
            object.eraseAndSplit(ctx, eraserData.points);
            object.serPath.mEraserPaths.removeAll(eraserPathList);
            objectList.add(object);
        }
        return objectList;
    }

    public void eraseAndSplit(PathInfo ctx, List<SerPoint> erasePoints){
        //获取被擦除区域
        RectF eraserRect = new RectF();
        Path eraserPath = serPath.getEraserPath();
        eraserPath.computeBounds(eraserRect, true);
        // Shifting by the negated top-left puts the eraser bounds at the origin, so the clip
        // rectangle, the eraser region and every footprint, which gets the same shift, share one
        // integer grid.
        float dx = -eraserRect.left;
        float dy = -eraserRect.top;
        //区域统一坐标系
        eraserRect.offset(dx, dy);
        Region clip = new Region((int) eraserRect.left, (int) eraserRect.top, (int) eraserRect.right, (int) eraserRect.bottom);
        eraserPath.offset(dx, dy);
        Region eraseRegion = new Region();
        eraseRegion.setPath(eraserPath, clip);
        RegionIterator eraseIterator = new RegionIterator(eraseRegion);
        AbstractPen penTool = StrokeDrawController.createPenTool(serPath.getPenProp(), ctx.getDrawingRatio(), true);
        IInkPenDrawTool drawTool = penTool.getDrawTool();
        Path cPath = new Path();
        Region region = new Region();
        for (SerPoint cp : erasePoints) {
            cPath.reset();
            float finalPenSize = drawTool.calFinalPenSize(cp.pressure, cp.tilt);
            // The footprint size is a quarter of the pressure- and tilt-based pen size: a circle
            // of that radius, or for FlatPen a rectangle reaching size/flatRatio to each side and
            // size up and down. A final size of 8 gives a circle of radius 2.
            finalPenSize = finalPenSize / 4;
            if (penTool instanceof FlatPen){
                float halfWidth = finalPenSize / FlatPen.flatRatio;
                //构造Path
                float left, top, right, bottom;
                left = cp.x - halfWidth;
                top = cp.y - finalPenSize * 1;
                right = cp.x + halfWidth;
                bottom = cp.y + finalPenSize * 1;
                cPath.addRect(left, top, right, bottom, Path.Direction.CCW);
            }else {
                cPath.addCircle(cp.x, cp.y, finalPenSize, Path.Direction.CCW);
            }
            //判定该点是否完全位于擦除区域内
            cPath.offset(dx, dy);
            region.setEmpty();
            RectF pointRect = new RectF();
            cPath.computeBounds(pointRect, true);
            Region pointClip = new Region((int) Math.floor(pointRect.left), (int) Math.floor(pointRect.top),
                    (int) Math.ceil(pointRect.right), (int) Math.ceil(pointRect.bottom));
            region.setPath(cPath, pointClip);
            // Subtracting the eraser region leaves nothing only when the whole footprint is
            // fully covered; op then returns false and the point is flagged 1. Partly covered
            // points stay.
            boolean result = region.op(eraseRegion, Region.Op.DIFFERENCE);
            if (result == false){
                cp.statusFlag = 1;
            }
        }
        // The source gets status 4; each finished piece gets status 1.
        serPath.mStatus = 4;
        float savingRatio = ctx.getSavingRatio();
        SerPath serPath = ctx.createSerPath(this.serPath.getPenProp(), null);
        SerPoint keepPoint = null;
        PointF downPoint = this.serPath.downPoint;
        // Without a down point, the first draw point is used, which needs a non-empty draw list;
        // each piece gets its own copy.
        if (null == downPoint) {
            SerPoint drawPoint = this.serPath.getDrawPoints().get(0);
            downPoint = new PointF(drawPoint.x, drawPoint.y);
        }
        serPath.downPoint = new PointF(downPoint.x, downPoint.y);
        //降序遍历
        for (int saveI = this.serPath.mSavePoints.size() - 1; saveI >= 0; saveI--){
            // Only save points with a non-empty list in saveToDrawMap take part; the draw points
            // come from those lists.
            SerPoint saveV = this.serPath.mSavePoints.get(saveI);
            List<SerPoint> drawPoints = this.serPath.saveToDrawMap.get(saveV);
            if (null == drawPoints || drawPoints.size() == 0){
                continue;
            }
            for (int svI = drawPoints.size() - 1; svI >= 0; svI--){
                SerPoint v = drawPoints.get(svI);
                // A kept point extends the open run; the first point of a run also opens it with a
                // save point times the saving ratio, e.g. (10, 20) with ratio 2 gives (20, 40).
                if (v.statusFlag == 0){
                    if (null == keepPoint) {
                        float rX = v.x * savingRatio;
                        float rY = v.y * savingRatio;
                        SerPoint sV = new SerPoint(rX, rY, v.pressure,
                                v.tilt, v.time);
                        serPath.addSavePoint(sV);
                        serPath.setCurSavePoint(sV);
                    }
                    serPath.addDrawPoint(v);
                    keepPoint = v;
                }else if (null != keepPoint){//分离
                    float rX = keepPoint.x * savingRatio;
                    float rY = keepPoint.y * savingRatio;
                    SerPoint sV = new SerPoint(rX, rY, keepPoint.pressure,
                            keepPoint.tilt, keepPoint.time);
                    serPath.addSavePoint(sV);
                    inheritFrom(serPath, this.serPath);
                    serPath.mStatus = 1;
                    newSerPaths.add(serPath);
                    serPath = ctx.createSerPath(this.serPath.getPenProp(), null);
                    serPath.downPoint = new PointF(downPoint.x, downPoint.y);
                    keepPoint = null;
                }
            }
            //若最后的点都有效，则存储一个点
            if (null != keepPoint){
                float rX = keepPoint.x * savingRatio;
                float rY = keepPoint.y * savingRatio;
                SerPoint sV = new SerPoint(rX, rY, keepPoint.pressure,
                        keepPoint.tilt, keepPoint.time);
                serPath.addSavePoint(sV);
                serPath.setCurSavePoint(sV);
            }
        }
        // A run still open at the source's first point is closed with a save point holding only
        // coordinates and pressure. Example: flags 0,0,1,0 on draw points 0 to 3 give piece A from
        // point 3, then piece B from points 1 and 0, so newSerPaths is [A, B].
        if(null != keepPoint){
            float rX = keepPoint.x * savingRatio;
            float rY = keepPoint.y * savingRatio;
            serPath.addSavePoint(new SerPoint(rX, rY, keepPoint.pressure));
            inheritFrom(serPath, this.serPath);
            serPath.mStatus = 1;
            newSerPaths.add(serPath);
        }
        // For a closed shape whose first and last draw points both survived, the last piece in the
        // list holds the stroke start and the first holds its end, so the start piece's save
        // points and mapped draw points are appended to the end piece, rejoining the seam, and the
        // emptied start piece is dropped.
        if(RecognizeShapeData.isClose(this.serPath.getPenProp().getShape2())){
            int drawCount = this.serPath.getDrawPoints().size();
            SerPoint first = this.serPath.getDrawPoints().get(0);
            SerPoint last = this.serPath.getDrawPoints().get(drawCount - 1);
            if (first.statusFlag != 1 && last.statusFlag != 1){//首末点都有效的情况下进行连接
                int size = newSerPaths.size();
                if (size >= 2){//需要至少有2个可连接的点集
                    SerPath tail = newSerPaths.get(size - 1);
                    SerPath head = newSerPaths.get(0);
                    newSerPaths.remove(tail);
                    for (SerPoint savePoint : tail.mSavePoints) {
                        head.addSavePoint(savePoint);
                        List<SerPoint> drawPoints = tail.saveToDrawMap.get(savePoint);
                        if (null != drawPoints){
                            head.saveDrawPointsToMap(savePoint, drawPoints);
                            head.getDrawPoints().addAll(drawPoints);
                        }
                    }
                    tail.mSavePoints.clear();
                    tail.getDrawPoints().clear();
                    tail.saveToDrawMap.clear();
                }
            }
        }
        //恢复所有点状态
        for (SerPoint cp : erasePoints){
            cp.statusFlag = 0;
        }
    }

    /**
     * 继承原笔画属性
     */
    public final void inheritFrom(SerPath childPath, SerPath parentPath) {
        // Pieces are built backwards, so the save list, the draw list and each mapped draw list
        // are reversed into source order.
        Collections.reverse(childPath.mSavePoints);
        Collections.reverse(childPath.getDrawPoints());
        for (SerPoint saveV : childPath.mSavePoints) {
            List<SerPoint> drawPoints = childPath.saveToDrawMap.get(saveV);
            if (null != drawPoints && drawPoints.size() > 0) {
                Collections.reverse(drawPoints);
            }
        }
        // The piece keeps the source's ID and pen settings, with shape2 set to 0.
        childPath.setID(parentPath.getID());
        childPath.getPenProp().setShape2((short) 0);
        childPath.setPenType(parentPath.getPenType());
        childPath.setPenSize(parentPath.getPenSize());
        childPath.setPenShape(parentPath.getPenShape());
        childPath.setPenColor(parentPath.getPenColorIndex());
        childPath.setDrawingPointsRatio(parentPath.getCurDrawingRatio());
        // Eraser strokes of the serPath field are deep-copied through the CapsuleStroke copy
        // constructor, so every piece owns its own copies.
        ArrayList<CapsuleStroke> tempList = childPath.mEraserPaths;
        List<CapsuleStroke> copyStrokes = new ArrayList<>();
        for (CapsuleStroke cs : serPath.mEraserPaths) {
            copyStrokes.add(new CapsuleStroke(cs));
        }
        tempList.addAll(copyStrokes);
        // Callers replace this status with 1 right after.
        childPath.mStatus = 2;
    }

    /**
     * The given eraser strokes are copied into this object's own list.
     */
    public EraserSplitObject(SerPath serPath, List<CapsuleStroke> eraserPaths){
        this.serPath = serPath;
        this.eraserPaths.addAll(eraserPaths);
    }

    @Override
    public SerPath getCurrentPath() {
        return serPath;
    }

    /**
     * 获取所有生成的SerPath
     */
    @Override
    public List<SerPath> getPaths() {
        return newSerPaths;
    }

    /**
     * Equality and hash rest only on the source path, so two objects for the same SerPath are
     * equal whatever pieces they hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EraserSplitObject.class != o.getClass()) return false;
        EraserSplitObject that = (EraserSplitObject) o;
        return Objects.equals(serPath, that.serPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serPath);
    }

}
