/*
 * Undoes and redoes a change that moves a list of strokes in a table. Construction itself may
 * clear the base path's table ID and type. undo restores tableId with type 1, and redo clears them
 * again when only one row and one column remain. The bounds methods flip every listed stroke's
 * mStatus and, when grouped, add or remove groupPaths from the last group, so they change state.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.List;

/**
 * 笔记位置的改变命令
 */
public class PathListOperation extends PathOperation {

    /**
     * Filled from the constructor argument named groups.
     */
    public List<SerPath> paths;
    /**
     * 1 selects rows and anything else columns; it is also the change type given to
     * computeChangeRect.
     */
    public int listType;
    public int tableId;
    public boolean grouped;
    public List<SerPath> groupPaths;

    public PathListOperation(PathInfo target, PathTable owner, RectF bounds,
                             int startIndex, int endIndex, List<SerPath> groups, int type,
                             int tableId, boolean grouped, List<SerPath> groupPaths) {
        super(target, owner, bounds, startIndex, endIndex);
        this.paths = groups;
        this.listType = type;
        this.tableId = tableId;
        this.grouped = grouped;
        this.groupPaths = groupPaths;

        // Runs at construction, so building the command already changes the base path when one row
        // and one column are left.
        if (owner.getActiveRows().size() == 1 && owner.getActiveColumns().size() == 1) {
            owner.getBasePath().getPenProp().setTableID(-1);
            owner.getBasePath().getPenProp().setTableType((short) 0);
        }
    }

    @Override
    public void undo() {
        RectF r = getUndoBounds();
        // Restored with no size check, unlike the reset in redo.
        owner.getBasePath().getPenProp().setTableID(tableId);
        owner.getBasePath().getPenProp().setTableType((short) 1);
        this.pathInfo.getPathInfoIndex().refreshRect(r);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF r = getRedoBounds();
        if (owner.getActiveRows().size() == 1 && owner.getActiveColumns().size() == 1) {
            owner.getBasePath().getPenProp().setTableID(-1);
            owner.getBasePath().getPenProp().setTableType((short) 0);
        }
        this.pathInfo.getPathInfoIndex().refreshRect(r);
    }

    @Override
    public RectF getUndoBounds() {
        // Removes groupPaths from the last group before reading bounds; the chosen list needs at
        // least one group.
        if (grouped) {
            List<PathGroup> groups = listType == 1 ? owner.getActiveRows() : owner.getActiveColumns();
            groups.get(groups.size() - 1).getChildPaths().removeAll(groupPaths);
        }
        RectF rectf = owner.getBasePath().getSavePointsRect();
        List<SerPath> list = owner.getAllPaths();
        for (SerPath lt : list) {
            RectF rct = lt.getCheckRectF(lt.getSavePointsRect(), false);
            rectf.union(rct);
        }

        // Undo sets listed strokes to mStatus 1 and redo sets them to 4, the reverse of the other
        // operations in this package.
        for (SerPath lt : paths) {
            lt.mStatus = 1;
        }

        RectF rectF = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);
        rectf.union(ShapeTableUtils.computeChangeRect(owner, rectF, this.startIndex, this.endIndex, listType, null));
        RectF superBound = super.getUndoBounds();
        if (null != superBound){
            rectf.union(superBound);
        }
        return rectf;
    }

    @Override
    public RectF getRedoBounds() {
        RectF superBound =  super.getRedoBounds();
        RectF rectf = owner.getBasePath().getSavePointsRect();
        List<SerPath> list = owner.getAllPaths();
        for (SerPath lt : list) {
            RectF rct = lt.getCheckRectF(lt.getSavePointsRect(), false);
            rectf.union(rct);
        }

        RectF rect = ShapeTableUtils.computeChangeRect(owner, bounds, this.startIndex, this.endIndex, listType,null);
        if (null != superBound){
            rectf.union(superBound);
        }
        rectf.union(rect);

        for (SerPath path : paths) {
            path.mStatus = 4;
        }

        // Redo re-adds groupPaths to the last group only after the bounds are computed.
        if (grouped) {
            List<PathGroup> groups = listType == 1 ? owner.getActiveRows() : owner.getActiveColumns();
            groups.get(groups.size() - 1).getChildPaths().addAll(groupPaths);
        }

        return rectf;
    }

}
