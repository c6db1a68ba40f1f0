/*
 * Exposes a text object's content as SpannedData, along with its first SerPath's unrotated
 * rectangle and rotation. The rectangle is divided by scale to return to client units. Location
 * and rotation fall back to an empty RectF and 0 when no path exists.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.RectF;

import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.view.SerPath;
import com.telsario.penEngine.sdk.draw.DataObjectText;
import com.telsario.penEngine.sdk.draw.SpannedData;

import java.util.List;

public class TextDataObject extends DataObjectBase implements DataObjectText {

    public TextDataObject(ObjectData data, float Scale) {
        super(data, Scale);
    }

    @Override
    public SpannedData getText() {

        // Each call makes a new SpannedEditData around the object's current EditData.
        EditData editData = objectData.getText();

        return new SpannedEditData(editData);
    }

    @Override
    public RectF getLocation( ) {

        List<SerPath> allSP = objectData.getAllSerPath();
        if (allSP.size() > 0) {

            RectF rtBitmap = allSP.get(0).getDrawRectWithoutRotate();
            // With scale 1.5, a right edge at 300 becomes 200.
            rtBitmap.left /= scale;
            rtBitmap.right /= scale;
            rtBitmap.top /= scale;
            rtBitmap.bottom /= scale;
            return rtBitmap;
        }

        return new RectF();
    }

    @Override
    public float getRotate() {

        List<SerPath> allSP = objectData.getAllSerPath();
        if (allSP.size() > 0) {
            return allSP.get(0).getPenProp().getRotateAngle();
        }
        return 0;
    }

    @Override
    public int getObjectType() {
        return objectData.getObjectType();
    }

    @Override
    public ObjectData getObjectData() {
        return objectData;
    }
}
