/*
 * Runs layer jobs on the looper it is given, chosen by msg.arg1: 1 recycles a free layer, 2
 * redraws a layer's border or only its dirty rect, 3 refreshes a free layer. After a handled job
 * it asks the controller to post an invalidate.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;

public class RefreshHandler extends Handler {
    /**
     * Held softly: once the controller is collected, incoming messages are ignored.
     */
    public SoftReference<PaintViewController> controller;

    public RefreshHandler(Looper looper, PaintViewController controller) {
        super(looper);
        this.controller = new SoftReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any exception, including a payload of the wrong type, is logged and the message is
        // dropped.
        try {
            int action = msg.arg1;
            RefreshPayload payload = (RefreshPayload) msg.obj;
            PaintViewController c = controller.get();
            if (c != null) {
                switch (action) {
                    case 1:
                        payload.block.recycleIfFree();
                        break;
                    case 2:
                        if(payload.dirtyRect == null) {
                            payload.block.refreshBorder();
                        } else {
                            payload.block.drawPathRegion(payload.dirtyRect, null);
                        }
                        break;
                    case 3:
                        payload.block.refreshIfFree();
                        break;
                    // Unknown action codes return without triggering a refresh.
                    default:
                        return;
                }

                c.postRefresh();
            }
        } catch (Exception e) {
            Log.w("RefreshHandler", "layer job failed, action " + msg.arg1, e);
        }
    }

    public static class RefreshPayload {
        public StrokeLayer block;
        public RectF dirtyRect;
    }
}
