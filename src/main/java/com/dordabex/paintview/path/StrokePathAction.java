/*
 * Selection action for a single hand-drawn stroke, reusing the base behaviour with object type 2
 * and no label.
 */
package com.dordabex.paintview.path;

import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;

public class StrokePathAction extends PathAction {
    public StrokePathAction(SerPath serPath, DrawController canvasController) {
        super(serPath, canvasController);
        objectType = 2;
    }

    public String getLabel() {
        return null;
    }
}
