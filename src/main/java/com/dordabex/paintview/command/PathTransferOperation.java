/*
 * Undoes and redoes moving a stroke into or out of a table group. The status field picks the
 * groups, 2 meaning columns and anything else rows, and also goes to computeChangeRect as the
 * change type. With transfer set, the bounds methods also move child paths between the last two
 * groups, so calling them changes the table.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.List;

/**
 * 转分组放置或移除的操作
 */
public class PathTransferOperation extends PathOperation {

    //转分组的笔记
    public SerPath path;
    public int status;
    //是否在最后两个分组之间转移笔记
    public boolean transfer;

    public PathTransferOperation(PathInfo target, PathTable owner, RectF bounds,
                                 int startIndex, int endIndex, SerPath path, int type, boolean transfer) {
        super(target, owner, bounds, startIndex, endIndex);
        this.path = path;
        this.status = type;
        this.transfer = transfer;
    }

    @Override
    public void undo() {
        RectF rectf = getUndoBounds();
        // When one row and one column remain, the base path's table ID is set to -1 before the
        // refresh and the undo.
        if (owner.getActiveRows().size() == 1 && owner.getActiveColumns().size() == 1) {
            owner.getBasePath().getPenProp().setTableID(-1);
        }
        this.pathInfo.getPathInfoIndex().refreshRect(rectf);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF rectf = getRedoBounds();
        this.pathInfo.getPathInfoIndex().refreshRect(rectf);
    }

    @Override
    public RectF getUndoBounds() {
        // Needs at least two groups in the chosen list; undo moves the second-to-last group's
        // visible paths into the last group before any bounds are read.
        if (transfer) {
            List<PathGroup> groups = status == 2 ? owner.getActiveColumns() : owner.getActiveRows();
            List<SerPath> paths = groups.get(groups.size() - 2).getVisibleChildPaths();
            groups.get(groups.size() - 1).getChildPaths().addAll(paths);
            groups.get(groups.size() - 2).getChildPaths().removeAll(paths);
        }
        path.mStatus = 4;
        RectF rectf = owner.getBasePath().getSavePointsRect();
        List<SerPath> list = owner.getAllPaths();
        for (SerPath lt : list) {
            RectF rct = lt.getCheckRectF(lt.getSavePointsRect(), false);
            rectf.union(rct);
        }

        RectF mask = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);
        rectf.union(ShapeTableUtils.computeChangeRect(owner, mask, this.startIndex, this.endIndex, status, null));

        RectF superRec = super.getUndoBounds();
        if (null != superRec) {
            rectf.union(superRec);
        }
        return rectf;
    }

    @Override
    public RectF getRedoBounds() {
        RectF superRec = super.getRedoBounds();
        RectF rectf = owner.getBasePath().getSavePointsRect();
        // Redo computes the bounds first and only then marks the stroke and moves the paths back,
        // the reverse of undo's order.
        RectF rec = ShapeTableUtils.computeChangeRect(owner, this.bounds, this.startIndex, this.endIndex, status, null);
        if (null != superRec) {
            rectf.union(superRec);
        }

        rectf.union(rec);

        path.mStatus = 1;
        if (transfer) {
            List<PathGroup> groups = status == 2 ? owner.getActiveColumns() : owner.getActiveRows();
            // Moves the last group's visible paths back into the second-to-last group, mirroring
            // getUndoBounds.
            List<SerPath> paths = groups.get(groups.size() - 1).getVisibleChildPaths();
            groups.get(groups.size() - 1).getChildPaths().removeAll(paths);
            groups.get(groups.size() - 2).getChildPaths().addAll(paths);
        }

        return rectf;
    }

}
