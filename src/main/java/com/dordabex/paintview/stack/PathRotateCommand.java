/*
 * Records a change of one path's rotate angle. undo and redo take the path out of the index, shift
 * its pen rotate angle by deltaAngle and add it back. The bounds methods shift the angle without
 * touching the index and return the area before and after.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

public class PathRotateCommand extends Step {

    public SerPath path;
    /**
     * Undo adds it and redo subtracts it: with an angle of 30 and deltaAngle 15, undo leaves 45
     * and redo returns it to 30.
     */
    public float deltaAngle;

    public PathRotateCommand(PathInfo pathInfo, SerPath path, float deltaAngle) {
        super(pathInfo);
        this.path = path;
        this.deltaAngle = deltaAngle;
    }

    @Override
    public void undo() {
        path.mStatus = 4;
        // The path is removed under the old angle and re-added under the new one, so the index
        // entry follows the change.
        pathInfo.getPathInfoIndex().removeSerPath(path);

        float angle = path.getPenProp().getRotateAngle() + deltaAngle;
        path.getPenProp().setRotateAngle(angle);
        path.mStatus = 1;
        pathInfo.getPathInfoIndex().addSerPath(path);
        super.undo();

    }

    @Override
    public void redo() {
        super.redo();
        path.mStatus = 4;
        pathInfo.getPathInfoIndex().removeSerPath(path);
        float angle = path.getPenProp().getRotateAngle() - deltaAngle;
        path.getPenProp().setRotateAngle(angle);
        path.mStatus = 1;
        pathInfo.getPathInfoIndex().addSerPath(path);

    }

    @Override
    public RectF getUndoBounds() {
        RectF bounds = path.getSavePointsRect();
        float angle = path.getPenProp().getRotateAngle() + deltaAngle;
        path.getPenProp().setRotateAngle(angle);
        path.mStatus = 1;
        bounds.union(path.getSavePointsRect());
        RectF superBounds = super.getUndoBounds();
        if (superBounds != null)
            bounds.union(superBounds);
        return bounds;
    }

    @Override
    public RectF getRedoBounds() {
        RectF bounds = super.getRedoBounds();
        if (bounds == null)
            bounds = path.getSavePointsRect();
        else
            bounds.union(path.getSavePointsRect());
        float angle = path.getPenProp().getRotateAngle() - deltaAngle;
        path.getPenProp().setRotateAngle(angle);
        path.mStatus = 1;
        bounds.union(path.getSavePointsRect());
        return bounds;
    }

}
