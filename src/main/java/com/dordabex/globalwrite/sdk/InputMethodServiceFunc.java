/*
 * Input method lifecycle callbacks forwarded into the SDK, plus checkInput, which decides from a
 * list of components whether input applies.
 */
package com.dordabex.globalwrite.sdk;

import android.content.ComponentName;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import java.util.List;

public interface InputMethodServiceFunc {

    void onStartInput(EditorInfo attribute, boolean restarting);

    void onUpdateSelection();

    void onAppPrivateCommand(String action, Bundle data);

    void onHiddenInput();

    boolean checkInput(List<ComponentName> componentNames);
}
