/*
 * Creates the shape recognizer through the engine hub under Robolectric and checks that it ends up
 * with no gesture editor, yet still answers computeGestureData: null for a two-point input and a
 * result of type 0 for three points.
 */
package com.telsario.penEngine.sdk.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telsario.penEngine.sdk.AsaInkEngine;
import com.telsario.penEngine.sdk.algorithm.RecognizeAlgorithmInterface;
import com.telsario.penEngine.sdk.algorithm.TouchPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShapeRecognitionAlgorithmTest {

    @Test
    public void brandCheckLeavesGesturesUnrecognized() {
        AsaInkEngine engine = AsaInkEngine.createEngine(RuntimeEnvironment.getApplication(), "appId", "appKey", "");
        engine.start();
        RecognizeAlgorithmInterface recognizer = engine.getRecognizeAlgorithmInterface();
        recognizer.create(RuntimeEnvironment.getApplication());
        // After create, the recognizer's gesture editor is expected to stay null.
        assertNull(((ShapeRecognitionAlgorithm) recognizer).recognizer.gestureEditor);

        // Three roughly level points 50 apart in x, at times 0, 10 and 20.
        List<TouchPoint> points = Arrays.asList(new TouchPoint(10, 10, 1, 0, false),
                new TouchPoint(60, 12, 1, 10, false), new TouchPoint(110, 10, 1, 20, false));
        // Two points are expected to yield no result at all.
        assertNull(recognizer.computeGestureData(points.subList(0, 2)));
        // Three points yield a result, but of type 0.
        assertEquals(0, recognizer.computeGestureData(points).getType());
        recognizer.destroy();
    }
}
