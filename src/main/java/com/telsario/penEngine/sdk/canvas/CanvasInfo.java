/*
 * Read-only snapshot of the canvas view state: current and previous center and scale, the lowest
 * visible y coordinate, and whether scaling is in progress. Holding old and new values lets a
 * CanvasListener compute the change itself. For example, getScale() 2.0 over getOldScale() 1.0
 * gives a ratio of 2, and the center shift is getCenterX() minus getOldCenterX().
 */
package com.telsario.penEngine.sdk.canvas;

public abstract class CanvasInfo {
    /******************************
     *
     * @function Obtain the current center point on the canvas
     * @return central point
     */
    public abstract float getCenterX();
    /******************************
     *
     * @function Obtain the current center point on the canvas
     * @return central point
     */
    public abstract float getCenterY();
    /*******************************
     *
     * @function Get the last state center point of the canvas
     * @return central point
     */
    public abstract float getOldCenterX();
    /*******************************
     *
     * @function Get the last state center point of the canvas
     * @return central point
     */
    public abstract float getOldCenterY();
    /*******************************
     *
     * @function Get the minimum visible ordinate of the canvas
     * @return minimum
     */
    public abstract float getVisibleTop();
    /******************************
     *
     * @function Current scaling
     * @return scaling
     */
    public abstract float getScale();
    /******************************
     *
     * @function Last scaling
     * @return scaling
     */
    public abstract float getOldScale();
    /******************************
     *
     * @function Whether the current canvas is scaling in real time
     * @return Status
     */
    public abstract boolean isScaling();
}
