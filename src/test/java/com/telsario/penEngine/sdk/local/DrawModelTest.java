/*
 * Drives DrawModel as the engine hub hands it out under Robolectric, where the licence is refused.
 * createModel wires a draw engine in by hand, show sizes the view and pumps the main looper until
 * the window has loaded, and stroke feeds synthetic touch sequences. The tests check undo and
 * redo, both erasers, a save to a .ent page and a load from it, and how a PenPropConvertInterface
 * maps colours and pen types.
 */
package com.telsario.penEngine.sdk.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dordabex.paintview.widget.AsaDrawEngine;
import com.dordabex.paintview.widget.DrawEngine;
import com.telsario.penEngine.impl_android.entity.FileInkPage;
import com.telsario.penEngine.sdk.AsaInkEngine;
import com.telsario.penEngine.sdk.draw.DataObject;
import com.telsario.penEngine.sdk.draw.PenProp;
import com.telsario.penEngine.sdk.draw.PenPropConvertInterface;
import com.telsario.penEngine.sdk.ent.EntDataUtil;
import com.telsario.penEngine.sdk.ent.EntInkPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrawModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built by the engine hub; the licence refuses. The test then starts from the engine a granted
     * licence leaves, set up as EngineRegistry.createDrawEngine sets it.
     */
    private DrawModel createModel() throws Exception {
        AsaInkEngine engine = AsaInkEngine.createEngine(RuntimeEnvironment.getApplication(), "appId", "appKey", "");
        engine.start();
        DrawModel model = (DrawModel) engine.getDrawInterface();
        model.create();
        // Not ready confirms the refused-licence starting point before the engine is wired in by
        // hand.
        assertFalse(model.isReady());
        AsaDrawEngine eng = model.drawEngine;
        // Replaces the inner engine with one built from the shared factory, so every model in a
        // test draws through the same factory.
        eng.drawEngine = DrawEngine.newInstance(EngineRegistry.drawFactory);
        eng.enableTilt(true);
        eng.setUseOpenGL(true);
        eng.setUseAlpha(false);
        eng.SetScale(0.75f);
        eng.setEngineListener(EngineRegistry.getDrawListener(model));
        model.setMaxPage(1);
        return model;
    }

    /** Sizes the view and waits until the engine has loaded the window and takes input. */
    private static void show(DrawModel model) throws InterruptedException {
        model.setVisibleSize(400, 400);
        // Each pass idles the main looper so posted window work runs, then sleeps 10 ms: at most
        // 500 passes, about 5 seconds, before the assertion fails.
        for (int i = 0; i < 500 && model.drawEngine.drawEngine.windowPending; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(model.drawEngine.drawEngine.windowPending);
    }

    private DrawModel blankModel() throws Exception {
        DrawModel model = createModel();
        // The cast selects the String-path overload rather than the page-object one; a null path
        // is expected to give a blank page.
        assertTrue(model.loadPathInfo((String) null));
        show(model);
        return model;
    }

    private static void stroke(DrawModel model, float y) {
        // Default stroke is horizontal: x runs 50, 110, 170, 230 at the given y.
        stroke(model, 50, y, 60, 0);
    }

    /** Down at (x, y), two moves and the up, each (dx, dy) on from the last. */
    private static void stroke(DrawModel model, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Event i is stamped t + 10i ms and placed at (x + i·dx, y + i·dy), so one down, two
            // moves and one up form a straight line.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x + i * dx, y + i * dy, 0);
            model.onTouchEvent(e);
            e.recycle();
        }
        // Runs work the touch handling posted, so the assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void undoAndRedoAStroke() throws Exception {
        DrawModel model = blankModel();
        stroke(model, 100);
        assertTrue(model.canUndo());
        // Each finished stroke shows up as one curve-array object.
        assertEquals(1, model.getDataObjects(DataObject.TYPE_CURVARR).size());
        model.undo();
        assertFalse(model.canUndo());
        assertTrue(model.canRedo());
        assertEquals(0, model.getDataObjects(DataObject.TYPE_CURVARR).size());
        model.redo();
        assertEquals(1, model.getDataObjects(DataObject.TYPE_CURVARR).size());
    }

    /** The line eraser removes the stroke it crosses; the point eraser cuts one in two. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void erasersEraseTheStrokesTheyCross() throws Exception {
        DrawModel model = blankModel();
        stroke(model, 100);
        stroke(model, 200);
        // Offset 0 makes the converter an identity, so pen-type and colour indexes pass through
        // unchanged.
        model.setPenPropConvertInterface(converter(0));
        PenProp prop = new PenProp();
        prop.setPenTypeIndex(PenProp.TYPE_ERASER_LINE);
        model.setPenProp(prop);
        // A vertical stroke at x 140 from y 40 to 160 crosses the stroke at y 100, which spans x
        // 50 to 230, but not the one at y 200, so one stroke remains.
        stroke(model, 140, 40, 0, 40);
        assertEquals(1, model.getDataObjects(DataObject.TYPE_CURVARR).size());
        prop.setPenTypeIndex(PenProp.TYPE_ERASER_POINT);
        model.setPenProp(prop);
        // Running from y 140 to 260 at x 140, it crosses the y 200 stroke mid-way and splits it,
        // giving two.
        stroke(model, 140, 140, 0, 40);
        assertEquals(2, model.getDataObjects(DataObject.TYPE_CURVARR).size());
        // a pen again draws
        prop.setPenTypeIndex(PenProp.TYPE_PEN_INK);
        model.setPenProp(prop);
        stroke(model, 300);
        // Back on an ink pen, a new stroke at y 300 adds a third object.
        assertEquals(3, model.getDataObjects(DataObject.TYPE_CURVARR).size());
    }

    @Test
    public void entSaveAndLoadRoundTrip() throws Exception {
        DrawModel model = blankModel();
        stroke(model, 100);
        stroke(model, 200);
        File ent = new File(tmp.getRoot(), "page.ent");
        assertTrue(model.savePathInfo(ent.getPath()));

        FileInkPage page = (FileInkPage) EntDataUtil.getEntPage(ent.getPath());
        // The page is fully read before its strokes are counted.
        page.readAll();
        // Both strokes are stored as curves and none as text.
        assertEquals(2, page.getStokes(EntInkPage.TYPE_CURV).size());
        assertEquals(0, page.getStokes(EntInkPage.TYPE_TEXT).size());
        assertFalse(page.isContentEmpty());

        DrawModel other = createModel();
        // Loading from the page object and, further on, from the file path must each restore both
        // strokes.
        assertTrue(other.loadPathInfo(page));
        show(other);
        other.setVisibleSize(400, 400);
        assertEquals(2, other.getDataObjects(DataObject.TYPE_CURVARR).size());
        DrawModel third = createModel();
        assertTrue(third.loadPathInfo(ent.getPath()));
        show(third);
        third.setVisibleSize(400, 400);
        assertEquals(2, third.getDataObjects(DataObject.TYPE_CURVARR).size());
    }

    @Test
    public void latestConverterMapsColorsAndPenTypes() throws Exception {
        DrawModel model = blankModel();
        PenProp prop = new PenProp();
        prop.setPenTypeIndex(PenProp.TYPE_PEN_MARK);
        model.setPenProp(prop);
        // Setting a second converter must replace the first rather than chain onto it: colour 7
        // becomes 7 + 200 = 207, not 107 or 307.
        model.setPenPropConvertInterface(converter(100));
        model.setPenPropConvertInterface(converter(200));
        assertEquals(207, EngineRegistry.getSharedColorStack().getPenColor(7));
        // The marker type set before any converter still reaches the path drawer unchanged, since
        // convertTypeIndex returns its input.
        assertEquals(com.dordabex.paintview.widget.HwPenType.MARK,
                model.drawEngine.drawEngine.drawController.getPathDrawer().getPenProp().type);
    }

    private static PenPropConvertInterface converter(final int offset) {
        return new PenPropConvertInterface() {
            @Override
            public int convertColorIndex(int color) {
                // The offset shifts every colour index, which tells the two converters apart.
                return color + offset;
            }

            @Override
            public int convertTypeIndex(int type) {
                return type;
            }
        };
    }
}
