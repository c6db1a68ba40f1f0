/*
 * Undoes and redoes a shape change in a table with no stroke status or group changes. Both
 * directions only recompute the changed area from the table strokes and ShapeTableUtils and
 * refresh it, undo before Step.undo and redo after Step.redo.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.List;

public class ShapeOperation extends PathOperation {
    /**
     * Passed straight to computeChangeRect as the change type in both directions.
     */
    public int type;

    public ShapeOperation(PathInfo target, PathTable owner, RectF bounds,
                          int startIndex, int endIndex, int type) {
        super(target, owner, bounds, startIndex, endIndex);
        this.type = type;
    }

    @Override
    public void undo() {
        RectF r = this.getUndoBounds();
        this.pathInfo.getPathInfoIndex().refreshRect(r);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF r = this.getRedoBounds();
        this.pathInfo.getPathInfoIndex().refreshRect(r);
    }

    @Override
    public RectF getUndoBounds() {

        RectF rectf = owner.getBasePath().getSavePointsRect();
        List<SerPath> list = owner.getAllPaths();
        for (SerPath lt : list) {
            RectF rct = lt.getCheckRectF(lt.getSavePointsRect(), false);
            rectf.union(rct);
        }

        // Negates each coordinate of bounds, so undo and redo hand computeChangeRect opposite
        // rectangles.
        RectF mask = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);
        rectf.union(ShapeTableUtils.computeChangeRect(owner, mask, this.startIndex, this.endIndex, type, null));

        RectF superRec = super.getUndoBounds();
        if (null != superRec){
            rectf.union(superRec);
        }
        return rectf;
    }

    @Override
    public RectF getRedoBounds() {
        RectF superRec = super.getRedoBounds();
        // Unlike undo, redo does not merge in each table stroke's check rectangle.
        RectF rectf = owner.getBasePath().getSavePointsRect();
        RectF rec = ShapeTableUtils.computeChangeRect(owner, this.bounds, this.startIndex, this.endIndex, type, null);
        if (null != superRec){
            rectf.union(superRec);
        }

        rectf.union(rec);

        return rectf;
    }

}
