/*
 * Bridges ink-view callbacks to the rest of the module. Insert-view requests go to the holder's
 * optional GlobalInsertFunc. Writing-status and gesture events are forwarded unchanged to the
 * GestureInputManager singleton.
 */
package com.dordabex.globalwrite.local;

import android.graphics.PointF;
import android.graphics.RectF;

import com.telsario.penEngine.sdk.algorithm.GestureData;

public class InkListenerImpl implements InkViewListener {
    public final InputInkViewHolder viewHolder;

    public InkListenerImpl(InputInkViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void showInsert(int inputType, RectF selectRect) {
        // The insert function is optional, so without one the request is dropped.
        if (viewHolder.insertFunc != null) {
            viewHolder.insertFunc.showInsertView(inputType, selectRect);
        }
    }

    public void updateInk(int inputType, boolean tLetter, PointF inkfrom) {
        GestureInputManager.getInstance().onWriteStatusChanged(inputType, tLetter, inkfrom);
    }

    public boolean hasInsertView() {
        return viewHolder.insertFunc != null;
    }

    public boolean handleGesture(long startTime, GestureData gestureData, int maxTraceTime, PointF inkFrom, boolean isSelectOn, float[] inkRange) {
        // The gesture manager's boolean answer is passed back to the ink view as the result.
        return  GestureInputManager.getInstance().onGestureRequest(startTime, gestureData, maxTraceTime, inkFrom, isSelectOn, inkRange);
    }
}
