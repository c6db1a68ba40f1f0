/*
 * Base undo/redo record that holds a PathInfo and a link to the next Step, so several records form
 * one chain. The base methods only forward to next. Subclasses undo their own change before
 * calling super and redo after it, so a chain is redone in the reverse order of undo.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;

public abstract class Step {

    public PathInfo pathInfo;
    public Step next;

    public Step(PathInfo pathInfo){
        this.pathInfo = pathInfo;
        next = null;
    }

    public void undo() {
        if(next != null) {
            next.undo();
        }
    }

    public void setNext(Step next) {
        this.next = next;
    }

    public void redo() {
        if(next != null) {
            next.redo();
        }
    }

    public RectF getUndoBounds() {
        if(next == null) {
            return null;
        }
        return next.getUndoBounds();
    }

    public RectF getRedoBounds() {
        if(next == null) {
            return null;
        }
        return next.getRedoBounds();
    }
}
