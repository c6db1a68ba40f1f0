/*
 * Chooses the edit wrapper for an engine selection by its object type code.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.path.SelectObjectUtil;
import com.telsario.penEngine.sdk.edit.EditObjectUtil;

public class EditObjectFactory {
    public static EditObjectUtil create(SelectObjectUtil objectUtil) {

        int objectType = objectUtil.getObjectType();
        switch (objectType) {
            case 16:
                return new EditObjectTable(objectUtil);

            case 4:
                return new EditObjectText(objectUtil);

            case 32:
                return new EditObjectStrokes(objectUtil);

            default:
                // Types not listed here still get the general move, rotate, scale, copy and delete
                // operations from the base class.
                return new EditObjectBase(objectUtil);
        }
    }
}
