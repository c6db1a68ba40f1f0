/*
 * Told of text that a tool changed itself (size or indent restyling), so that the text watcher
 * does not take the change for the user's edit.
 */
package com.dordabex.text.texttool;

import android.text.Editable;

public interface IgnoreTextListener {
    void addIgnoreText(Editable text);
}
