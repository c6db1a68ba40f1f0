/*
 * Records a grouping of paths, where each PathProvider pairs a combined current path with the
 * member paths it was built from. undo shows the combined path, binds its points to it and marks
 * the members with status 4. redo does the reverse, and both refresh the stored bounds. The bounds
 * methods make the same switch with other status values and without refreshing, so a caller can
 * refresh once.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PathProvider;

import java.util.ArrayList;
import java.util.List;

public class PathGroupCommand extends Step {

    public List<PathProvider> items;
    public RectF bounds;

    public PathGroupCommand(PathInfo pathInfo, RectF bounds, List<PathProvider> items) {
        super(pathInfo);
        // The list and the rectangle are both copied, so later changes to the caller's objects
        // leave the recorded step unchanged; the providers themselves are shared.
        this.items = new ArrayList<PathProvider>(items);
        this.bounds = new RectF(bounds);
    }

    @Override
    public void undo() {
        for (PathProvider mGroupPath : items) {
            mGroupPath.getCurrentPath().mStatus = 1;
            bindPoints(mGroupPath.getCurrentPath());
            for (SerPath path : mGroupPath.getPaths()) {
                path.mStatus = 4;
            }
        }

        pathInfo.getPathInfoIndex().refreshRect(bounds);
        super.undo();
    }

    // Points the saved and drawn points back at the given path.
    public final void bindPoints(SerPath currentPath) {
        // Needs at least one saved point and one drawn point, since index 0 is read directly; the
        // loops then cover the rest, so every point ends up owned by currentPath.
        List<SerPoint> points = currentPath.mSavePoints;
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
        for (PathProvider mGroupPath : items) {
            mGroupPath.getCurrentPath().mStatus = 4;
            for (SerPath path : mGroupPath.getPaths()) {
                bindPoints(path);
                path.mStatus = 1;
            }
        }

        pathInfo.getPathInfoIndex().refreshRect(bounds);
    }

    @Override
    public RectF getUndoBounds() {

        // Walks the items backward, the reverse of getRedoBounds, and points each member's saved
        // points at the combined path.
        for (int i = items.size() - 1; i >= 0; i--) {
            PathProvider mGroupPath = items.get(i);
            mGroupPath.getCurrentPath().mStatus = 2;
            for (SerPath path : mGroupPath.getPaths()) {
                path.mStatus = 4;
                for (SerPoint point : path.mSavePoints) {
                    point.serPath = mGroupPath.getCurrentPath();
                }
            }
        }

        RectF rvRect = new RectF(bounds);
        RectF superRect = super.getUndoBounds();
        if (superRect != null)
            rvRect.union(superRect);
        return rvRect;
    }

    @Override
    public RectF getRedoBounds() {
        // The base bounds may be null, and then a copy of the group bounds is returned alone.
        RectF rvRect = super.getRedoBounds();
        for (int i = 0; i < items.size(); i++) {
            PathProvider groupPath = items.get(i);
            groupPath.getCurrentPath().mStatus = 4;
            for (SerPath path : groupPath.getPaths()) {
                path.mStatus = 2;
                for (SerPoint point : path.mSavePoints) {
                    point.serPath = path;
                }
            }
        }
        if (rvRect == null) {
            rvRect = new RectF(bounds);
        } else {
            rvRect.union(new RectF(bounds));
        }
        return rvRect;
    }
}
