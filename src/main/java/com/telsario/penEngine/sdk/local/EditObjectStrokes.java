/*
 * Presents a selection of strokes, adding the selection path and its strokes to the general edit
 * operations inherited from EditObjectBase.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Path;

import com.dordabex.paintview.path.SelectObjectUtil;
import com.dordabex.paintview.view.SerPath;
import com.telsario.penEngine.impl_android.entity.InkStrokeAdapter;
import com.telsario.penEngine.sdk.edit.EditObjectCurvArrUtil;
import com.telsario.penEngine.sdk.ent.EntInkStoke;

import java.util.ArrayList;
import java.util.List;

public class EditObjectStrokes
        extends EditObjectBase
        implements EditObjectCurvArrUtil {


    public EditObjectStrokes(SelectObjectUtil selectObjectUtil) {
        super(selectObjectUtil);
    }

    @Override
    public Path getPath() {
        return selectUtil.getPath();
    }

    @Override
    public List<EntInkStoke> getSelectStrokes() {
        // Each SerPath in the selection is wrapped in an InkStrokeAdapter, and the engine's order
        // is kept.
        List<SerPath> serPaths = selectUtil.getSerPaths();
        ArrayList<EntInkStoke> entInkStokes = new ArrayList<>();
        for (SerPath serPath : serPaths) {
            InkStrokeAdapter adapter = new InkStrokeAdapter(serPath, 32);
            entInkStokes.add(adapter);
        }
        return entInkStokes;
    }




}
