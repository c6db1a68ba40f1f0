/*
 * Stroke object on the page that exposes its trajectory as a list of EntInkPoint, on top of
 * DataObject's selection and type.
 */
package com.telsario.penEngine.sdk.draw;

import com.telsario.penEngine.sdk.ent.EntInkPoint;

import java.util.List;

public interface DataObjectCurv extends DataObject {
    /**********************************
     *
     * @function Get the array of current traces
     * @return Trajectory point array
     */
    public List<EntInkPoint> getCurvPoints();
}
