/*
 * Feeds a stroke to a RecognizeEngine as a down point, move points and an up point, then asks it
 * for a gesture or a shape and wraps the result in the SDK adapters. The engine exists from create
 * until destroy, which releases it, and compute calls return null outside that window. Every feed
 * clears the engine's earlier content, so each call recognizes only the list it was given.
 */
package com.telsario.penEngine.sdk.local;

import android.content.Context;

import com.dordabex.paintview.core.RecognizeShapeData;
import com.telsario.penEngine.sdk.algorithm.GestureData;
import com.telsario.penEngine.sdk.algorithm.RecognizeAlgorithmInterface;
import com.telsario.penEngine.sdk.algorithm.ShapeData;
import com.telsario.penEngine.sdk.algorithm.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class ShapeRecognitionAlgorithm implements RecognizeAlgorithmInterface {

    public RecognizeEngine recognizer;


    // 点类型: 0 按下, 2 移动, 1 抬起
    public final void feedTouchPoints(List<TouchPoint> touchPointList) {

        TouchPoint firstTp = touchPointList.get(0);
        if (firstTp == null) {
            return;
        }
        recognizer.clearContent();
        recognizer.addPoint(firstTp.getX(), firstTp.getY(), firstTp.getTime(), 0);

        // move
        for (int i = 1, len = touchPointList.size() - 1; i < len; i++) {

            TouchPoint tp = touchPointList.get(i);
            if (tp != null) {
                recognizer.addPoint(tp.getX(), tp.getY(), tp.getTime(), 2);
            }
        }
        TouchPoint endPoint = touchPointList.get(touchPointList.size() - 1);
        if (endPoint != null) {
            recognizer.addPoint(endPoint.getX(), endPoint.getY(), endPoint.getTime(), 1);
        }
    }

    @Override
    public GestureData computeGestureData(List<TouchPoint> touchPointList) {
        if (!(recognizer!=null)) {
            return null;
        }
        List<TouchPoint> cpList = new ArrayList<>(touchPointList);

        // Gestures need at least three points, so a down, one move and an up are always sent.
        // Shapes accept a single point.
        if (cpList.size() < 3) {
            return null;
        }
        feedTouchPoints(cpList);

        com.dordabex.paintview.core.GestureData cp = recognizer.recognizeGesture();

        GestureDataAdapter adapter = GestureDataAdapter.wrap(cp);

        return adapter;
    }

    @Override
    public ShapeData computeShapeData(List<TouchPoint> touchPointList) {

        if (!(recognizer!=null)) {
            return null;
        }
        List<TouchPoint> cpList = new ArrayList<>(touchPointList);

        if (cpList.size() == 0) {
            return null;
        }

        feedTouchPoints(cpList);

        // The result is read right after feeding, so it covers only this list.
        RecognizeShapeData cp = recognizer.recognizeShape();

        ShapeDataAdapter adapter = ShapeDataAdapter.wrap(cp);

        return adapter;
    }

    @Override
    public void create(Context context) {
        recognizer = new RecognizeEngine(context);
    }

    @Override
    public void destroy() {
        if (recognizer != null) {
            // The engine is released before the reference is dropped; a second destroy skips the
            // release.
            recognizer.release();
        }
        recognizer = null;

    }
}
