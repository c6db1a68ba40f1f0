/*
 * Wraps a paint-view GestureData, which may be null, as the SDK's GestureData. Each getter reads
 * through to the wrapped object and returns null or 0 when there is none.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Path;
import android.graphics.PointF;

import com.telsario.penEngine.sdk.algorithm.GestureData;

public class GestureDataAdapter extends GestureData {

    public com.dordabex.paintview.core.GestureData gestureData;

    public GestureDataAdapter(com.dordabex.paintview.core.GestureData gestureData) {
        this.gestureData = gestureData;
    }

    public static GestureDataAdapter wrap(com.dordabex.paintview.core.GestureData cp) {
        return new GestureDataAdapter(cp);
    }

    @Override
    public byte[] getData() {
        // Always an empty array; no serialized form is produced.
        return new byte[0];
    }

    @Override
    public Path getGesturePath() {
        return gestureData == null?null:gestureData.getPathResult();
    }

    @Override
    public PointF getPositivePoint() {
        return gestureData == null?null:gestureData.getCenterPosition();
    }

    @Override
    public int getType() {
        // 0 is what callers see when recognition produced no result.
        return gestureData == null?0:gestureData.getGestureType();
    }
}
