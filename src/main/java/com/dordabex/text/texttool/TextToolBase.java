/*
 * Holds the shared state of one text-styling tool: the EditText it edits, a style-state listener,
 * a text listener, an optional ignore listener and an active flag. Subclasses implement the hooks
 * called around edits: onBeforeDelete before text is removed, applyStyle after text changes,
 * onSelectionChanged when the selection moves, plus undoStep and redoStep. The setters only store
 * references, so they must run before any hook that reads them.
 */
package com.dordabex.text.texttool;

import android.text.Editable;
import android.widget.EditText;

import com.dordabex.text.OnSelStateChangedListener;
import com.dordabex.text.TextToolListener;
import com.dordabex.text.step.EditStep;

public abstract class TextToolBase {
    public EditText editText;
    public OnSelStateChangedListener styleListener;

    public TextToolListener textListener;
    public IgnoreTextListener ignoreListener = null;
    public boolean active = false;

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setStyleListener(OnSelStateChangedListener styleListener) {
        this.styleListener = styleListener;
    }

    public void setTextListener(TextToolListener textListener) {
        this.textListener = textListener;
    }

    public void setIgnoreListener(IgnoreTextListener ignoreListener) {
        this.ignoreListener = ignoreListener;
    }


    /**
     * The flag is stored first so that notifyStyleChanged, which subclasses use to report
     * isActive() to the style listener, sees the new value.
     */
    public void setActive(boolean active) {
        this.active = active;
        notifyStyleChanged();
    }

    public abstract void onBeforeDelete(int start, int end);

    public abstract void redoStep(Editable editable, EditStep step);


    public abstract void onSelectionChanged(int selStart, int selEnd);

    public abstract void notifyStyleChanged();

    public abstract void applyStyle(int start, int end);

    public abstract void undoStep(Editable editable, EditStep step);

    public boolean isActive() {
        return active;
    }

    public OnSelStateChangedListener getStyleListener() {
        return styleListener;
    }

    public EditText getEditText() {
        return editText;
    }

    public IgnoreTextListener getIgnoreListener() {
        return ignoreListener;
    }

    public TextToolListener getTextListener() {
        return textListener;
    }
}
