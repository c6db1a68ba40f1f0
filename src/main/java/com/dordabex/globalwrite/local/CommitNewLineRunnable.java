/*
 * Runnable that commits a single newline through the service's current input connection, with the
 * cursor placed after it. It does nothing when the service or the connection is null.
 */
package com.dordabex.globalwrite.local;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

public class CommitNewLineRunnable implements Runnable {

    public final InputMethodService service;

    public CommitNewLineRunnable(InputInkManager manager, InputMethodService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (this.service != null) {
            InputConnection connection = service.getCurrentInputConnection();
            if (connection != null) {
                connection.commitText("\n", 1);
            }
        }
    }
}
