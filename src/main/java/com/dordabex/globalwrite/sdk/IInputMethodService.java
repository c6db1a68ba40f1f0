/*
 * Input method service base that creates an InputMethodServiceModel bound to itself in its
 * constructor and hands it out through getSdkFunc.
 */
package com.dordabex.globalwrite.sdk;

import android.inputmethodservice.InputMethodService;

import com.dordabex.globalwrite.local.InputMethodServiceModel;

public class IInputMethodService extends InputMethodService {

    public final InputMethodServiceFunc inputMethodServiceFunc;

    public IInputMethodService() {
        inputMethodServiceFunc = new InputMethodServiceModel(this);
    }

    public InputMethodServiceFunc getSdkFunc() {
        return inputMethodServiceFunc;
    }
}
