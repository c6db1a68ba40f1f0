/*
 * Wraps a RecognizeShapeData as the SDK's ShapeData. Path and type read straight through to it,
 * and getData always yields an empty array.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Path;

import com.dordabex.paintview.core.RecognizeShapeData;
import com.telsario.penEngine.sdk.algorithm.ShapeData;

public class ShapeDataAdapter extends ShapeData {

    public RecognizeShapeData recognition;

    public ShapeDataAdapter(RecognizeShapeData recognition) {
        this.recognition = recognition;
    }

    static public ShapeDataAdapter wrap(RecognizeShapeData recognition) {
        return new ShapeDataAdapter(recognition);
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }

    @Override
    public Path getShapePath() {
        // There is no null check here, unlike GestureDataAdapter, so the wrapped recognition must
        // be non-null.
        return recognition.getPathResult();
    }

    @Override
    public int getType() {
        return recognition.getRecognCurveType();
    }
}
