/*
 * Receives callbacks when a path or object is drawn, with its invalidated area, when the marker
 * flag changes, and when raw bytes arrive.
 */
package com.dordabex.paintview.interfaces;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.path.ObjectData;

public interface DrawCallback {
    void onPathAdded(int penSize, RectF histroyInvalidate, Path path, PointF offset, float r, float penWidth);
    void onFlagChanged(boolean isMarker);
    void onDataReceived(byte[] data);
    void onObjectDrawn(ObjectData objectData, RectF histroyInvalidate, Path path);
}
