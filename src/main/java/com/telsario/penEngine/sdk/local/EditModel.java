/*
 * Runs selection and paste operations on the engine of the attached DrawInterface, looking that
 * engine up in EngineRegistry on every call. Operations run only after create() and while still
 * attached, because DrawModel.destroy() detaches this object. Successful selections are wrapped by
 * EditObjectFactory and passed to the listener, which must be set before any selection or paste,
 * since it is called without a null check.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.PointF;

import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.path.SelectObjectUtil;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.telsario.penEngine.impl_android.entity.PenEntFactory;
import com.telsario.penEngine.sdk.draw.DataObject;
import com.telsario.penEngine.sdk.draw.DrawInterface;
import com.telsario.penEngine.sdk.edit.EditInterface;
import com.telsario.penEngine.sdk.edit.EditModelListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditModel implements EditInterface {
    public DrawInterface drawInterface;
    public boolean enabled = false;
    public EditModelListener listener;
    public EditModel(DrawInterface modelInterface) {
        drawInterface = modelInterface;
    }
    public final boolean isActive() {
        // Both conditions are needed: destroy() clears the flag and detach() drops the interface,
        // and either one makes every operation a no-op.
        return (enabled && drawInterface != null);
    }

    @Override
    public void create() {
        enabled = true;
    }

    public void detach() {
        drawInterface = null;
    }

    @Override
    public void destroy() {
        enabled = false;
    }

    @Override
    public void doObjectSelected(DataObject dataObject) {
        if (!isActive()) {
            return;
        }
        // The DataObject must be a DataObjectBase, because its ObjectData is what the engine
        // selects; any other implementation throws a ClassCastException.
        DataObjectBase data = (DataObjectBase) dataObject;
        ObjectData objectData = data.getObjectData();
        AsaDrawEngine drawEngine = EngineRegistry.getDrawEngine(drawInterface);
        SelectObjectUtil objectUtil = drawEngine.doObjectSelect(objectData);

        if (null != objectUtil) {
            // The listener hears only about successful selections; a null result from the engine
            // is silent.
            listener.onObjectSelected(EditObjectFactory.create(objectUtil));
        }
    }

    @Override
    public void doPaste(byte[] data, PointF pointF, boolean b) {
        if (!isActive()) {
            return;
        }

        AsaDrawEngine drawEngine = EngineRegistry.getDrawEngine(drawInterface);
        // The engine decodes the clipboard bytes and places them at the point, and the pasted
        // content then becomes the current selection.
        SelectObjectUtil clipData = drawEngine.doPaste(data, pointF, b);
        if (null != clipData) {
            listener.onObjectSelected(EditObjectFactory.create(clipData));
        }
    }

    @Override
    public void doPathSelect(List<PointF> ptList, int type) {
        if (!isActive()) {
            return;
        }

        AsaDrawEngine drawEngine = EngineRegistry.getDrawEngine(drawInterface);
        // The content type is set before the selection call so that it applies to this path
        // selection.
        drawEngine.doClickSelectContent(type);
        SelectObjectUtil objectUtil = drawEngine.doPathSelect(ptList);

        if (!(objectUtil==null)) {
            listener.onObjectSelected(EditObjectFactory.create(objectUtil));
        }

    }

    @Override
    public void doPointSelect(float x, float y, int type) {
        if (!isActive()) {
            return;
        }
        AsaDrawEngine drawEngine = EngineRegistry.getDrawEngine(drawInterface);
        // As with path selection, the content type has to be set before the click is resolved.
        drawEngine.doClickSelectContent(type);
        SelectObjectUtil selectedUtil = drawEngine.doClickSelect(x, y);

        if (null != selectedUtil) {
            listener.onObjectSelected(EditObjectFactory.create(selectedUtil));
        }
    }

    @Override
    public PointF getPasteContentSize(byte[] clipData) {
        // When inactive, this returns a zero-size PointF rather than null.
        PointF pointF = new PointF();
        if (!isActive()) {
            return pointF;
        }
        AsaDrawEngine drawEngine = EngineRegistry.getDrawEngine(drawInterface);
        pointF = drawEngine.getPasteContentSize(clipData);

        return pointF;
    }

    @Override
    public void setCurScaleLimit(boolean limit,
                                 Map<Integer, Float[]> penLimit) {
        if (!isActive()) {
            return;
        }

        // A null limit map is ignored, and the limit flag is not applied either.
        if(penLimit == null)
            return;
        AsaDrawEngine drawEngine = EngineRegistry.getDrawEngine(drawInterface);

        HashMap map = new HashMap<>();

        for (Map.Entry<Integer, Float[]> penLimitEntry : penLimit.entrySet()) {
            Integer key = penLimitEntry.getKey();
            Float[] value = penLimitEntry.getValue();
            // Keys are converted from SDK pen types to engine pens. If two SDK keys map to the
            // same engine pen, the entry iterated last wins.
            map.put(PenEntFactory.toEnginePen(key.intValue()), value);
        }

        drawEngine.setCurScaleLimit(limit, map);
    }



    @Override
    public void setEditModelListener(EditModelListener editModelListener) {
        listener = editModelListener;
    }
}
