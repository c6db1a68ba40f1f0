/*
 * Exposes a curve object's saved points as SDK ink points, wrapping each SerPoint in an
 * InkPointAdapter.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.telsario.penEngine.impl_android.entity.InkPointAdapter;
import com.telsario.penEngine.sdk.draw.DataObjectCurv;
import com.telsario.penEngine.sdk.ent.EntInkPoint;

import java.util.ArrayList;
import java.util.List;

public class CurveDataObject extends DataObjectBase implements DataObjectCurv {
    public CurveDataObject(ObjectData data, float Scale) {
        super(data, Scale);
    }


    @Override
    public List<EntInkPoint> getCurvPoints() {

        // At least one SerPath is required; an empty path list makes get(0) throw
        // IndexOutOfBoundsException. Unlike bitmap and text rectangles, points are not divided by
        // scale.
        SerPath drawPath = (SerPath) objectData.getAllSerPath().get(0);

        // A new list is built on every call, in saved order.
        List<EntInkPoint> rtList = new ArrayList<>();
        for (SerPoint sp : drawPath.mSavePoints){
            rtList.add(new InkPointAdapter(sp));
        }
        return rtList;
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
