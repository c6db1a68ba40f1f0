/*
 * Declares the contract for a stroke-processing engine. create and destroy bracket its use, and
 * setViewSize gives it the canvas dimensions. The compute methods turn input into results: a list
 * of EntInkStoke becomes an android Path, and a list of TouchPoint becomes a ShapeData, a
 * predicted TouchPoint or a GestureData. Shape, gesture and prediction calls all take the whole
 * current stroke as the point list. Their results are the abstract types whose getType values are
 * the constants declared in ShapeData and GestureData.
 */
package com.telsario.penEngine.sdk.algorithm;

import android.graphics.Path;

import com.telsario.penEngine.sdk.ent.EntInkStoke;

import java.util.List;

/**
 * RecognizeAlgorithmInterface repeats computeShapeData and computeGestureData, but its create
 * takes an Android Context. It has no view size, path building or point prediction.
 */
public interface AlgorithmInterface {
    /*******************************
     *
     * @function Initialize the algorithm engine
     */
    void create();
    /*******************************
     *
     * @function Destruction algorithm engine
     */
    void destroy();
    /*****************************************
     *
     * @function Set the size of the canvas view area
     * @param width canvas
     * @param height canvas
     */
    void setViewSize(float width, float height);
    /********************************
     * Function: Convert stroke data into the corresponding path
     * @param data strokes
     * @return path
     */
    Path countDataPath(List<EntInkStoke> data);
    /********************************
     * Function: Calculate the corresponding figure information according to the track point information
     *           The track point should contain the first contact point to the last contact point
     * @param data trajectory point
     * @return graphic information
     */
    ShapeData computeShapeData(List<TouchPoint> data);
    /********************************
     * Function: Predict the next point based on the current trajectory points
     *           The data parameter should contain all the trajectory point information in the current handwriting operation
     * @param extraNumber The number of points to predict
     * @param data trajectory point
     * @return the estimated point on the current trajectory
     */
    TouchPoint computeEstimatePoint(int extraNumber, List<TouchPoint> data);
    /********************************
     * Function: Gesture information from trajectory points
     * @param data trajectory point
     * @return gestures
     */
    GestureData computeGestureData(List<TouchPoint> data);
}
