/*
 * Records a scaling of several paths about a pivot, with separate x and y factors. undo and redo
 * remove the paths from the index, mark them with status 32, rescale any text spans and call
 * pathInfo.updateScale with the factors or their reciprocals. They then mark the paths with status
 * 1 and add them back. The bounds methods do the same scaling without the index and return the
 * union of computeBounds before and after it.
 */
package com.dordabex.paintview.stack;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.text.texttool.AsaTextTool;

import java.util.ArrayList;
import java.util.List;

public class PathScaleCommand extends Step {

    public List<SerPath> paths = new ArrayList<>();
    public PointF pivot;
    /**
     * Undo divides by these factors, so a scale of (2, 4) is undone with factors 0.5 and 0.25;
     * neither part may be zero.
     */
    public PointF scale;

    public PathScaleCommand(PathInfo pathInfo, List<SerPath> paths, PointF pivot, PointF scale) {
        super(pathInfo);
        this.paths.addAll(paths);
        this.pivot = pivot;
        this.scale = scale;
    }

    @Override
    public void undo() {
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        // The paths are removed before the scale and added after it, so the index drops the
        // entries made under the old points and makes them again under the new ones.
        pathInfo.getPathInfoIndex().removeSerPaths(paths);
        for (SerPath path : paths) {
            path.mStatus = 32;
            // Text spans are resized by the x factor alone, here by its reciprocal; a span scaled
            // by 2 on redo is scaled by 0.5 here.
            if(path.spanned != null) {
                path.spanned = AsaTextTool.getRatioSpanned(path.spanned, 1 / scale.x);
            }
        }
        pathInfo.updateScale(pivot.x, pivot.y, 1 / scale.x, 1 / scale.y);

        for (SerPath path : paths) {
            path.mStatus = 1;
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
            path.mStatus = 32;
            if(path.spanned != null) {
                path.spanned = AsaTextTool.getRatioSpanned(path.spanned, scale.x);
            }
        }
        pathInfo.updateScale(pivot.x, pivot.y, scale.x, scale.y);

        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        pathInfo.getPathInfoIndex().addSerPaths(paths);
    }

    @Override
    public RectF getUndoBounds() {
        // These are the bounds before the scale is undone; the later union adds the scaled-back
        // area, so the refresh covers both.
        RectF bounds = computeBounds();
        for (SerPath path : paths) {
            path.mStatus = 32;
        }
        pathInfo.updateScale(pivot.x, pivot.y, 1 / scale.x, 1 / scale.y);
        for (SerPath path : paths) {
            path.mStatus = 1;
            if(path.spanned != null) {
                path.spanned = AsaTextTool.getRatioSpanned(path.spanned, 1 / scale.x);
            }
        }
        bounds.union(computeBounds());
        RectF superBounds = super.getUndoBounds();
        if (superBounds != null)
            bounds.union(superBounds);

        return bounds;
    }

    @Override
    public RectF getRedoBounds() {
        // May be null when the base step has no area, and then computeBounds starts the result.
        RectF bounds = super.getRedoBounds();
        if (bounds == null)
            bounds = computeBounds();
        else
            bounds.union(computeBounds());
        for (SerPath path : paths) {
            path.mStatus = 32;
            if(path.spanned != null) {
                path.spanned = AsaTextTool.getRatioSpanned(path.spanned, scale.x);
            }
        }
        pathInfo.updateScale(pivot.x, pivot.y, scale.x, scale.y);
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
