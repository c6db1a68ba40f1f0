/*
 * Records the removal of strokes and reverses what a create step does. Undo sets their status to 2
 * and puts them back in the PathInfo index; redo sets status 4 and removes them again. The redraw
 * box is built once in the constructor and, in the bounds methods, joined with the chained step's
 * box.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class DeleteStep extends Step{

    public List<SerPath> paths;
    public RectF bounds;

    public DeleteStep(PathInfo pathInfo, List<SerPath> paths){
        super(pathInfo);
        // Works on a copy of the list. Each stroke's saved-point box is widened by its pen size
        // and all boxes are joined, so bounds stays null if no stroke has points.
        this.paths = new ArrayList<>(paths);
        for (SerPath path : this.paths) {
            RectF bound = null;
            for (SerPoint savePoint : path.mSavePoints) {
                float x = savePoint.x;
                float y = savePoint.y;
                if(bound == null) {
                    bound = new RectF(x, y, x, y);
                } else {
                    bound.union(x, y);
                }
            }
            if(bound != null) {
                float penSize = path.getPenSize();
                bound.left -= penSize;
                bound.top -= penSize;
                bound.right += penSize;
                bound.bottom += penSize;
                if(bounds == null) {
                    bounds = new RectF(bound);
                } else {
                    bounds.union(bound);
                }
            }
        }
    }

    @Override
    public void undo() {
        for (SerPath path : paths) {
            path.mStatus = 2;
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
    }

    @Override
    public RectF getUndoBounds() {
        for (SerPath path : paths) {
            path.mStatus = 2;
        }
        RectF res = new RectF(bounds);
        RectF superBounds = super.getUndoBounds();
        if(superBounds != null) {
            res.union(superBounds);
        }
        return res;
    }

    @Override
    public RectF getRedoBounds() {
        RectF res = super.getRedoBounds();
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        if(res == null) {
            res = new RectF(bounds);
        } else {
            res.union(new RectF(bounds));
        }
        return res;
    }

    public List<SerPath> getPaths() {
        return paths;
    }
}
