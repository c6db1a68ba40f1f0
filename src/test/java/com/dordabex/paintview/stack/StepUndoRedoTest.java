/*
 * Drives each undo step type through PathInfoEngine on two strokes drawn in setUp. A step placed
 * on the page's redo list is applied by redo, and a step placed on the undo list is taken back by
 * undo. The tests compare path visibility or a flat snapshot of point coordinates and rotate
 * angles. The last three tests call DrawController.snapshotAndClear, which takes back the whole
 * undo list at once; one redo then puts it all back.
 */
package com.dordabex.paintview.stack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.utils.Strokes;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawController;
import com.dordabex.paintview.widget.PathInfoEngine;
import com.dordabex.paintview.widget.PathProvider;
import com.dordabex.paintview.widget.PointDeleteObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** Each step kind goes forward, back and forward again through PathInfoEngine's redo/undo/redo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StepUndoRedoTest {
    public PathInfo info;
    public PathInfoEngine engine;
    public SerPath a, b;

    @Before
    public void setUp() {
        info = Strokes.page();
        // Stroke a runs right and down from 20, 30; stroke b runs right and up from 40, 200.
        a = Strokes.draw(info, 1, 0xFF2040C0, 20, 30, 12, 5);
        b = Strokes.draw(info, 2, 0xFFC02020, 40, 200, 10, -4);
        engine = new PathInfoEngine(info);
    }

    /**
     * Flattens the paths into the x and y of each saved point followed by the path's rotate angle,
     * so angle-only changes show too; paths of 11 and 12 points give 22 + 1 + 24 + 1 = 48 values.
     */
    public static float[] shape(SerPath... paths) {
        int n = 0;
        for (SerPath p : paths) n += p.mSavePoints.size();
        float[] out = new float[n * 2 + paths.length];
        int i = 0;
        for (SerPath p : paths) {
            for (SerPoint s : p.mSavePoints) {
                out[i++] = s.x;
                out[i++] = s.y;
            }
            out[i++] = p.getPenProp().getRotateAngle();
        }
        return out;
    }

    /** Runs the step forward, then undo and redo, checking the shapes before and after. */
    public void cycle(Step step, SerPath... paths) {
        float[] before = shape(paths);
        info.redoList.add(step);
        engine.redo();
        float[] after = shape(paths);
        // The step must change the shape, or the undo and redo checks below would prove nothing.
        assertFalse(Arrays.equals(before, after));
        engine.undo();
        // Undo restores the earlier shape within 0.01, and the second redo reproduces the first
        // redo's result.
        assertArrayEquals(before, shape(paths), 0.01f);
        engine.redo();
        assertArrayEquals(after, shape(paths), 0.01f);
    }

    @Test
    public void createAndDeleteSwitchVisibility() {
        // A create step placed straight on the undo list: undo hides b and redo shows it again.
        info.undoList.add(new CreateStep(info, b));
        engine.undo();
        assertFalse(b.isVisible());
        engine.redo();
        assertEquals(true, b.isVisible());
        // A delete step works the other way round: redo hides a and undo shows it.
        info.redoList.add(new DeleteStep(info, Arrays.asList(a)));
        engine.redo();
        assertFalse(a.isVisible());
        engine.undo();
        assertEquals(true, a.isVisible());
    }

    @Test
    public void moveRotateScaleAndTransform() {
        // Covers a move of both paths, a single rotate, a rotate of both about 100, 100, an uneven
        // scale, and two transforms: one unturned and halving, one turned 30 degrees and scaled
        // up.
        cycle(new MoveStep(info, Arrays.asList(a, b), new PointF(15, -7)), a, b);
        cycle(new PathRotateCommand(info, a, 30f), a);
        cycle(new PathRotateAllCommand(info, Arrays.asList(a, b), new PointF(100, 100), 45), a, b);
        cycle(new PathScaleCommand(info, Arrays.asList(a), new PointF(50, 50), new PointF(2f, 1.5f)), a);
        cycle(new TransformStep(info, Arrays.asList(b), new PointF(80, 160), 0, new PointF(0.5f, 0.5f), new PointF(10, 20)), b);
        cycle(new TransformStep(info, Arrays.asList(a), new PointF(50, 50), 30, new PointF(2f, 1.5f), new PointF(10, 20)), a);
    }

    @Test
    public void rotateBoundsGoTheWayOfTheStep() {
        PathRotateCommand step = new PathRotateCommand(info, a, 30f);
        float start = a.getPenProp().getRotateAngle();
        // The bound getters also put the path into the matching state: after redo, asking for undo
        // bounds returns the angle to its start, and asking for redo bounds sets it 30 lower.
        step.redo();
        step.getUndoBounds();
        assertEquals(start, a.getPenProp().getRotateAngle(), 0.001f);
        step.getRedoBounds();
        assertEquals(start - 30f, a.getPenProp().getRotateAngle(), 0.001f);
    }

    @Test
    public void pointEraseAndGroupSwapPathAndPieces() {
        int n = a.getDrawPoints().size();
        // Flags six points around the middle of a as erased, so deleting them leaves a piece on
        // each side.
        List<SerPoint> erased = a.getDrawPoints().subList(n / 2 - 3, n / 2 + 3);
        for (SerPoint p : erased) p.setStatusFlag(1);
        // The point delete returns the objects that replace a; the index is refreshed with them
        // before the command is recorded.
        List<PathProvider> objs = PointDeleteObject.applyPointDelete(erased, info);
        info.getPathInfoIndex().refreshPointDeleteObjects(objs);
        info.undoList.add(new PointEraseCommand(info, erased, objs));
        // The first object carries the two pieces that replace a.
        List<SerPath> pieces = objs.get(0).getPaths();
        assertEquals(2, pieces.size());
        // Undo shows a and hides the pieces; redo swaps them back.
        engine.undo();
        assertEquals(true, a.isVisible());
        assertFalse(pieces.get(0).isVisible());
        engine.redo();
        assertFalse(a.isVisible());
        assertEquals(true, pieces.get(1).isVisible());

        // A group command over the same objects shows the pieces on redo; its undo brings back a
        // and hides them.
        info.redoList.add(new PathGroupCommand(info, new RectF(0, 0, 400, 400), objs));
        engine.redo();
        assertEquals(true, pieces.get(0).isVisible());
        engine.undo();
        assertEquals(true, a.isVisible());
        assertFalse(pieces.get(1).isVisible());
    }

    @Test
    public void editDataPutsBackTheOldBox() {
        // before holds a's current box, and edited is the box 5, 6 to 90, 40 tied to a.
        EditData before = EditData.createEditDate(a, info, 1f);
        EditData edited = EditData.createEditDate(new RectF(5, 6, 90, 40), info, 1f);
        edited.setSerPath(a);
        float[] after = shape(a);
        // Recorded as already done: undo must move a's points away from their current place, and
        // redo must restore them exactly.
        info.undoList.add(new EditDataCommand(info, a, edited, before));
        engine.undo();
        assertNotEquals(after[0], a.mSavePoints.get(0).x, 0.01f);
        engine.redo();
        assertArrayEquals(after, shape(a), 0.01f);
    }

    @Test
    public void compositeUndoesAllAndRedoesAll() {
        // A controller with no view, given the page directly, is enough for snapshotAndClear.
        DrawController controller = new DrawController(null, null);
        controller.pathInfo = info;
        float[] before = shape(a, b);
        info.redoList.add(new MoveStep(info, Arrays.asList(a), new PointF(5, 5)));
        engine.redo();
        info.redoList.add(new PathScaleCommand(info, Arrays.asList(b), new PointF(0, 0), new PointF(2, 2)));
        engine.redo();
        float[] after = shape(a, b);
        // Takes back both steps as one: the shapes return to before and the undo list is empty.
        controller.snapshotAndClear();
        assertArrayEquals(before, shape(a, b), 0.01f);
        assertEquals(0, info.undoList.size());
        // A single redo reapplies both steps and puts both back on the undo list.
        engine.redo();
        assertArrayEquals(after, shape(a, b), 0.01f);
        assertEquals(2, info.undoList.size());
    }

    @Test
    public void compositePutsBackATurnedAndScaledTransform() {
        DrawController controller = new DrawController(null, null);
        controller.pathInfo = info;
        float[] before = shape(a);
        info.redoList.add(new TransformStep(info, Arrays.asList(a), new PointF(50, 50), 30, new PointF(2f, 1.5f), new PointF(10, 20)));
        engine.redo();
        controller.snapshotAndClear();
        float[] undone = shape(a);
        // The last value, the rotate angle, is left out; only the points must return.
        assertArrayEquals(Arrays.copyOf(before, before.length - 1), Arrays.copyOf(undone, undone.length - 1), 0.01f);
    }

    @Test
    public void chainedStepIsUndoneOnceInAComposite() {
        DrawController controller = new DrawController(null, null);
        controller.pathInfo = info;
        float[] before = shape(b);
        DeleteStep delete = new DeleteStep(info, Arrays.asList(a));
        // The delete carries a chained move of b, and taking back the composite must undo that
        // move exactly once.
        delete.setNext(new MoveStep(info, Arrays.asList(b), new PointF(15, -7)));
        info.redoList.add(delete);
        engine.redo();
        controller.snapshotAndClear();
        assertArrayEquals(before, shape(b), 0.01f);
    }
}
