/*
 * Deletes selected points from strokes by splitting each affected SerPath into new strokes built
 * from the unbroken runs of remaining points. applyPointDelete gathers the distinct source paths
 * of the selected points, builds one object per path, then swaps each source for its pieces in the
 * path index without notifying. The constructor drops every draw point whose statusFlag is not 0,
 * adds the pieces to any table row and column that holds the source, and rejoins the end pieces of
 * a closed shape.
 */
package com.dordabex.paintview.widget;

import android.graphics.PointF;
import android.util.Log;

import com.dordabex.paintview.command.PathGroup;
import com.dordabex.paintview.command.PathTable;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointDeleteObject implements PathProvider{

    public SerPath oldSerPath;
    /**
     * Pieces in the order they were cut, from the end of the source towards its start.
     */
    public List<SerPath> newSerPaths = new ArrayList<>();

    /**
     * The same split as eraseAndSplit without a region test: walking save points and their mapped
     * draw points from the end, each run of points with statusFlag 0 becomes one SerPath, its save
     * points scaled by the saving ratio. Flags are read here, never reset.
     */
    public PointDeleteObject(SerPath oldSerPath, PathInfo ctx) {
        this.oldSerPath = oldSerPath;
        this.oldSerPath.mStatus = 4;
        SerPoint keepPoint = null;
        float savingRatio = ctx.getSavingRatio();
        SerPath serPath = ctx.createSerPath(this.oldSerPath.getPenProp(), null);
        PointF downPoint = this.oldSerPath.downPoint;
        // The first draw point stands in for a missing down point, which needs at least one draw
        // point.
        if (null == downPoint) {
            SerPoint drawPoint = this.oldSerPath.getDrawPoints().get(0);
            downPoint = new PointF(drawPoint.x, drawPoint.y);
        }
        serPath.downPoint = new PointF(downPoint.x, downPoint.y);
        //降序遍历
        for (int saveI = this.oldSerPath.mSavePoints.size() - 1; saveI >= 0; saveI--){
            SerPoint saveV = this.oldSerPath.mSavePoints.get(saveI);
            List<SerPoint> drawPoints = this.oldSerPath.saveToDrawMap.get(saveV);
            if (null == drawPoints || drawPoints.size() == 0){
                continue;
            }
            for (int svI = drawPoints.size() - 1; svI >= 0; svI--){
                SerPoint v = drawPoints.get(svI);
                // With ratio 2, a run starting at draw point (5, 7) opens with save point (10,
                // 14).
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
                    inheritFrom(serPath, this.oldSerPath);
                    serPath.mStatus = 1;
                    newSerPaths.add(serPath);
                    keepPoint = null;
                    serPath = ctx.createSerPath(this.oldSerPath.getPenProp(), null);
                    serPath.downPoint = new PointF(downPoint.x, downPoint.y);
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
        // Closes the run that reaches the source's first point.
        if(null != keepPoint){
            float rX = keepPoint.x * savingRatio;
            float rY = keepPoint.y * savingRatio;
            serPath.addSavePoint(new SerPoint(rX, rY, keepPoint.pressure));
            inheritFrom(serPath, this.oldSerPath);
            serPath.mStatus = 1;
            newSerPaths.add(serPath);
        }
        // Each piece gets table type 4 and the source's table ID and is appended to both the row
        // and column group; null groups are skipped.
        ArrayList<PathGroup> pathGroups = findTableEntries(oldSerPath, ctx);
        for (PathGroup group : pathGroups) {
            if (null != group) {
                for (SerPath p : newSerPaths) {
                    p.getPenProp().setTableType((short) 4);
                    p.getPenProp().setTableID(oldSerPath.getPenProp().getTableID());
                    List<SerPath> childPaths = group.getChildPaths();
                    childPaths.add(p);
                }
            }
        }
        // Logged at error level on every split.
        Log.e("PointDeleteObject", new StringBuilder().append("oldSerPath:")
                .append(this.oldSerPath.getID()).append(", newSerPathList:")
                .append(newSerPaths.size()).toString());
        // When both first and last draw points were kept, the start piece sits last in the list
        // and is appended to the first, end piece; here points go through addDrawPoint and
        // setCurSavePoint, and the emptied piece gets status 4.
        if(RecognizeShapeData.isClose(this.oldSerPath.getPenProp().getShape2())){
            int drawCount = this.oldSerPath.getDrawPoints().size();
            SerPoint first = this.oldSerPath.getDrawPoints().get(0);
            SerPoint last = this.oldSerPath.getDrawPoints().get(drawCount - 1);
            if (first.statusFlag != 1 && last.statusFlag != 1){//首末点都有效的情况下进行连接
                int size = newSerPaths.size();
                if (size >= 2){//需要至少有2个可连接的点集
                    SerPath tail = newSerPaths.get(size - 1);
                    SerPath head = newSerPaths.get(0);
                    newSerPaths.remove(tail);
                    for (SerPoint savePoint : tail.mSavePoints) {
                        head.addSavePoint(savePoint);
                        head.setCurSavePoint(savePoint);
                        List<SerPoint> drawPoints = tail.saveToDrawMap.get(savePoint);
                        if (null != drawPoints){
                            for (SerPoint drawPoint : drawPoints) {
                                head.addDrawPoint(drawPoint);
                            }
                        }
                    }
                    tail.mSavePoints.clear();
                    tail.mStatus = 4;
                    tail.getDrawPoints().clear();
                    tail.saveToDrawMap.clear();
                }
            }
        }
    }

    /**
     * 继承原笔画属性
     */
    public final void inheritFrom(SerPath childPath, SerPath parentPath) {
        // Reverses the backward-built lists into source order and copies ID and pen settings; no
        // eraser strokes are copied here.
        Collections.reverse(childPath.mSavePoints);
        Collections.reverse(childPath.getDrawPoints());
        for (SerPoint saveV : childPath.mSavePoints) {
            List<SerPoint> drawPoints = childPath.saveToDrawMap.get(saveV);
            if (null != drawPoints && drawPoints.size() > 0) {
                Collections.reverse(drawPoints);
            }
        }

        childPath.setID(parentPath.getID());
        childPath.getPenProp().setShape2((short) 0);
        childPath.setPenType(parentPath.getPenType());
        childPath.setPenSize(parentPath.getPenSize());
        childPath.setPenShape(parentPath.getPenShape());
        childPath.setPenColor(parentPath.getPenColorIndex());
        childPath.setDrawingPointsRatio(parentPath.getCurDrawingRatio());
        childPath.mStatus = 2;
    }

    /**
     * Distinct paths are gathered in first-seen order through List.contains. All objects are built
     * before the index changes, then each source is removed and its pieces added with no
     * notification sent from here.
     */
    public static List<PathProvider> applyPointDelete(List<SerPoint> selectedPoints, PathInfo ctx) {
        //构造操作命令
        List<SerPath> editSerPaths = new ArrayList<>();
        for (SerPoint point : selectedPoints) {
            if (!editSerPaths.contains(point.serPath)) {
                editSerPaths.add(point.serPath);
            }
        }
        List<PathProvider> objects = new ArrayList<>();
        for (SerPath oldSerPath : editSerPaths) {
            objects.add(new PointDeleteObject(oldSerPath, ctx));
        }

        for (PathProvider provider : objects) {
            ctx.getPathInfoIndex().removeSerPathNotNotify(provider.getCurrentPath());
            ctx.getPathInfoIndex().addSerPathsNotNotify(provider.getPaths());
        }

        return objects;
    }


    @Override
    public SerPath getCurrentPath() {
        return oldSerPath;
    }


    /**
     * Scans tables in order and stops at the first whose row contains the path, returning that row
     * and the column found for it, which can be null; an empty list means no table holds the path.
     */
    public ArrayList<PathGroup> findTableEntries(SerPath path, PathInfo info){
        ArrayList<PathGroup> paths = new ArrayList<>();

        List<PathTable> tables = info.tableManage.getLayers();
        PathGroup rowGroup;
        PathGroup columnGroup;

        for (PathTable t : tables) {
            rowGroup = t.findRowContaining(path);
            columnGroup = t.findColumnContaining(path);

            if (t.findRowContaining(path) != null){
                paths.add(rowGroup);
                paths.add(columnGroup);
                break;
            }
        }

        return paths;
    }

    /**
     * The pieces that applyPointDelete adds to the index in place of the source.
     */
    @Override
    public List<SerPath> getPaths() {
        return newSerPaths;
    }
}
