/*
 * Records the adding of one or more strokes. Undo sets their status to 4 and drops them from the
 * PathInfo index; redo sets status 1 and adds them back. The box around all the strokes is
 * computed once at construction and is reported, joined with any chained step's box, as the area
 * to redraw.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class CreateStep extends Step {

    public List<SerPath> paths;
    public RectF bounds;

    public CreateStep(PathInfo pathInfo, SerPath path) {
        super(pathInfo);
        paths = new ArrayList<>();
        paths.add(path);
        computeBounds();
    }

    public CreateStep(PathInfo pathInfo, List<SerPath> paths){
        super(pathInfo);
        // Copies the list so that later changes to the caller's list do not alter this step.
        this.paths = new ArrayList<>(paths);
        computeBounds();
    }

    @Override
    public void undo() {
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(paths);
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        pathInfo.getPathInfoIndex().addSerPaths(paths);
    }

    @Override
    public RectF getUndoBounds() {
        for (SerPath path : paths) {
            path.mStatus = 4;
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
        // The chained steps' area is gathered first here, matching the order redo uses.
        RectF res = super.getRedoBounds();
        for (SerPath path : paths) {
            path.mStatus = 1;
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

    /**
     * For each stroke, takes the box of its saved points and grows it by the pen size on every
     * side. For example, points (10,20) and (30,5) with pen size 2 give (8,3)-(32,22). Strokes
     * without points are skipped, so bounds stays null if no stroke has points.
     */
    public final void computeBounds(){
        for (SerPath path : paths) {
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
}
