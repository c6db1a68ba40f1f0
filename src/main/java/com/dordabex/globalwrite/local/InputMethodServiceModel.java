/*
 * Adapts input method lifecycle callbacks to the shared GestureInputManager. onStartInput stores
 * the wrapped service on the manager and shows the menu for the editor's imeOptions. onHiddenInput
 * clears that reference and hides the ink manager's menu, so the manager holds this service only
 * between a start and the next hide. Component checks, private commands and selection updates are
 * passed on unchanged.
 */
package com.dordabex.globalwrite.local;

import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.dordabex.globalwrite.sdk.InputMethodServiceFunc;
import com.dordabex.paintview.utils.LogUtil;

import java.util.List;

public class InputMethodServiceModel implements InputMethodServiceFunc {
    public IInputMethodService inputMethodService;

    public InputMethodServiceModel(IInputMethodService imService) {
        this.inputMethodService = imService;
        if (LogUtil.canLogI()) {
            LogUtil.i("InputMethodServiceModel", "InputMethodServiceModel");
        }
    }

    @Override
    public boolean checkInput(List<ComponentName> tempComponentName) {
        // The result comes from GestureInputManager as is; this method adds only logging.
        boolean checkResult = GestureInputManager.getInstance().checkInput(tempComponentName);
        if (LogUtil.canLogD()) {
            LogUtil.d("InputMethodServiceModel", "checkInput: " + checkResult + ", " + (tempComponentName == null ? "null" : tempComponentName.toString()));
        }
        return checkResult;
    }

    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        if (LogUtil.canLogD()) {
            LogUtil.d("InputMethodServiceModel", "onAppPrivateCommand");
        }
        // Commands with an empty action or no data are dropped without notice.
        if (!TextUtils.isEmpty(action) && data != null) {
            GestureInputManager.getInstance().handleAppCommand(action, data);
        }
    }

    @Override
    public void onHiddenInput() {
        if (LogUtil.canLogI()) {
            LogUtil.i("InputMethodServiceModel", "onHiddenInput");
        }
        // Cleared before the menu is hidden, so the manager no longer holds the service while it
        // hides.
        GestureInputManager.getInstance().inputMethodService = null;
        InputTarget inkMode = GestureInputManager.getInstance().getInkView();
        // The ink view is cast to InputInkManager, so getInkView must return that type whenever it
        // is non-null.
        if (inkMode != null) {
            ((InputInkManager) inkMode).hideMenuView();
        }
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        if (LogUtil.canLogI()) {
            LogUtil.i("InputMethodServiceModel", "onStartInput");
        }
        GestureInputManager.getInstance().inputMethodService = inputMethodService;
        // editorInfo must not be null; only its imeOptions are passed on to pick the menu.
        GestureInputManager.getInstance().showMenuView(editorInfo.imeOptions);
    }

    @Override
    public void onUpdateSelection() {
        if (LogUtil.canLogI()) {
            LogUtil.i("InputMethodServiceModel", "onUpdateSelection");
        }
        GestureInputManager.getInstance().onUpdateSelection();
    }
}
