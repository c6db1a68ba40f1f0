/*
 * Adapts the engine's EditData to the SDK's SpannedData, passing location, spanned text and the
 * screen-to-save ratio straight through to the wrapped object.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.RectF;
import android.text.Spanned;

import com.dordabex.paintview.global.EditData;
import com.dordabex.text.texttool.AsaTextTool;
import com.telsario.penEngine.sdk.draw.SpannedData;

public class SpannedEditData implements SpannedData {

    public EditData editData;

    public SpannedEditData(EditData data) {
        editData = data;
    }

    public EditData getEditData() {
        return editData;
    }

    @Override
    public SpannedData copy() {

        // The copy gets the original's location explicitly after EditData.copy(), so the new
        // wrapper starts at the same place.
        EditData copyData = editData.copy();
        SpannedEditData spEditData = new SpannedEditData(copyData);
        RectF location = editData.getLocation();
        copyData.setLocation(location);
        return spEditData;

    }

    @Override
    public RectF getLocation() {
        return editData.getLocation();
    }

    @Override
    public float getRatioScreenToSave() {
        return editData.getRatioScreenToSave();
    }

    @Override
    public Spanned getRatioSpanned(Spanned spanned) {

        Spanned newSpanned = AsaTextTool.getNewSpanned(spanned);
        // The spanned text is first rebuilt and then scaled by the inverse of the screen-to-save
        // ratio, so a ratio of 2 scales it by 0.5.
        Spanned ratioSpanned = AsaTextTool.getRatioSpanned(newSpanned, 1.0f / editData.getRatioScreenToSave());
        return ratioSpanned;
    }

    @Override
    public Spanned getSpanned() {
        return editData.getSpanned();
    }

    @Override
    public void setLocation(RectF location) {
        editData.setLocation(location);
    }

    @Override
    public void setSpanned(Spanned spanned) {
        editData.setSpanned(spanned);
    }
}
