/*
 * Records a rotation of several paths about a pivot. undo and redo take the paths out of the
 * index, mark them with status 16 and call pathInfo.updateRotate with minus or plus angle. They
 * then mark the paths with status 1, shift each pen rotate angle by the same amount and put the
 * paths back. The bounds methods run the same pathInfo rotation without the index or the pen angle
 * and return the union of computeBounds before and after it.
 */
package com.dordabex.paintview.stack;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class PathRotateAllCommand extends Step {

    /**
     * Copy of the caller's list, so later changes to that list do not alter the step.
     */
    public List<SerPath> paths = new ArrayList<>();
    public PointF pivot;
    /**
     * Kept as a double and cast to float when it is added to or subtracted from each pen angle;
     * undo passes -angle and redo passes angle.
     */
    public double angle;

    public PathRotateAllCommand(PathInfo pathInfo, List<SerPath> paths, PointF pivot, double angle) {
        super(pathInfo);
        this.paths.addAll(paths);
        this.pivot = pivot;
        this.angle = angle;
    }

    @Override
    public void undo() {
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(paths);
        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, -angle);

        for (SerPath path : paths) {
            path.mStatus = 1;
            double angle = path.getPenProp().getRotateAngle() - this.angle;
            path.getPenProp().setRotateAngle((float) angle);
        }
        pathInfo.getPathInfoIndex().addSerPaths(paths);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(paths);
        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, angle);

        for (SerPath path : paths) {
            path.mStatus = 1;
            double angle = path.getPenProp().getRotateAngle() + this.angle;
            path.getPenProp().setRotateAngle((float) angle);
        }
        pathInfo.getPathInfoIndex().addSerPaths(paths);
    }

    @Override
    public RectF getUndoBounds() {
        // These are the bounds before the rotation is undone; the later union adds where the paths
        // end up, so the refresh covers both the old and the new drawing.
        RectF bounds = computeBounds();
        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, -angle);
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        bounds.union(computeBounds());
        RectF superBounds = super.getUndoBounds();
        if (superBounds != null)
            bounds.union(superBounds);

        return bounds;
    }

    @Override
    public RectF getRedoBounds() {
        // The base bounds may be null, and then the computed bounds start the result.
        RectF bounds = super.getRedoBounds();
        if (bounds == null)
            bounds = computeBounds();
        else
            bounds.union(computeBounds());
        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, angle);
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        bounds.union(computeBounds());

        return bounds;
    }

    // Union of the saved points of all paths, widened by each pen size; null if none.
    public final RectF computeBounds() {
        RectF bounds = null;
        for (SerPath path : paths) {
            RectF pt = null;
            for (SerPoint point : path.mSavePoints) {
                float px = point.x;
                float py = point.y;
                if (pt == null) {
                    pt = new RectF(px, py, px, py);
                } else {
                    pt.union(px, py);
                }
            }
            if (pt != null) {
                float penSize = path.getPenSize();
                pt.left -= penSize;
                pt.top -= penSize;
                pt.right += penSize;
                pt.bottom += penSize;

                if (bounds == null) {
                    bounds = new RectF(pt);
                } else {
                    bounds.union(pt);
                }
            }
        }
        return bounds;
    }

}
