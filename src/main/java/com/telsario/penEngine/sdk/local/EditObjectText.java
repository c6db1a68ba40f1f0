/*
 * Exposes a selected text object's content as SpannedData and writes edited content back to the
 * engine's selection.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.path.SelectObjectUtil;
import com.telsario.penEngine.sdk.draw.SpannedData;
import com.telsario.penEngine.sdk.edit.EditObjectTextUtil;

public class EditObjectText
        extends EditObjectBase
        implements EditObjectTextUtil {

    public EditObjectText(SelectObjectUtil selectObjectUtil) {
        super(selectObjectUtil);
    }

    @Override
    public SpannedData getText() {
        EditData text = selectUtil.getText();
        SpannedEditData data = new SpannedEditData(text);
        return data;
    }

    @Override
    public void setText(SpannedData text) {
        // Only SpannedEditData can be written back, because the engine needs its EditData; other
        // SpannedData types throw a ClassCastException.
        SpannedEditData spandata = (SpannedEditData) text;
        EditData editData = spandata.getEditData();
        selectUtil.setText(editData);
    }
}
