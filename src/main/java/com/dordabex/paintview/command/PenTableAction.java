/*
 * Records a pen-to-table change so it can be undone and redone. On top of the base PathOperation
 * steps, it switches the owner table's base-path pen properties between the stored table ID with
 * type 1 and -1 with type 0. It sets the status of path to 4 on undo and 1 on redo, and refreshes
 * the index over the union of the affected rectangles. Bounds and rects go to
 * ShapeTableUtils.computeChangeRectByType unchanged for redo and negated for undo.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;

/**
 * Describe: 钢笔转表格撤销/重做命令。
 */
public class PenTableAction extends PathOperation{
    /**
     * 参与计算的路径组。
     */
    public ArrayList<PathGroup> groups;
    /**
     * 各图形对应的矩形。
     */
    public ArrayList<RectF> rects;
    /**
     * 撤销/重做时改变状态的路径。
     */
    public SerPath path;

    /**
     * 重做时设置的表格ID。
     */
    public int tableId;

    public PenTableAction(PathInfo info, PathTable owner, RectF bounds, int toDeleteGroupIndex, int newAddedStartIndex, ArrayList<PathGroup> groups, ArrayList<RectF> rects, SerPath path, int tableId) {
        super(info, owner, bounds, toDeleteGroupIndex, newAddedStartIndex);
        this.groups = groups;
        this.rects = rects;
        this.path = path;
        this.tableId = tableId;
    }
    @Override
    public void undo() {
        // The refresh area is computed, and getUndoBounds sets the path status, before super.undo
        // runs.
        RectF rect = path.getSavePointsRect();
        rect.union(getUndoBounds());
        pathInfo.getPathInfoIndex().refreshRect(rect);
        // Table ID and type are cleared only when the owner is down to exactly one active row and
        // one active column.
        if (owner.getActiveRows().size() == 1 && owner.getActiveColumns().size() == 1) {
            owner.getBasePath().getPenProp().setTableID(-1);
            owner.getBasePath().getPenProp().setTableType((short) 0);
        }
        super.undo();
    }

    @Override
    public void redo() {
        // Unlike undo, the base redo runs first, and the refresh comes after the table properties
        // are set.
        super.redo();
        RectF rect = path.getSavePointsRect();
        rect.union(getRedoBounds());
        owner.getBasePath().getPenProp().setTableID(tableId);
        owner.getBasePath().getPenProp().setTableType((short) 1);
        pathInfo.getPathInfoIndex().refreshRect(rect);
    }


    @Override
    public RectF getUndoBounds() {
        path.mStatus = 4;
        RectF pathRect = owner.getBasePath().getSavePointsRect();
        // 撤销时使用取反后的矩形
        RectF oldBounds = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);
        ArrayList<RectF> oldRects = new ArrayList<RectF>();
        for (RectF rect : rects) {
            oldRects.add(new RectF(-rect.left, -rect.top, -rect.right, -rect.bottom));
        }
        RectF rect = ShapeTableUtils.computeChangeRectByType(owner, oldBounds, groups, oldRects, 1, null);
        pathRect.union(rect);
        RectF boundsDel = super.getUndoBounds();
        if(boundsDel != null){
            pathRect.union(boundsDel);
        }
        return pathRect;
    }

    @Override
    public RectF getRedoBounds() {
        path.mStatus = 1;
        RectF rectF = super.getRedoBounds();
        RectF b = owner.getBasePath().getSavePointsRect();
        RectF undoBounds = ShapeTableUtils.computeChangeRectByType(owner, bounds, groups, rects, 1, null);
        if(rectF != null){
            b.union(rectF);
        }
        b.union(undoBounds);
        return b;
    }
}
