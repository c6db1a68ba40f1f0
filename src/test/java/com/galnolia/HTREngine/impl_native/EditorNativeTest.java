/*
 * Builds a native editor straight from LocalEngineNative rather than through Engine, feeds it
 * synthetic strokes and compares the "label" field of the JSON result. Data runs through three
 * helpers in order: editor opens one with a given config, stroke turns coordinates into points,
 * and gesture clears the editor, adds one stroke, runs a page pass and reads the label. The tests
 * cover gesture labels, shape labels and a serialized copy of the current path. The last test goes
 * through Engine with null arguments and expects start to report one error and createEditor to
 * return null.
 */
package com.galnolia.HTREngine.impl_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnolia.HTREngine.impl_native.Local.LocalEngineNative;
import com.galnolia.HTREngine.sdk.Engine;
import com.galnolia.HTREngine.sdk.EngineAuthenticateCallback;
import com.galnolia.HTREngine.sdk.Params;
import com.galnolia.HTREngine.sdk.RecognizePath;
import com.galnolia.HTREngine.sdk.RecognizePoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The shape and gesture editors, driven directly behind the engine's brand check.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorNativeTest {

    /**
     * Both configs share the "shape" data directory and mode 2. The cast to ParamsNative assumes
     * Params.createInstance returns that type; otherwise it throws ClassCastException. Asserting
     * open here makes a missing or broken config fail at once instead of showing up as a wrong
     * label later.
     */
    public static EditorNative editor(String config) {
        Params params = Params.createInstance();
        params.setDataDir("shape");
        params.setConfigName(config);
        params.setMode(2);
        EditorNative editor = new EditorNative(LocalEngineNative.createEditor(LocalEngineNative.createEngine(""), ((ParamsNative) params).getHandler()));
        assertTrue(editor.open(params));
        return editor;
    }

    /**
     * The point index doubles as the timestamp. Because i == 0 is tested first, a one-point stroke
     * gets only the first code. A two-point stroke gets the first and last codes with no middle
     * one.
     */
    static List<RecognizePoint> stroke(float[][] xy) {
        List<RecognizePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i++) {
            // MotionEvent codes: down, move ..., up
            points.add(new RecognizePoint(xy[i][0], xy[i][1], i, i == 0 ? 0 : i == xy.length - 1 ? 1 : 2));
        }
        return points;
    }

    /**
     * The editor is reused across calls, so it is cleared first; each label then comes from this
     * stroke alone. The label is read right after doPageRecognize returns, so the result must
     * already be in place by then.
     */
    static String gesture(EditorNative editor, float[][] xy) throws Exception {
        editor.clearContent();
        editor.addPoints(stroke(xy));
        editor.doPageRecognize(true);
        return new JSONObject(editor.getContent()).getString("label");
    }

    @Test
    public void rememberedStrokeSurvivesSerialization() throws Exception {
        EditorNative editor = editor("gesture.conf");
        editor.addPoints(stroke(new float[][]{{10, 50}, {110, 52}}));
        // The points are stored into the public path field before writing. The round trip then
        // checks the second point, (110, 52), by its x value.
        editor.currentPath.path = editor.currentPath.getPath();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(editor.currentPath);
        // The copy is read back from the very bytes just written and must cast to RecognizePath.
        RecognizePath copy = (RecognizePath) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(110f, copy.get(1).x, 0f);
    }

    @Test
    public void gestureLabelFollowsStrokeDirection() throws Exception {
        EditorNative editor = editor("gesture.conf");
        // Each expected label pairs a leading code with the stroke's first and last points. The
        // mostly horizontal stroke (dx 100, dy 2) gives 11 and the mostly vertical one (dx 1, dy
        // 100) gives 3. The bent three-point stroke gives a bare "0" with no coordinates.
        assertEquals("11,10.0,50.0,110.0,52.0", gesture(editor, new float[][]{{10, 50}, {110, 52}}));
        assertEquals("3,50.0,10.0,51.0,110.0", gesture(editor, new float[][]{{50, 10}, {51, 110}}));
        assertEquals("0", gesture(editor, new float[][]{{0, 0}, {20, 50}, {0, 100}}));
    }

    @Test
    public void shapeLabelFollowsClosure() throws Exception {
        EditorNative editor = editor("shape.conf");
        // syncRecognize returns the JSON directly, and no clearContent runs between the two calls,
        // so each result stands for the stroke passed to it.
        String line = editor.syncRecognize(stroke(new float[][]{{0, 0}, {50, 0}, {100, 0}}));
        String circle = editor.syncRecognize(stroke(new float[][]{{0, 0}, {100, 0}, {100, 100}, {0, 100}, {0, 5}}));
        assertEquals("1,0.0,0.0,100.0,0.0", new JSONObject(line).getString("label"));
        // The four 50.0 values match the midpoint and half-extent of the 0..100 box the stroke
        // spans; its end point (0, 5) lies 5 units from its start.
        assertEquals("2,50.0,50.0,50.0,50.0,0", new JSONObject(circle).getString("label"));
    }

    @Test
    public void engineRefusesOtherBrands() {
        final List<String> codes = new ArrayList<>();
        // Every argument after the application context is null, so the engine starts with no
        // credentials of any kind.
        Engine engine = Engine.createInstance(RuntimeEnvironment.getApplication(), null, null, null, null, null, null, null);
        engine.setInitializeCallback(new EngineAuthenticateCallback() {
            @Override
            public void onError(Exception e, String code) {
                codes.add("error " + code);
            }

            @Override
            public void success(String code, String message) {
                codes.add("success " + code);
            }
        });
        engine.start();
        // The list is checked right after start, so the callback must run before start returns.
        // Exactly one call is expected: onError with code "0" and no success.
        assertEquals("[error 0]", codes.toString());
        // After the refused start, createEditor gives null instead of an editor.
        assertNull(engine.createEditor(Params.createInstance()));
    }
}
