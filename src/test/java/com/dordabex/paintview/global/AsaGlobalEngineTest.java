/*
 * Checks the global ink engine on its own. One helper builds an engine and sizes it to a 300 by
 * 300 view, and another feeds it one horizontal stroke. The tests read the stored GlobalStroke
 * points back, draw them onto a bitmap and clear them. They also check how a point limit trims
 * strokes, both by default and in point hide mode 2.
 */
package com.dordabex.paintview.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dordabex.andrCanvas.DrawFactoryAndr;
import com.dordabex.andrCanvas.InkCanvasAndr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The global ink layer behind the licence check: the engine is created directly. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsaGlobalEngineTest {

    /**
     * The engine is created at 0 by 0 and then told the view is 300 by 300; every test stroke, x
     * 20 to 280 and y 50 to 250, falls inside it.
     */
    private static AsaGlobalEngine newEngine() {
        AsaGlobalEngine engine = AsaGlobalEngine.createEngine(0, 0, new DrawFactoryAndr());
        engine.onVisibleSizeChanged(300, 300);
        return engine;
    }

    /**
     * One stroke at height y, all at pressure 0.5: down at x 20, then twelve moves every 20 px
     * from 40 to 260, then up at 280.
     */
    private static void stroke(AsaGlobalEngine engine, float y) {
        engine.onDown(20, y, 0.5f, 0f, 0.5f);
        for (int x = 40; x < 280; x += 20) {
            engine.onMove(x, y, 0.5f, 0.5f, 0.5f);
        }
        engine.onUp(280, y, 0.5f);
    }

    /**
     * Sums the point counts of all strokes; the trim test compares this total with the limit it
     * sets.
     */
    private static int totalPoints(GlobalStroke strokes) {
        int total = 0;
        for (int i = 0; i < strokes.getStrokeSize(); i++) {
            total += strokes.getPointSize(i);
        }
        return total;
    }

    @Test
    public void keepsAndDrawsStrokes() {
        AsaGlobalEngine engine = newEngine();
        stroke(engine, 100);
        stroke(engine, 200);
        GlobalStroke strokes = engine.getGlobalStrokes();
        assertEquals(2, strokes.getStrokeSize());
        assertTrue(strokes.getPointSize(0) > 2);
        // The first point of the first stroke keeps the down height, within 5 px.
        assertEquals(100f, strokes.getPointY(0, 0), 5f);

        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        engine.onDraw(new InkCanvasAndr(new android.graphics.Canvas(bitmap)));
        // Alpha is the top byte: it is non-zero on a stroke row and zero at y 150, halfway between
        // the two strokes.
        assertTrue((bitmap.getPixel(150, 100) >>> 24) != 0);
        assertEquals(0, bitmap.getPixel(150, 150) >>> 24);

        // Clearing leaves no strokes.
        engine.clear();
        assertEquals(0, engine.getGlobalStrokes().getStrokeSize());
    }

    @Test
    public void trimsOldestStrokesOverThePointLimit() {
        AsaGlobalEngine engine = newEngine();
        stroke(engine, 50);
        // One stroke's point count is the unit for the limit, which is one and a half strokes;
        // with 15 points per stroke, for example, integer halving gives 15 + 7 = 22, so three
        // strokes cannot all stay.
        int perStroke = totalPoints(engine.getGlobalStrokes());
        // The limit is set only after the first stroke, so that stroke is measured untrimmed.
        engine.setMaxPoints(perStroke + perStroke / 2);
        stroke(engine, 150);
        stroke(engine, 250);
        GlobalStroke strokes = engine.getGlobalStrokes();
        assertTrue(totalPoints(strokes) <= perStroke + perStroke / 2);
        // the newest stroke is whole, the oldest gone
        assertEquals(250f, strokes.getPointY(strokes.getStrokeSize() - 1, 0), 5f);
        // The first remaining point lies below y 100, so the stroke at y 50 has been dropped from
        // the front of the list.
        assertTrue(strokes.getPointY(0, 0) > 100f);
    }

    @Test
    public void pointModeTrimsOnlyTheCurrentStroke() {
        AsaGlobalEngine engine = newEngine();
        // In mode 2 with a limit of 5, both strokes remain and the second holds at most 5 points.
        engine.setPointHideMode(2);
        engine.setMaxPoints(5);
        stroke(engine, 50);
        stroke(engine, 150);
        GlobalStroke strokes = engine.getGlobalStrokes();
        assertEquals(2, strokes.getStrokeSize());
        assertTrue(strokes.getPointSize(1) <= 5);
        // the last points of the stroke are the ones kept
        assertTrue(strokes.getPointX(1, strokes.getPointSize(1) - 1) > 200f);
    }
}
