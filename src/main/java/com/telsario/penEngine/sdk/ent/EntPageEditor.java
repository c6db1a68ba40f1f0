/*
 * Abstract undo and redo history for one page, with a factory that always returns an InkPageEditor
 * built on the given page.
 */
package com.telsario.penEngine.sdk.ent;

import com.telsario.penEngine.impl_android.entity.InkPageEditor;

public abstract class EntPageEditor {

    public abstract void undo();
    public abstract void redo();
    public abstract boolean canRedo();
    public abstract boolean canUndo();
    public abstract void clear();

    //内部创建EntPageEditor
    public static EntPageEditor createEntPageEditor(EntInkPage entInkPage) {
        return new InkPageEditor(entInkPage);
    }

}
