/*
 * Wraps an ObjectData together with the scale ratio used to turn its drawing rectangles back into
 * client units. Subclasses chosen by DataObjectFactory add typed accessors on top.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.view.SerPath;
import com.telsario.penEngine.sdk.draw.DataObject;

import java.util.List;

public class DataObjectBase implements DataObject {

    public ObjectData objectData;

    /**
     * Subclasses divide rectangle edges by this value, so it must be non-zero.
     */
    public float scale;				// 客户绘制数据缩放ratio

    public DataObjectBase(ObjectData data, float Scale){
        objectData = data;
        scale = Scale;
    }

    public ObjectData getObjectData() {
        return this.objectData;
    }

    @Override
    public int getObjectType() {
        return objectData.getObjectType();
    }

    @Override
    public boolean isSelected() {

        List<SerPath> allSP = objectData.getAllSerPath();

        // Selection is taken from the first SerPath only; an object with no paths counts as
        // unselected.
        if (allSP.size() > 0) {
            return allSP.get(0).isSelected();
        }

        return false;
    }

}
