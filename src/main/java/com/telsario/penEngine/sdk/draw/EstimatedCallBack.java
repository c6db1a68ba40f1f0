/*
 * Plug-in predictor for DrawInterface.setCustomerEstimatedAlgorithm. Real points go in through
 * addPoint, predictions come out through getEstimatedPoint, and clearPoints empties the stored
 * points.
 */
package com.telsario.penEngine.sdk.draw;

import com.telsario.penEngine.sdk.algorithm.TouchPoint;

public interface EstimatedCallBack {
    /***********************************
     *
     * @function Get the next estimated point
     * @return return value TouchPoint
     */
    TouchPoint getEstimatedPoint();
    /******************************
     *
     * @function Add a real coordinate point
     * @param point actual coordinates
     */
    void addPoint(TouchPoint point);
    /******************************
     *
     * @function Clear all currently saved points
     */
    void clearPoints();
}
