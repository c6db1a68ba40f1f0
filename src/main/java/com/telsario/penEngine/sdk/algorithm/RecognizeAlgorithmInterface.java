/*
 * Declares a recognition-only engine that classifies a complete stroke, given as TouchPoints from
 * first to last contact, into a ShapeData or GestureData. Unlike AlgorithmInterface, its create
 * needs an Android Context, and it has no path building, view sizing or point prediction.
 */
package com.telsario.penEngine.sdk.algorithm;

import android.content.Context;

import java.util.List;

public interface RecognizeAlgorithmInterface {
    /*******************************
     *
     * @function Initialize the algorithm engine
     * @param context target context
     */
    void create(Context context);

    /*******************************
     *
     * @function Destruction algorithm engine
     */
    void destroy();

    /********************************
     * Function: Calculate the corresponding figure information according to the track point information
     *           The track point should contain the first contact point to the last contact point
     * @param data trajectory point
     * @return graphic information
     */
    ShapeData computeShapeData(List<TouchPoint> data);

    /********************************
     * Function: Gesture information from trajectory points
     * @param data trajectory point
     * @return gestures
     */
    GestureData computeGestureData(List<TouchPoint> data);
}
