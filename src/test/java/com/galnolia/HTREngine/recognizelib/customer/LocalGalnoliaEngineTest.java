/*
 * Opens a LocalGalnoliaEngine on the zh assets before each test and closes it after. The model
 * assets are the ones ModelDatabaseGenerator writes, so labels depend only on stroke direction.
 * Strokes are straight runs of eleven points. The recognize helper clears the content, adds a
 * stroke, starts a page pass, waits for the engine to go idle and reads the label. Other tests
 * check a delayed pass queued after clearing, a failed language switch, an open with no model, and
 * empty input.
 */
package com.galnolia.HTREngine.recognizelib.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galnolia.HTREngine.recognizelib.impl.LocalParams;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizePoint;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Recognizer;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text recognition on the shipped assets, begun behind the licence check: the engine is built
 * without credentials, so no check runs and none is passed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGalnoliaEngineTest {

    LocalGalnoliaEngine engine;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        engine = new LocalGalnoliaEngine(context);
        LocalParams params = (LocalParams) engine.obtainParams();
        params.setDataDir("recognize/conf/zh/");
        params.setConfigName("zh.conf");
        params.setMode(3);
        // The result of open is not checked here; a failed open shows up as a wrong or missing
        // label in the tests.
        engine.open(params);
    }

    @After
    public void close() {
        engine.close();
    }

    /**
     * i runs 0..10 inclusive, giving 11 points. For (100,200)->(300,205), x steps by 20 and y by
     * 0.5 per point. Every point uses ACTION_MOVE, with i as its time.
     */
    List<RecognizePoint> stroke(float x0, float y0, float x1, float y1) {
        List<RecognizePoint> points = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            points.add(engine.obtainPoint(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, i, RecognizePoint.ACTION_MOVE));
        }
        return points;
    }

    /**
     * waitForIdle comes before getContent so the label read belongs to this pass, not an earlier
     * or empty one.
     */
    String recognize(List<RecognizePoint> stroke) throws Exception {
        engine.clearContent();
        engine.addPoints(stroke);
        engine.doPageRecognize();
        engine.waitForIdle();
        return new JSONObject(engine.getContent()).getString("label");
    }

    @Test
    public void strokeDirectionDecidesTheCharacter() throws Exception {
        // 200 across and 5 down gives 一; the next stroke, 4 across and 200 down, gives 丨.
        assertEquals("一", recognize(stroke(100, 200, 300, 205)));
        assertEquals("丨", recognize(stroke(200, 100, 204, 300)));
    }

    @Test
    public void strokeAfterClearingAPendingPassIsRecognized() throws Exception {
        // The mode and delay are changed on the live params after open, so the next strokes wait
        // 1000 ms before a pass.
        engine.params.setMode(2);
        engine.params.setRecognizeDelayTime(1000);
        engine.addPoints(stroke(200, 100, 204, 300));
        // The vertical stroke is cleared while its pass is still pending. The expected 一 shows
        // that the cleared stroke leaves no trace and that the later horizontal stroke still gets
        // its own pass.
        engine.clearContent();
        engine.addPoints(stroke(100, 200, 300, 205));
        // Advances the handler thread's shadowed clock by exactly the 1000 ms delay so the queued
        // pass fires.
        shadowOf(engine.handlerThread.getLooper()).idleFor(Duration.ofSeconds(1));
        // Polls at most 100 times at 100 ms, about 10 s in all. If the engine never goes idle, the
        // assertion still runs and fails on the label.
        for (int i = 0; i < 100 && !engine.isIdle(); i++) {
            Thread.sleep(100);
        }
        assertEquals("一", new JSONObject(engine.getContent()).getString("label"));
    }

    @Test
    public void failedSwitchToAnUnknownLanguageKeepsRecognizing() throws Exception {
        try {
            // The exception is swallowed on purpose; the recognition that follows proves the
            // loaded zh model is still in use.
            engine.recognizer.init("xx");
        } catch (Exception expected) {
        }
        assertEquals("一", recognize(stroke(100, 200, 300, 205)));
    }

    @Test
    public void openWithoutAModelReportsTheErrorAndStaysClosed() {
        // A separate engine, so the shared one from @Before stays open and unaffected.
        LocalGalnoliaEngine failing = new LocalGalnoliaEngine(RuntimeEnvironment.getApplication());
        final List<Exception> errors = new ArrayList<>();
        failing.setRecognizeEngineListener(new RecognizeListener() {
            public void onAssociationalChanged(String info) {}
            public void onCandidateChanged(String info) {}
            public void onContentChanged(String info) {}
            public void onError(Exception e) { errors.add(e); }
            public void onLoaded() {}
        });
        LocalParams params = (LocalParams) failing.obtainParams();
        // This directory holds no model. No mode is set, so the failure comes from loading alone.
        params.setDataDir("recognize/conf/none/");
        params.setConfigName("zh.conf");
        failing.open(params);
        try {
            assertFalse(failing.isOpen());
            // Exactly one error must reach the listener. The finally block closes the engine even
            // when an assertion fails.
            assertEquals(1, errors.size());
        } finally {
            failing.close();
        }
    }

    @Test
    public void emptyStrokeListGivesEmptyResult() throws Exception {
        Recognizer.Config config = new Recognizer.Config();
        config.setLanguage("zh_CN");
        // An empty trace list gives an empty result, and content stays as the empty string because
        // nothing was recognized after open.
        assertTrue(engine.recognizer.recognizeSegmentMultiline(Collections.<Trace>emptyList(), config).isEmpty());
        assertEquals("", engine.getContent());
    }
}
