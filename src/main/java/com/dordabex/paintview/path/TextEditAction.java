/*
 * Selection action for a text object. It rescales the text spans whenever the geometry is scaled
 * and records an undo step that holds before and after edit snapshots. The before snapshot comes
 * from createEditData and is stored with setEditData before editing, and onEditCommit compares it
 * with a fresh snapshot.
 */
package com.dordabex.paintview.path;

import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.stack.EditDataCommand;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;
import com.dordabex.text.texttool.AsaTextTool;

public class TextEditAction extends PathAction {
    public EditData editData;
    public float engineScale;

    public TextEditAction(final SerPath serPath, DrawController controller) {
        super(serPath, controller);
        objectType = 4;
        engineScale = controller.getDrawEngine().getEngineBaseScale();
    }

    public EditData createEditData() {
        // Returns null if the snapshot cannot be built from this path.
        EditData ed = null;
        try {
            ed = EditData.createEditDate(serPath, pathInfo, engineScale);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ed;
    }

    public void setEditData(EditData editData) {
        this.editData = editData;
    }

    @Override
    public void commitScaleRotate(float saveScale) {
        super.commitScaleRotate(saveScale);
        // Runs inside stopAction before refreshBounds resets scaleFactor, so the pending factor is
        // still set. Only the x factor is applied to the spans.
        serPath.spanned = AsaTextTool.getRatioSpanned(serPath.spanned, scaleFactor.x);
    }

    @Override
    public void commitScale(float saveScale) {
        super.commitScale(saveScale);
        serPath.spanned = AsaTextTool.getRatioSpanned(serPath.spanned, scaleFactor.x);
    }

    @Override
    public void onEditCommit() {
        super.onEditCommit();
        if (editData != null) {
            EditData now = EditData.createEditDate(serPath, pathInfo, engineScale);
            editData.setSerPath(serPath);
            addToIndex();
            pushAction(new EditDataCommand(pathInfo, serPath, editData, now));
        } else {
            addToIndex();
        }
    }
}
