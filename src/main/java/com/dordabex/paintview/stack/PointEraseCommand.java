/*
 * Records a point erase. The erased points get status flag 1 on redo and 0 on undo, and each
 * PathProvider pairs the erased path with the pieces left after it. undo puts the original path
 * back into the index and drops the pieces, and redo does the reverse. Index changes use the
 * NotNotify calls and are followed by a single refreshRect over the bounds worked out in the
 * constructor. The bounds methods make the same switch without refreshing and return the area.
 */
package com.dordabex.paintview.stack;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PathProvider;

import java.util.ArrayList;
import java.util.List;

public class PointEraseCommand extends Step {
    /**
     * Dirty area of the erase, already multiplied by the saving ratio; it is an empty rectangle
     * when no points were given.
     */
    public RectF bounds;
    public List<PathProvider> items;
    public List<SerPoint> points;

    public PointEraseCommand(PathInfo pathInfo, List<SerPoint> points, List<PathProvider> items) {
        super(pathInfo);
        this.points = new ArrayList<>(points);
        this.items = new ArrayList<>(items);
        // Dirty region covering every erased point, rotated with its path.
        for (SerPoint point : points) {
            float x = point.x;
            float y = point.y;
            // The check size is used as a half-extent: a point at (10, 20) with size (2, 3) gives
            // the rectangle (8, 17, 12, 23).
            PointF size = point.serPath.getCheckSize(true);
            RectF rect = new RectF(x - size.x, y - size.y, x + size.x, y + size.y);
            // For a rotated path the rectangle is turned about its own centre and replaced by the
            // bounds of the result; a 4 by 4 square turned 45 degrees grows to about 5.66 by 5.66.
            if (point.serPath.getPenProp().getRotateAngle() != 0) {
                Path path = new Path();
                path.addRect(rect,  Path.Direction.CCW);
                Matrix mMatrix = new Matrix();
                mMatrix.setRotate(point.serPath.getPenProp().getRotateAngle(), (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);
                path.transform(mMatrix);
                path.computeBounds(rect, false);
            }
            if (bounds == null) {
                bounds = new RectF(rect);
            } else {
                bounds.union(rect);
            }
        }
        if (bounds == null) {
            bounds = new RectF();
        }

        // Scales all four edges by the saving ratio; with ratio 0.5 the rectangle (8, 17, 12, 23)
        // becomes (4, 8.5, 6, 11.5).
        float savingRatio = pathInfo.getSavingRatio();
        bounds.left *= savingRatio;
        bounds.top *= savingRatio;
        bounds.right *= savingRatio;
        bounds.bottom *= savingRatio;
    }

    @Override
    public void undo() {
        for (SerPoint point : points) {
            point.setStatusFlag(0);
        }

        for (PathProvider pathProvider : items) {
            pathProvider.getCurrentPath().mStatus = 1;
            bindPoints(pathProvider.getCurrentPath());
            // Only the index is updated here; the redraw waits for the one refreshRect after the
            // loop.
            pathInfo.getPathInfoIndex().addSerPathNotNotify(pathProvider.getCurrentPath());
            for (SerPath path : pathProvider.getPaths()) {
                path.mStatus = 4;
            }
            pathInfo.getPathInfoIndex().removeSerPathsNotNotify(pathProvider.getPaths());
        }

        pathInfo.getPathInfoIndex().refreshRect(bounds);
        super.undo();
    }

    // Points the saved and drawn points back at the given path.
    public final void bindPoints(SerPath currentPath) {
        List<SerPoint> points = currentPath.mSavePoints;
        // An original with no saved points is left as it is; otherwise the drawn points also need
        // at least one entry, since index 0 is read directly.
        if (points.size() == 0)
            return;
        points.get(0).serPath = currentPath;
        for (int i = 1; i < points.size(); i++) {
            points.get(i).serPath = currentPath;
        }

        points = currentPath.getDrawPoints();
        points.get(0).serPath = currentPath;
        for (int i = 1; i < points.size(); i++) {
            points.get(i).serPath = currentPath;
        }
    }

    @Override
    public void redo() {
        super.redo();
        for (SerPoint point : points) {
            point.setStatusFlag(1);
        }

        for (PathProvider pathProvider : items) {
            pathProvider.getCurrentPath().mStatus = 4;
            pathInfo.getPathInfoIndex().removeSerPathNotNotify(pathProvider.getCurrentPath());
            for (SerPath path : pathProvider.getPaths()) {
                bindPoints(path);
                path.mStatus = 1;
            }
            pathInfo.getPathInfoIndex().addSerPathsNotNotify(pathProvider.getPaths());
        }

        pathInfo.getPathInfoIndex().refreshRect(bounds);
    }

    @Override
    public RectF getUndoBounds() {
        for (SerPoint point : points) {
            point.setStatusFlag(0);
        }

        // Items are undone backward, mirroring the forward order of getRedoBounds.
        for (int i = items.size() - 1; i >= 0; i--) {
            PathProvider pathProvider = items.get(i);
            pathProvider.getCurrentPath().mStatus = 2;
            pathInfo.getPathInfoIndex().addSerPathNotNotify(pathProvider.getCurrentPath());
            for (SerPath path : pathProvider.getPaths()) {
                path.mStatus = 4;
                for (SerPoint point : path.mSavePoints) {
                    point.serPath = pathProvider.getCurrentPath();
                }
            }
            pathInfo.getPathInfoIndex().removeSerPathsNotNotify(pathProvider.getPaths());
        }

        RectF rvRect = new RectF(bounds);
        RectF superRect = super.getUndoBounds();
        if (superRect != null)
            rvRect.union(superRect);
        return rvRect;
    }

    @Override
    public RectF getRedoBounds() {
        // Read before the state changes; if it is null, only the erase bounds are returned.
        RectF rvRect = super.getRedoBounds();
        for (SerPoint point : points) {
            point.setStatusFlag(1);
        }

        for (int i = 0; i < items.size(); i++) {
            PathProvider groupPath = items.get(i);
            groupPath.getCurrentPath().mStatus = 4;
            pathInfo.getPathInfoIndex().removeSerPathNotNotify(groupPath.getCurrentPath());
            for (SerPath path : groupPath.getPaths()) {
                path.mStatus = 2;
                for (SerPoint point : path.mSavePoints) {
                    point.serPath = path;
                }
            }
            pathInfo.getPathInfoIndex().addSerPathsNotNotify(groupPath.getPaths());
        }
        if (rvRect == null)
            rvRect = new RectF(bounds);
        else
            rvRect.union(new RectF(bounds));
        return rvRect;
    }


    /**
     * Hands out the live list, not a copy.
     */
    public List<PathProvider> getItems() {
        return items;
    }
}
