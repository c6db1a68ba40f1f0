/*
 * Holds a text edit box in saved coordinates: bounds are stored as screen values times ratio times
 * the path's saving ratio, and a separate screen-space offset is kept alongside. getLocation and
 * setLocation convert between the two forms. createEditDate(SerPath, ...) and setSerPath move
 * bounds and text to and from the first two saved points of a SerPath.
 */
package com.dordabex.paintview.global;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Spanned;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.text.texttool.AsaTextTool;

public class EditData {
    public RectF bounds = new RectF();
    public PathInfo pathInfo;
    public Spanned spanned;
    public float ratio;
    public PointF offset=new PointF();
    public static EditData createEditDate(RectF location, PathInfo pathInfo, float ratio) {
        EditData editData = new EditData();
        // With ratio 2 and saving ratio 1.5, the factor is 3, so a screen left edge of 10 is
        // stored as 30.
        float factor = ratio * pathInfo.getSavingRatio();
        editData.ratio = ratio;
        editData.bounds.set(location.left * factor,
                location.top * factor,
                location.right * factor,
                location.bottom * factor
        );
        editData.pathInfo = pathInfo;
        return editData;
    }

    public static EditData createEditDate(SerPath serPath, PathInfo pathInfo, float ratio) {
        if(serPath==null) throw new IllegalArgumentException("serPath is Null");

        EditData data=new EditData();
        // The first two saved points are read as the top-left and bottom-right corners, so the
        // list needs at least two entries; they are copied unscaled because they are already in
        // saved units.
        data.bounds.set(serPath.mSavePoints.get(0).x,serPath.mSavePoints.get(0).y,serPath.mSavePoints.get(1).x,serPath.mSavePoints.get(1).y);
        data.ratio=ratio;
        data.spanned=serPath.spanned;
        data.pathInfo=pathInfo;
        return data;
    }

    public EditData copy() {
        EditData editData = new EditData();
        editData.ratio = ratio;
        editData.bounds.set(bounds);
        // Bounds and offset are copied by value and the text through AsaTextTool.getNewSpanned,
        // but pathInfo stays shared with the original.
        editData.offset.set(offset.x, offset.y);
        editData.pathInfo = pathInfo;
        editData.spanned= AsaTextTool.getNewSpanned(spanned);
        return editData;
    }

    public RectF getLocation() {
        float factor = getRatioScreenToSave();
        RectF rectF = new RectF();
        // Reverses the stored form by dividing by the factor and then adding the offset; for
        // example, left 30 with factor 3 and offset x 5 gives 15.
        rectF.left = bounds.left / factor;
        rectF.top = bounds.top / factor;
        rectF.right = bounds.right / factor;
        rectF.bottom = bounds.bottom / factor;
        rectF.offset(offset.x,offset.y);
        return rectF;
    }

    public PointF getOffset() {
        return offset;
    }

    public float getRatioScreenToSave() {
        return ratio * pathInfo.getSavingRatio();
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public void setLocation(RectF location) {
        float factor = getRatioScreenToSave();
        // The caller's rectangle is changed here: the offset is subtracted from it in place before
        // it is scaled.
        location.offset(-offset.x,-offset.y);
        bounds.left=location.left*factor;
        bounds.top=location.top*factor;
        bounds.right=location.right*factor;
        bounds.bottom=location.bottom*factor;
    }

    public void setOffset(PointF offset) {
        // The given PointF is kept by reference, so later changes to it move getLocation's result.
        this.offset = offset;
    }

    public void setSerPath(SerPath serPath) {
        // Writes the bounds back into the two corner points, the reverse of
        // createEditDate(SerPath, ...).
        serPath.mSavePoints.get(0).x=bounds.left;
        serPath.mSavePoints.get(0).y=bounds.top;
        serPath.mSavePoints.get(1).x=bounds.right;
        serPath.mSavePoints.get(1).y=bounds.bottom;
        serPath.spanned=spanned;
    }

    public void setSpanned(Spanned spanned) {
        this.spanned = spanned;
    }
}
