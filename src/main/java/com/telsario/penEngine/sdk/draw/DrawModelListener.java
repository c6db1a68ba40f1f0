/*
 * Receives drawing-engine notifications: a RectF to repaint, a step change paired with the
 * affected DataObject, and a signal that loading finished.
 */
package com.telsario.penEngine.sdk.draw;

import android.graphics.RectF;

public interface DrawModelListener {
    /***************************
     *
     * possible state switching
     */
    int STEP_CREATE = 0x00;
    /**
     * Step codes carried by onStepChanged: 0 for creation, 1 for undo, 2 for redo. They are
     * distinct, so a switch on step can tell them apart.
     */
    int STEP_UNDO = 0x01;
    int STEP_REDO = 0x02;

    /******************************
     *
     * @function Need to refresh the interface
     * @param range area to refresh
     */
    void onRefreshWindow(RectF range);
    /******************************
     *
     * @function Status response change
     * @param step Response state
     * @param dataObject the data object involved
     */
    void onStepChanged(int step, DataObject dataObject);
    /**************************
     *
     * @function Loaded finished data
     */
    void onPathLoaded();
}
