/*
 * Runnable that asks the held input method service to switch back to the previous input method,
 * and does nothing when the service is null.
 */
package com.dordabex.globalwrite.local;

import android.inputmethodservice.InputMethodService;

public class SwitchInputMethodRunnable implements Runnable {

    public final InputMethodService service;

    public SwitchInputMethodRunnable(InputInkManager manager, InputMethodService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (this.service != null) {
            service.switchToPreviousInputMethod();
        }
    }
}
