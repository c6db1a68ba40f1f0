/*
 * Base for table edit commands: it adds to Step the owning PathTable, a bounds rectangle, and a
 * start and end index that subclasses pass to ShapeTableUtils when they recompute the changed
 * area.
 */
package com.dordabex.paintview.command;

import android.graphics.RectF;

import com.dordabex.paintview.stack.Step;
import com.dordabex.paintview.view.PathInfo;

/**
 * 封装表格操作
 */
public abstract class PathOperation extends Step {

    public PathTable owner;
    public RectF bounds;
    public int startIndex;
    public int endIndex;


    public PathOperation(PathInfo target, PathTable owner, RectF bounds, int startIndex, int endIndex) {
        super(target);
        this.owner = owner;
        this.bounds = bounds;
        this.startIndex =  startIndex;
        this.endIndex = endIndex;
    }

}
