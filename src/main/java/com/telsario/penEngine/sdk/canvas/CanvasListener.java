/*
 * Callback that receives the CanvasInfo snapshot whenever the canvas scale changes.
 */
package com.telsario.penEngine.sdk.canvas;

public interface CanvasListener {
    /*******************************
     *
     * @function Monitor the change of scaling
     * @param info canvas model
     */
    void onScaleChanged(CanvasInfo info);
}
