/*
 * Argument-free callback registered through DrawInterface.enableCurveCutOff for stroke
 * interruption.
 */
package com.telsario.penEngine.sdk.draw;

public interface CurveCutOffListener {
    /*******************************
     *
     * @function Handwriting interruption callback
     */
    void onCurveCutOff();
}
