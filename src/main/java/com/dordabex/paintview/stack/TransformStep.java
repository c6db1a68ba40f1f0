/*
 * Records a combined rotate, scale and translate of strokes about pivot. Redo removes the strokes
 * from the PathInfo index, then calls updateRotate, updateScale and updateMove in turn, the order
 * in which the selection commits them. Before each call it sets the strokes' status to that
 * operation's flag (16, 32, 8). It then adds angle to each pen's rotate angle and re-indexes the
 * strokes with status 1. Undo runs the negated or reciprocal operations in the order move, scale,
 * rotate. The bounds methods apply the same operations, in the same orders, to measure
 * before-and-after boxes, so they change the strokes too.
 */
package com.dordabex.paintview.stack;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class TransformStep extends Step{

    public List<SerPath> paths;
    public PointF pivot;
    /**
     * The rotation passed to updateRotate and added to the pen's rotate angle; it is cast to float
     * when stored on the pen.
     */
    public double angle;
    /**
     * Per-axis scale factors. Undo uses their reciprocals, so 2 becomes 0.5, and a zero component
     * gives an infinite float factor.
     */
    public PointF scale;
    public PointF translation;

    public TransformStep(PathInfo pathInfo, List<SerPath> paths, PointF pivot, double angle, PointF scale, PointF translation) {
        super(pathInfo);

        this.paths = new ArrayList<>();
        // Copies the list, while pivot, scale and translation are kept as the given PointF
        // objects.
        this.paths.addAll(paths);

        this.pivot = pivot;
        this.angle = angle;
        this.scale = scale;
        this.translation = translation;

    }

    @Override
    public void undo() {
        for (SerPath path : paths) {
            path.mStatus = 4;
        }
        pathInfo.getPathInfoIndex().removeSerPaths(paths);

        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(-translation.x, -translation.y);

        for (SerPath path : paths) {
            path.mStatus = 32;
        }
        pathInfo.updateScale(pivot.x, pivot.y, 1 / scale.x, 1 / scale.y);

        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, -angle);
        for (SerPath path : paths) {
            float rotateAngle = path.getPenProp().getRotateAngle();
            // Moves the pen angle back by angle; for example, 45 with an angle of 15 returns to
            // 30.
            path.getPenProp().setRotateAngle((float) (rotateAngle - angle));
            path.mStatus = 1;
        }


        pathInfo.getPathInfoIndex().addSerPaths(paths);
        // Chained steps are undone after this step has restored its strokes.
        super.undo();
    }

    @Override
    public void redo() {
        // Chained steps are redone first, mirroring undo.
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
            path.mStatus = 32;
        }
        pathInfo.updateScale(pivot.x, pivot.y, scale.x, scale.y);
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(translation.x, translation.y);

        for (SerPath path : paths) {
            path.mStatus = 1;
            float rotateAngle = path.getPenProp().getRotateAngle();
            path.getPenProp().setRotateAngle((float) (rotateAngle + angle));
        }

        pathInfo.getPathInfoIndex().addSerPaths(paths);

    }

    @Override
    public RectF getUndoBounds() {
        // Measures the box before reverting and again after; the strokes stay reverted, but their
        // pen rotate angle is left unchanged.
        RectF bounds = computeBounds();
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(-translation.x, -translation.y);
        for (SerPath path : paths) {
            path.mStatus = 32;
        }
        pathInfo.updateScale(pivot.x, pivot.y, 1 / scale.x, 1 / scale.y);
        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, -angle);
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        bounds.union(computeBounds());
        RectF undoBounds = super.getUndoBounds();
        if(undoBounds != null) {
            bounds.union(undoBounds);
        }
        return bounds;
    }

    @Override
    public RectF getRedoBounds() {
        // Takes the chained step's area before this step moves its strokes forward.
        RectF bounds = super.getRedoBounds();
        if(bounds == null) {
            bounds = computeBounds();
        } else {
            bounds.union(computeBounds());
        }
        for (SerPath path : paths) {
            path.mStatus = 16;
        }
        pathInfo.updateRotate(pivot.x, pivot.y, angle);
        for (SerPath path : paths) {
            path.mStatus = 32;
        }
        pathInfo.updateScale(pivot.x, pivot.y, scale.x, scale.y);
        for (SerPath path : paths) {
            path.mStatus = 8;
        }
        pathInfo.updateMove(translation.x, translation.y);
        for (SerPath path : paths) {
            path.mStatus = 1;
        }
        bounds.union(computeBounds());
        return bounds;
    }

    /**
     * Recomputes from the current points on every call and returns null when no stroke has points.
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
