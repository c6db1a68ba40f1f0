/*
 * Records an edit of one path's data as an old and a new EditData. undo applies newData to the
 * path and redo applies oldData. Each time the path is taken out of the index first, re-added
 * after, and the union of the areas before and after is refreshed. The bounds methods do the same
 * but return the area instead of refreshing.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

public class EditDataCommand extends Step {
    public SerPath path;
    public EditData newData;
    public EditData oldData;

    public EditDataCommand(PathInfo pathInfo, SerPath path, EditData oldData, EditData newData) {
        super(pathInfo);
        this.path = path;
        this.newData = newData;
        this.oldData = oldData;
    }

    @Override
    public void undo() {
        // Area before the data is applied; the union taken after it makes the refresh cover both
        // the old and the changed shape.
        RectF bounds = path.getSavePointsRect();
        pathInfo.getPathInfoIndex().removeSerPathNotNotify(path);
        newData.setSerPath(path);
        bounds.union(path.getSavePointsRect());
        pathInfo.getPathInfoIndex().addSerPathNotNotify(path);
        pathInfo.getPathInfoIndex().refreshRect(bounds);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF bounds = path.getSavePointsRect();
        pathInfo.getPathInfoIndex().removeSerPathNotNotify(path);
        oldData.setSerPath(path);
        bounds.union(path.getSavePointsRect());
        pathInfo.getPathInfoIndex().addSerPathNotNotify(path);
        pathInfo.getPathInfoIndex().refreshRect(bounds);
    }

    @Override
    public RectF getUndoBounds() {
        // Unlike undo, this neither refreshes nor calls the base undo; CompositeCommand collects
        // this area and refreshes once.
        RectF bounds = path.getSavePointsRect();
        pathInfo.getPathInfoIndex().removeSerPathNotNotify(path);
        newData.setSerPath(path);
        bounds.union(path.getSavePointsRect());
        pathInfo.getPathInfoIndex().addSerPathNotNotify(path);
        return bounds;
    }

    @Override
    public RectF getRedoBounds() {
        RectF bounds = path.getSavePointsRect();
        pathInfo.getPathInfoIndex().removeSerPathNotNotify(path);
        oldData.setSerPath(path);
        bounds.union(path.getSavePointsRect());
        pathInfo.getPathInfoIndex().addSerPathNotNotify(path);
        return bounds;
    }
}
