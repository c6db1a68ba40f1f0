/*
 * Undoes and redoes merging groups of a table. redo applies tableId and table type 1 to the base
 * path after Step.redo, while undo resets them to -1 and 0 only when a single row and column
 * remain. Both directions widen the refreshed area with the merged stroke's rectangle.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;

/**
 * 合并分组的操作
 */
public class MultiGroupOperation extends PathOperation {

    //合并的路径
    public SerPath path;
    public ArrayList<PathGroup> groups;
    public ArrayList<RectF> rects;
    public int tableId;

    public MultiGroupOperation(PathInfo target, PathTable owner, RectF bounds, int startIndex,
                               int endIndex, ArrayList<PathGroup> groups,
                               ArrayList<RectF> rects, SerPath path, int tableId) {
        super(target, owner, bounds, startIndex, endIndex);
        this.groups = groups;
        this.rects = rects;
        this.path = path;
        this.tableId = tableId;
    }

    @Override
    public void undo() {
        RectF r = path.getSavePointsRect();
        r.union(this.getUndoBounds());
        this.pathInfo.getPathInfoIndex().refreshRect(r);
        if (owner.getActiveRows().size() == 1 && owner.getActiveColumns().size() == 1) {
            owner.getBasePath().getPenProp().setTableID(-1);
            owner.getBasePath().getPenProp().setTableType((short) 0);
        }
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF r = path.getSavePointsRect();
        r.union(this.getRedoBounds());
        // Restored unconditionally, unlike undo's reset, which depends on the table's size.
        owner.getBasePath().getPenProp().setTableID(tableId);
        owner.getBasePath().getPenProp().setTableType((short) 1);
        this.pathInfo.getPathInfoIndex().refreshRect(r);
    }

    @Override
    public RectF getUndoBounds() {
        // Sets the merged stroke's mStatus to 4; getRedoBounds sets it back to 1.
        path.mStatus = 4;
        RectF rectf = owner.getBasePath().getSavePointsRect();

        // Builds negated copies of bounds and of every rect, so the stored rectangles stay
        // unchanged; e.g. (0,0,30,10) becomes (0,0,-30,-10).
        RectF rectF = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);
        ArrayList<RectF> rectFS = new ArrayList<>();
        for (RectF rectF1:rects){
            rectFS.add(new RectF(-rectF1.left, -rectF1.top, -rectF1.right, -rectF1.bottom));
        }

        // Type 2 is fixed here in both directions; only the rectangles differ between undo and
        // redo.
        RectF rect = ShapeTableUtils.computeChangeRectByType(owner, rectF,
                groups, rectFS, 2, null);
        rectf.union(rect);
        RectF superBound = super.getUndoBounds();
        if (null != superBound){
            rectf.union(superBound);
        }
        return rectf;
    }

    @Override
    public RectF getRedoBounds() {
        path.mStatus = 1;
        RectF superBound = super.getRedoBounds();
        RectF rectf = owner.getBasePath().getSavePointsRect();

        // Redo passes the stored bounds and rects unchanged.
        RectF rect = ShapeTableUtils.computeChangeRectByType(owner, bounds,
                groups, rects, 2, null);
        if (null != superBound){
            rectf.union(superBound);
        }
        rectf.union(rect);
        return rectf;
    }

}
