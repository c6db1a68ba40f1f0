/*
 * Adapts an ink page's loaded PathInfo into a PathInfoEngine and forwards undo and redo to it. The
 * page passed in must be a FileInkPage, or the cast throws, and its paths should be loaded through
 * readAll first, since getPathInfo returns null before that. clear does nothing.
 */
package com.telsario.penEngine.impl_android.entity;

import com.dordabex.paintview.widget.PathInfoEngine;
import com.telsario.penEngine.sdk.ent.EntInkPage;
import com.telsario.penEngine.sdk.ent.EntPageEditor;

public class InkPageEditor extends EntPageEditor {
    public PathInfoEngine engine;

    public InkPageEditor(EntInkPage page) {
        FileInkPage inkPage = (FileInkPage) page;
        engine = new PathInfoEngine(inkPage.getPathInfo());
    }

    @Override
    public boolean canRedo() {
        return engine.canRedo();
    }

    @Override
    public boolean canUndo() {
        return engine.canUndo();
    }

    @Override
    public void clear() {
    }

    @Override
    public void redo() {
        if (engine==null){
            return;
        }
        engine.redo();
    }

    @Override
    public void undo() {
        if (engine==null){
            return;
        }
        engine.undo();
    }
}
