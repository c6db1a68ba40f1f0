/*
 * Input method service that never goes fullscreen and always shows its inflated input view. It
 * forwards lifecycle events to the handwriting SDK through getSdkFunc. When an input view starts,
 * it gets the editor package's activities visible in the top task from AppObserverService and lets
 * the SDK decide whether to take the input. If the SDK declines, it sends a key event to the
 * editor instead.
 */
package com.miui.handwriting.service;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.miui.handwriting.R;

public class MiuiHandWritingIMEService extends IInputMethodService {
    public static final String TAG = MiuiHandWritingIMEService.class.getSimpleName();

    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        // Commands without data never reach the SDK.
        if (data == null) {
            return;
        }

        getSdkFunc().onAppPrivateCommand(action, data);
    }

    @Override
    public View onCreateInputView() {
        return getLayoutInflater().inflate(R.layout.ime, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: " + this);
        // Runs after super.onDestroy, so the SDK is told input is hidden even when the service is
        // torn down without an onWindowHidden call.
        getSdkFunc().onHiddenInput();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // The superclass result is discarded, so the input view is always reported as shown.
        super.onEvaluateInputViewShown();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        var device = event.getDevice();
        // Only full hardware keyboards with a live input connection trigger the click; other
        // devices fall straight through to the superclass.
        if (device != null && device.isFullKeyboard() && getCurrentInputConnection() != null) {
            // A hardware keyboard press clicks the node currently targeted by handwriting
            var info = GlobalWriteManager.getInstance().getCurrentAccessibilityNodeInfo();
            if (info != null) {
                var arguments = new Bundle();
                arguments.putInt("GESTURE_TYPE_ACCESSIBILITY_TYPE", 2);
                info.performAction(AccessibilityNodeInfo.ACTION_CLICK, arguments);
            }
        }

        // The key always reaches the superclass, so the click never consumes it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        Log.e(TAG, "onStartInputView: " + this + info.packageName);
        // When the activity lookup fails the list passed in is empty, and checkInput decides from
        // that.
        if (getSdkFunc().checkInput(AppObserverService.getInstance().getResumedActivities(info.packageName))) {
            getSdkFunc().onStartInput(info, restarting);
        } else if (getCurrentInputConnection() != null) {
            // Input not accepted: send a custom key code to the connected editor
            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 12345));
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        getSdkFunc().onUpdateSelection();
    }

    @Override
    public void onWindowHidden() {
        // The SDK is notified before the superclass hides the window.
        getSdkFunc().onHiddenInput();
        Log.e(TAG, "onWindowHidden: " + this);
        super.onWindowHidden();
    }

    @Override
    public void showWindow(boolean showInput) {
        super.showWindow(showInput);
    }
}
