/*
 * Declares the zoom controller for the canvas. doScale applies a scale ratio around a center
 * point, and updateScale confirms it. getCanvasInfo exposes the resulting CanvasInfo, whose old
 * and current center and scale let callers compare states across that pair of calls. A
 * CanvasListener registered through setCanvasModelListener receives the same CanvasInfo type.
 */
package com.telsario.penEngine.sdk.canvas;

public interface CanvasInterface {
    /********************************
     *
     * @function Initializing the canvas engine
     */
    void create();
    /********************************
     *
     * @function Destruction canvas engine
     */
    void destroy();
    /*********************************
     *
     * @function Reset canvas
     */
    void reset();
    /******************************
     *
     * @function Scaling
     * @param centerX The x coordinate of the center point used for the current scaling
     * @param centerY The y coordinate of the center point used for the current scaling
     * @param scale  The scaling ratio of the current operation
     */
    void doScale(float centerX, float centerY, float scale);
    /******************************
     *
     * @function Confirm scaling
     */
    void updateScale();
    /*******************************
     *
     * @function Get the canvas model
     * @return canvas model
     */
    CanvasInfo getCanvasInfo();
    /*********************************
     *
     * @function Canvas model change listeners
     * @param listener change listeners
     */
    void setCanvasModelListener(CanvasListener listener);
}
