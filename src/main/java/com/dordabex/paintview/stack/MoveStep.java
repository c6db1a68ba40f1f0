/*
 * Records a translation of strokes by offset. Undo and redo each take the strokes out of the
 * PathInfo index with status 4, flag them with status 8 while calling updateMove with the offset
 * or its negation, then set status 1 and add them back. The bounds methods also move the strokes
 * and measure them before and after, so calling one leaves the strokes where undo or redo would
 * put them.
 */
package com.dordabex.paintview.stack;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class MoveStep extends Step {

    public List<SerPath> paths;
    /**
     * Applied as given on redo and negated on undo; for example, (5,-3) moves back by (-5,3).
     */
    public PointF offset;

    public MoveStep(PathInfo pathInfo, List<SerPath> paths, PointF offset) {
        super(pathInfo);
        // The list is copied, but offset is kept as given, so later changes to that PointF change
        // this step.
        this.paths = new ArrayList<>(paths);
        this.offset = offset;
    }

    @Override
    public void undo() {
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(paths);

        // 先恢复到移动之前的状态
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(-offset.x, -offset.y);

        // 移动路径后重置状态
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        pathInfo.getPathInfoIndex().addSerPaths(paths);

        // Chained steps are undone after this one.
        super.undo();
    }

    @Override
    public void redo() {
        // Chained steps are redone before this one, the reverse of undo.
        super.redo();

        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(paths);

        // 移动路径
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(offset.x, offset.y);

        // 移动后将状态还原
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        pathInfo.getPathInfoIndex().addSerPaths(paths);
    }

    @Override
    public RectF getUndoBounds() {
        // Measures the box at the current position, then at the position after moving back; their
        // union covers both the old and new places.
        RectF res = computeBounds();
        // 将要undo的路径移动到移动之前
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(-offset.x, -offset.y);
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        res.union(computeBounds());
        RectF undoBounds = super.getUndoBounds();
        if(undoBounds != null) {
            res.union(undoBounds);
        }
        return res;
    }

    @Override
    public RectF getRedoBounds() {
        // Takes the chained step's area before moving this step's strokes.
        RectF redoBounds = super.getRedoBounds();
        RectF res = computeBounds();
        // 复原正在undo的路径
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(offset.x, offset.y);
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        res.union(computeBounds());
        if(redoBounds != null) {
            res.union(redoBounds);
        }
        return res;
    }

    public List<SerPath> getPaths() {
        return paths;
    }

    /**
     * Unlike CreateStep, this recomputes bounds from the current points on every call; the result
     * is null if no stroke has points.
     */
    public final RectF computeBounds(){
        RectF bounds = null;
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
        return bounds;
    }
}
