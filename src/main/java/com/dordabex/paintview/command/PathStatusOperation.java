/*
 * Records a status change of one stroke inside a table. undo and redo each ask their bounds method
 * for the changed area, which also sets the stroke's mStatus, and then refresh that area through
 * the path index. undo refreshes before calling Step.undo, while redo refreshes after Step.redo.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.List;

/**
 * 表格内笔记状态变更的操作
 */
public class PathStatusOperation extends PathOperation {

    public SerPath path;
    public int status;

    public PathStatusOperation(PathInfo target, PathTable owner, RectF bounds,
                               int startIndex, int endIndex, SerPath path, int status) {
        super(target, owner, bounds, startIndex, endIndex);
        this.path = path;
        this.status = status;
    }

    @Override
    public void undo() {

        // The stroke's own rectangle is taken before getUndoBounds sets mStatus to 4, then merged
        // with the returned area.
        RectF rectf = path.getSavePointsRect();
        rectf.union(this.getUndoBounds());

        // Only status 1 touches the table's modified flag; undo clears it and redo sets it again.
        if (status == 1) {
            owner.modified = false;
        }

        this.pathInfo.getPathInfoIndex().refreshRect(rectf);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF rectf = path.getSavePointsRect();
        rectf.union(this.getRedoBounds());

        if (status == 1) {
            owner.modified = true;
        }
        this.pathInfo.getPathInfoIndex().refreshRect(rectf);
    }

    @Override
    public RectF getUndoBounds() {
        // The bounds methods have side effects: they set mStatus, to 4 here and to 1 on redo, so
        // they are not pure queries.
        path.mStatus = 4;
        RectF rectf = path.getCheckRectF(path.getSavePointsRect(), false);
        List<SerPath> list = owner.getAllPaths();
        for (SerPath lt : list) {
            RectF rct = lt.getCheckRectF(lt.getSavePointsRect(), false);
            rectf.union(rct);
        }

        // Each coordinate of bounds is negated, the opposite of what getRedoBounds passes; e.g.
        // (2,3,8,9) becomes (-2,-3,-8,-9).
        RectF mask = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);
        rectf.union(ShapeTableUtils.computeChangeRect(owner, mask,
                startIndex, endIndex, 3, null));

        RectF superRec = super.getUndoBounds();
        if (null != superRec){
            rectf.union(superRec);
        }
        return rectf;
    }

    @Override
    public RectF getRedoBounds() {
        path.mStatus = 1;
        RectF superRec = super.getRedoBounds();
        RectF rectf = owner.getBasePath().getSavePointsRect();
        RectF rec = ShapeTableUtils.computeChangeRect(owner, this.bounds, this.startIndex, this.endIndex, 3, null);
        if (null != superRec){
            rectf.union(superRec);
        }
        rectf.union(rec);
        return rectf;
    }

}
