/*
 * Contract for the floating input menu: show takes a status code and area, onStepChanged updates
 * undo/redo availability, release frees it, and the constants number the menu actions from 1 to 7.
 */
package com.dordabex.globalwrite.sdk;

import android.graphics.RectF;

public interface InputMenuFunc {

    int MENU_ACTION_STEP_UNDO = 1;
    int MENU_ACTION_STEP_REDO = 2;
    int MENU_ACTION_SETTING = 3;
    int MENU_ACTION_KEYBOARD = 4;
    int MENU_ACTION_ENTER = 5;
    int MENU_ACTION_SPACE = 6;
    int MENU_ACTION_BACKSPACE = 7;

    void show(int statusCode, RectF rectF);

    void hide();

    void resetShow();

    void onStepChanged(boolean canUndo, boolean canRedo);

    void release();
}
