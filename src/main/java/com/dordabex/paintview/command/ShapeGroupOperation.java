/*
 * Undoes and redoes turning a shape into table groups. It holds two sets of groups, each with its
 * own rectangles, and hands both to computeChangeRectBoth. redo sets the base path's tableId and
 * table type 1 after Step.redo, while undo resets them to -1 and 0 only when a single row and
 * column remain.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;

/**
 * 图形转分组的命令
 */
public class ShapeGroupOperation extends PathOperation {

    public ArrayList<PathGroup> groups;
    public ArrayList<RectF> rects;
    /**
     * A second group list with its own rects, passed next to groups and rects in the same call.
     */
    public ArrayList<PathGroup> otherGroups;
    public ArrayList<RectF> otherRects;
    public SerPath path;
    public int tableId;

    public ShapeGroupOperation(PathInfo target, PathTable owner, RectF bounds, int startIndex,
                               int endIndex, ArrayList<PathGroup> groups,
                               ArrayList<RectF> rects, ArrayList<PathGroup> otherGroups, ArrayList<RectF> otherRects, SerPath path, int tableId) {
        super(target, owner, bounds, startIndex, endIndex);
        this.groups = groups;
        this.rects = rects;
        this.otherGroups = otherGroups;
        this.otherRects = otherRects;
        this.path = path;
        this.tableId = tableId;
    }

    @Override
    public void undo() {
        // The stroke's rectangle is read before getUndoBounds changes its mStatus to 4, then
        // merged with the returned area.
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
        owner.getBasePath().getPenProp().setTableID(tableId);
        owner.getBasePath().getPenProp().setTableType((short) 1);
        this.pathInfo.getPathInfoIndex().refreshRect(r);
    }

    @Override
    public RectF getUndoBounds() {
        path.mStatus = 4;

        RectF rectf = owner.getBasePath().getSavePointsRect();
        RectF rectF = new RectF(-bounds.left, -bounds.top, -bounds.right, -bounds.bottom);

        // Both rect lists are copied with every coordinate negated, leaving the stored rectangles
        // as they are; an empty list gives an empty copy.
        ArrayList<RectF> rectFS = new ArrayList<>();
        for (RectF rectF1:rects){
            rectFS.add(new RectF(-rectF1.left, -rectF1.top, -rectF1.right,-rectF1.bottom));
        }
        ArrayList<RectF> rectFW = new ArrayList<>();
        for (RectF rectF1:otherRects){
            rectFW.add(new RectF(-rectF1.left, -rectF1.top, -rectF1.right, -rectF1.bottom));
        }
        RectF rect = ShapeTableUtils.computeChangeRectBoth(owner, rectF,
                groups, rectFS, otherGroups, rectFW, null);
        rectf.union(rect);
        RectF superRec = super.getUndoBounds();
        if (null != superRec){
            rectf.union(superRec);
        }
        return rectf;
    }

    @Override
    public RectF getRedoBounds() {
        // Sets mStatus to 1 before computing bounds; getUndoBounds sets it to 4.
        path.mStatus = 1;
        RectF superRec = super.getRedoBounds();
        RectF rectf = owner.getBasePath().getSavePointsRect();

        // Redo passes bounds and both rect lists as stored, without negation.
        RectF rect = ShapeTableUtils.computeChangeRectBoth(owner, bounds,
                groups, rects, otherGroups, otherRects, null);
        if (null != superRec){
            rectf.union(superRec);
        }

        rectf.union(rect);
        return rectf;
    }

}
