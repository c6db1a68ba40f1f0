/*
 * Picks the DataObjectBase subclass for an ObjectData by its numeric object type.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.path.ObjectData;

public class DataObjectFactory {

    public static DataObjectBase createDataObject(ObjectData data, float Scale) {

        // Types 2, 4 and 32 get the bitmap, text and curve wrappers. Any other type, such as 8,
        // gets the plain base, which offers only type and selection.
        switch (data.getObjectType() ) {
            case 2:
                return new BitmapDataObject(data,Scale);
            case 4:
                return new TextDataObject(data,Scale);
            case 32:
                return new CurveDataObject(data,Scale);
        }
        return new DataObjectBase(data,Scale);
    }
}
