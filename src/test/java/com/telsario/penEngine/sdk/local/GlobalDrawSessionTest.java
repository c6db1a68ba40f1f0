/*
 * Exercises the global overlay session that AsaInkEngine hands out under Robolectric. With the
 * licence refused the session's engine has no global engine; licensed installs one by hand at
 * scale 0.75 with the hub's listener. The tests then draw touch strokes and check the engine's
 * layer canvas, the scaled copy rendered onto a caller's canvas, that prediction leaves the
 * finished stroke's points unchanged, and how PenProp pen types map onto HwPenType.
 */
package com.telsario.penEngine.sdk.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dordabex.andrCanvas.InkCanvasAndr;
import com.dordabex.paintview.global.AsaGlobalEngine;
import com.dordabex.paintview.global.GlobalStroke;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.dordabex.paintview.widget.HwPenType;
import com.telsario.penEngine.sdk.AsaInkEngine;
import com.telsario.penEngine.sdk.draw.PenProp;
import com.telsario.penEngine.sdk.global.GlobalInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalDrawSessionTest {

    /** The app's own start: createEngine with the manifest credentials, start, global create. */
    private GlobalInterface createSession() {
        AsaInkEngine engine = AsaInkEngine.createEngine(RuntimeEnvironment.getApplication(), "appId", "appKey", "");
        engine.start();
        GlobalInterface session = engine.getGlobalInterface();
        session.create();
        return session;
    }

    /**
     * The state a granted licence leaves: the registered engine keeps its global engine, set up as
     * EngineRegistry.createGlobalEngine sets it.
     */
    private AsaDrawEngine licensed(GlobalInterface session) {
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(session);
        // Fills the global engine left empty by the refusal with one built from the shared
        // factory.
        eng.globalEngine = AsaGlobalEngine.createEngine(0, 0, EngineRegistry.drawFactory);
        // Engine coordinates become 0.75 of view coordinates; the expected positions and bitmap
        // sizes below follow from this.
        eng.SetScale(0.75f);
        eng.setGlobalEngineListener(EngineRegistry.getGlobalListener(session));
        return eng;
    }

    private static void touch(GlobalInterface session, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, so each call sends one standalone event.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        session.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void refusedLicenceLeavesTheEngineEmpty() {
        GlobalInterface session = createSession();
        AsaDrawEngine eng = EngineRegistry.getGlobalEngine(session);
        assertNotNull(eng);
        assertEquals("0000", eng.resultCode);
        // After the refusal the engine exists but holds no global engine.
        assertNull(eng.globalEngine);
    }

    @Test
    public void touchStrokeIsDrawnOntoCanvas() {
        GlobalInterface session = createSession();
        AsaDrawEngine eng = licensed(session);
        session.setVisibleSize(200, 200);
        PenProp prop = new PenProp();
        prop.setPenTypeIndex(PenProp.TYPE_PEN_INK);
        // Color.BLUE goes in as the colour index and is expected back unchanged as the paint
        // colour at the tip.
        prop.setColorIndex(Color.BLUE);
        prop.setPenSize(20);
        session.setPenProp(prop);

        touch(session, MotionEvent.ACTION_DOWN, 20, 100);
        // Sixteen moves, x 30 to 180 in steps of 10, along y 100.
        for (int x = 30; x <= 180; x += 10) {
            touch(session, MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(session, MotionEvent.ACTION_UP, 180, 100);

        // The engine inks its layer at its own scale, 0.75 of the view.
        ShadowCanvas layer = shadowOf(((InkCanvasAndr) eng.globalEngine.core.bitmapCanvas).canvas);
        assertTrue(layer.getCirclePaintHistoryCount() > 0);
        ShadowCanvas.CirclePaintHistoryEvent tip = layer.getDrawnCircle(layer.getCirclePaintHistoryCount() - 1);
        // The last point in view space is (180, 100); at scale 0.75 that is (135, 75), checked to
        // within 1 pixel.
        assertEquals(135f, tip.centerX, 1f);
        assertEquals(75f, tip.centerY, 1f);
        assertEquals(Color.BLUE, tip.paint.getColor());

        // The layer is drawn onto the caller's canvas, scaled back to the view.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        session.rendToCanvas(new Canvas(bitmap));
        // A 200-pixel view at 0.75 gives a 150 by 150 layer, and 200 / 150 = 1.3333334 scales it
        // back up.
        assertTrue(shadowOf(bitmap).getDescription().contains("Bitmap (150 x 150) scaled by (1.3333334,1.3333334)"));
    }

    /** A straight stroke on the overlay, the pen SDK's prediction off or on: the x of each point handed on. */
    private float[] straightStroke(boolean predict) {
        GlobalInterface session = createSession();
        AsaDrawEngine eng = licensed(session);
        session.setVisibleSize(300, 300);
        session.enableEstimated(predict, null);
        touch(session, MotionEvent.ACTION_DOWN, 20, 100);
        for (int x = 30; x <= 220; x += 10) {
            // Each move gets an event time 16 ms later than the last.
            SystemClock.sleep(16);
            touch(session, MotionEvent.ACTION_MOVE, x, 100);
        }
        if (predict) {
            // while drawing, the preview runs on past the pen (x 220, 165 at the engine's scale)
            List<SerPoint> tip = eng.globalEngine.core.currentStroke.getPoints();
            // The pen's last x is 220, or 165 at the engine's scale, so a point beyond 166 shows
            // the preview running ahead of the pen.
            assertTrue(tip.get(tip.size() - 1).x > 166f);
        }
        touch(session, MotionEvent.ACTION_UP, 220, 100);
        // Once the stroke is lifted, stroke 0's x values are collected for comparison.
        GlobalStroke stroke = eng.globalEngine.getGlobalStrokes();
        float[] xs = new float[stroke.getPointSize(0)];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = stroke.getPointX(0, i);
            // the points run forward only, as the pen did
            assertTrue(i == 0 || xs[i] >= xs[i - 1]);
        }
        return xs;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void predictionLeavesTheStrokeAsDrawn() {
        // Asserts that with prediction on, the finished stroke has the same x values, to within
        // 0.01, as with it off.
        assertArrayEquals(straightStroke(false), straightStroke(true), 0.01f);
    }

    @Test
    public void penCodesReachTheEngineAsEnginePens() {
        GlobalInterface session = createSession();
        AsaDrawEngine eng = licensed(session);
        PenProp prop = new PenProp();
        prop.setPenTypeIndex(PenProp.TYPE_PEN_BALL);
        session.setPenProp(prop);
        // Each PenProp type is checked against the HwPenType the engine reports back; the point
        // eraser maps to the single ERASER type.
        assertEquals(HwPenType.BALL_POINT, eng.globalEngine.getPenProp().type);
        prop.setPenTypeIndex(PenProp.TYPE_PEN_MARK);
        session.setPenProp(prop);
        assertEquals(HwPenType.MARK, eng.globalEngine.getPenProp().type);
        prop.setPenTypeIndex(PenProp.TYPE_PEN_WATER_COLOR);
        session.setPenProp(prop);
        assertEquals(HwPenType.WATER_COLOR, eng.globalEngine.getPenProp().type);
        prop.setPenTypeIndex(PenProp.TYPE_ERASER_POINT);
        session.setPenProp(prop);
        assertEquals(HwPenType.ERASER, eng.globalEngine.getPenProp().type);
    }
}
