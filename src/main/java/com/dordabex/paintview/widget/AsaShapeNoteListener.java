/*
 * Hooks through which shape editing reports changes, asks the host which note operation applies to
 * a form control, and decides whether a recognized shape is previewed.
 */
package com.dordabex.paintview.widget;

import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.widget.form.ChangeData;
import com.dordabex.paintview.widget.form.FormAndShapeControl;

/**
 *
 * 图形的修改回调监听
 */
public interface AsaShapeNoteListener {

    void onSerPathChanged(ChangeData changeData);

    int getNoteOperation(FormAndShapeControl formAndShapeControl);

    boolean getShapePreview(int shapeId, RecognizeShapeData recognizeShapeData);
}
