/*
 * Exercises a DrawEngine end to end on a 400 by 400 view. Helpers create an engine with a counting
 * listener and a pen colour source, load an empty page, report the view size and wait for the page
 * tile jobs. They then feed touch strokes, lasso selections and eraser swipes. The tests read back
 * the visible strokes of pen shape 1, the object lists and rendered bitmaps. Most actions are
 * followed by settle, which waits until no stroke layer is busy before the checks run.
 */
package com.dordabex.paintview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dordabex.andrCanvas.DrawFactoryAndr;
import com.dordabex.andrCanvas.InkCanvasAndr;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.path.SelectObjectUtil;
import com.dordabex.paintview.utils.Strokes;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.form.ChangeData;
import com.dordabex.paintview.widget.form.FormAndShapeControl;
import com.telsario.penEngine.sdk.local.PenColorStack;
import com.telsario.penEngine.sdk.local.TouchStrokeProcessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Engine jobs behind the licence check: the DrawEngine is created directly, as newInstance does
 * once the licence is granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawEngineTest {
    /**
     * Holds the saved image, the audio path and the page file for one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's side of the engine: it repaints when asked and counts loaded windows. */
    private static class Listener implements AsaEngineListener {
        /**
         * Counted so that open can check at least one window finished loading.
         */
        int loadedWindows;

        public void onRefreshWindow(IDrawEngine engine) { }
        public void onRefreshWindowRectF(IDrawEngine engine, RectF rectF) { }
        public void onUpdateScrollableRange(IDrawEngine engine, float totalHeight, float range) { }
        public void onFormRanksNumberOverstep(int formRanks, int num, int max) { }
        public void onSelectActionDoing(int action, RectF area, Path path, PointF point, float x, float y) { }
        public void onPathSelected(IDrawEngine engine, ObjectData data, RectF area, Path path) { }
        public void onHandleSelected(IDrawEngine engine, boolean isSelected) { }
        public void onPathCopied(byte[] copiedData) { }
        public void onLoadedCurrentWindow(IDrawEngine engine) {
            loadedWindows++;
        }
        public void onStepChanged(IDrawEngine engine, int step) { }
        public void onScaleChange(ScaleInfo scaleInfo) { }
    }

    /**
     * JUnit makes a new instance for each test, so the count starts at zero every time.
     */
    private final Listener listener = new Listener();

    /**
     * The listener and colour source are set before any page is loaded, and setMaxPages(400, 1) is
     * given first as well.
     */
    private DrawEngine newEngine() throws Exception {
        DrawEngine engine = DrawEngine.newInstance(new DrawFactoryAndr());
        engine.setEngineListener(listener);
        // the app's pen colour source, which also draws audio objects
        engine.setPenColorGetter(new PenColorStack());
        engine.setMaxPages(400, 1);
        return engine;
    }

    /** The view size arrives as the app sends it; the page tiles are then drawn on their thread. */
    private DrawEngine open(DrawEngine engine) throws InterruptedException {
        // Once the size arrives, the engine must report itself enabled, and after settling no
        // window may be pending.
        engine.onVisibleSizeChanged(400, 400, 0, 0);
        assertTrue(engine.isEnable());
        settle(engine);
        assertFalse(engine.windowPending);
        assertTrue(listener.loadedWindows > 0);
        return engine;
    }

    private DrawEngine blank() throws Exception {
        DrawEngine engine = newEngine();
        // An empty path loads a blank page, and the load must succeed before the view is opened.
        assertTrue(engine.loadPathInfo(""));
        return open(engine);
    }

    /**
     * Lets the tile jobs of the "PaintViewThread" finish: each posts an invalidate to the main
     * looper and waits for it, so the main looper is kept idling meanwhile.
     */
    private static void settle(DrawEngine engine) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all; each round runs the main looper's queued
        // work and then checks every stroke layer. It returns once none is busy, but not before
        // the fourth round, so a job just posted has a few rounds to mark itself busy. If time
        // runs out, it returns without failing.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            boolean busy = false;
            for (StrokeLayer layer : engine.renderer.blocks) {
                busy |= layer.isBusy();
            }
            if (!busy && i > 2) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** A horizontal stroke from x 50 to 350 at height y. */
    private static void stroke(DrawEngine engine, float y) throws InterruptedException {
        // Down at x 50, nine moves every 30 px from 80 to 320, and up at 350, all at one height.
        engine.onDown(50, y, 0.5f);
        for (int x = 80; x < 350; x += 30) {
            engine.onMove(x, y, 0.5f);
        }
        engine.onUp(350, y);
        settle(engine);
    }

    /** A vertical pen swipe at x 200 from y 120 down to 300. */
    private static void swipeDown(DrawEngine engine) throws InterruptedException {
        // Eight moves every 20 px from 140 to 280, so the swipe crosses any horizontal stroke at y
        // 200 or 240.
        engine.onDown(200, 120, 0.5f);
        for (int y = 140; y <= 280; y += 20) {
            engine.onMove(200, y, 0.5f);
        }
        engine.onUp(200, 300);
        settle(engine);
    }

    /** Lasso selection of the band from x 20 to 380 between top and bottom. */
    private static SelectObjectUtil lasso(DrawEngine engine, float top, float bottom) {
        // The rectangle spans x 20 to 380, wider than the strokes' 50 to 350, so a stroke at a
        // height between top and bottom lies wholly inside it.
        engine.doClickSelectContent(62);
        return engine.doPathSelect(Arrays.asList(
                new PointF(20, top), new PointF(380, top), new PointF(380, bottom), new PointF(20, bottom)));
    }

    /**
     * Only visible paths with pen shape 1 are counted; hidden paths are left out.
     */
    private static List<SerPath> strokes(DrawEngine engine) {
        List<SerPath> list = new ArrayList<>();
        for (SerPath path : engine.getCurrentPathInfo().getSerPaths()) {
            if (path.isVisible() && path.getPenShape() == 1) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Counts pixels whose alpha, the top byte, is non-zero; a blank ARGB bitmap gives 0.
     */
    private static int inkPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void strokesAreKeptAndRendered() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        stroke(engine, 200);
        assertEquals(2, strokes(engine).size());
        // Adding strokes marks the page as changed.
        assertTrue(engine.isChanged());

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Renders the page's 0 to 400 area into the bitmap; the canvas onDraw below paints the
        // page tiles instead.
        engine.onDraw(bitmap, new RectF(0, 0, 400, 400));
        assertTrue(inkPixels(bitmap) > 100);
        // the ink lies on the two strokes' rows only
        assertEquals(0, bitmap.getPixel(200, 150) >>> 24);
        assertTrue((bitmap.getPixel(200, 100) >>> 24) != 0);

        // the page tiles show the same ink on screen
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(new InkCanvasAndr(new Canvas(screen)));
        assertTrue((screen.getPixel(200, 200) >>> 24) != 0);
        assertEquals(0, screen.getPixel(200, 150) >>> 24);
    }

    /** Each move predicts the pen 30 px ahead: the tip shows it, the stroke and ink do not. */
    @Test
    public void predictedTipLeavesTheSameStrokeAndInk() throws Exception {
        // Two blank engines get the same input and only the second predicts, so any difference in
        // strokes or ink would come from prediction.
        Bitmap[] ink = new Bitmap[2];
        DrawEngine[] engines = {blank(), blank()};
        engines[1].setPredictPointSupport(true);
        for (int i = 0; i < 2; i++) {
            engines[i].onDown(50, 200, 0.5f);
            for (int x = 80; x < 300; x += 30) {
                // Each move also passes a predicted point 30 px ahead on the same row.
                engines[i].onMove(x, 200, 0.5f, 0.5f, x + 30, 200, 0.5f, 0f);
            }
            if (i == 1) {
                // while drawing, the preview runs on past the pen at x 260
                List<SerPoint> tip = engines[1].drawController.getPathDrawer().penTool.getPoints();
                // The last preview point must lie past scaleFloat(280), beyond the last real move
                // at x 260.
                assertTrue(tip.get(tip.size() - 1).x > engines[1].scaleFloat(280));
            }
            engines[i].onUp(300, 200);
            settle(engines[i]);
            ink[i] = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            engines[i].onDraw(ink[i], new RectF(0, 0, 400, 400));
        }
        Strokes.assertSameStrokes(engines[0].getCurrentPathInfo(), engines[1].getCurrentPathInfo());
        // The rendered bitmaps must match pixel for pixel.
        assertTrue(ink[0].sameAs(ink[1]));
    }

    @Test
    public void zoomStaysWithinTheScaleRange() throws Exception {
        DrawEngine engine = newEngine();
        engine.loadPathInfo("");
        open(engine);
        // Scaling is enabled and limited to 0.5 to 2: a request of 4 gives 2, a request of 0.1
        // gives 0.5, and reset returns to 1.
        engine.enableScale(true);
        engine.setScaleRange(0.5f, 2f);
        engine.setMoveScale(4f, new PointF(0, 0), new PointF(0, 0));
        assertEquals(2f, engine.getScaleHelper().getScale(), 0.001f);
        engine.setMoveScale(0.1f, new PointF(0, 0), new PointF(0, 0));
        assertEquals(0.5f, engine.getScaleHelper().getScale(), 0.001f);
        engine.resetScale();
        assertEquals(1f, engine.getScaleHelper().getScale(), 0.001f);
    }

    @Test
    public void insertedImageIsAnObjectAndRendered() throws Exception {
        DrawEngine engine = blank();
        // A 20 by 20 red PNG is written to the temp folder and placed in the 100 to 200 square, so
        // pixel 150, 150 must come out pure red.
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = new File(tmp.getRoot(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(engine.addBitmap(file.getPath(), new RectF(100, 100, 200, 200)));
        settle(engine);
        assertEquals(1, engine.getObjectList(2).size());

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(bitmap, new RectF(0, 0, 400, 400));
        assertEquals(Color.RED, bitmap.getPixel(150, 150));
        assertEquals(0, bitmap.getPixel(50, 50) >>> 24);
    }

    @Test
    public void undoAndRedo() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        stroke(engine, 200);
        // Undo hides the second stroke and makes redo available; redo shows it again and leaves
        // nothing to redo.
        engine.undo();
        settle(engine);
        assertEquals(1, strokes(engine).size());
        assertTrue(engine.canRedo());
        engine.redo();
        settle(engine);
        assertEquals(2, strokes(engine).size());
        assertFalse(engine.canRedo());
    }

    @Test
    public void lassoSelectsOneStrokeAndMovesIt() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        stroke(engine, 200);
        // The band from 70 to 130 holds only the stroke at y 100.
        SelectObjectUtil selection = lasso(engine, 70, 130);
        assertNotNull(selection);
        assertEquals(1, selection.getSerPaths().size());
        SerPath selected = selection.getSerPaths().get(0);
        float top = selected.getSavePointsRect().top;

        // The move is bracketed by startAction and stopAction, and finishSelected commits it.
        selection.startAction(SelectObjectUtil.ACTION_MOVE);
        selection.offset(0, 150);
        selection.stopAction();
        engine.finishSelected();
        settle(engine);

        assertTrue(selected.getSavePointsRect().top > top);
        assertEquals(2, strokes(engine).size());
        engine.undo();
        settle(engine);
        // Undo restores the top edge within half a unit.
        assertEquals(top, selected.getSavePointsRect().top, 0.5f);
    }

    /** With the scale limit on, a group is scaled by one factor, and its frame goes with it. */
    @Test
    public void uniformlyScaledGroupKeepsItsFrame() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        stroke(engine, 140);
        // With the limit on and an empty map, the second factor is applied to both sides each
        // time: 1.5 for the pair 1.2, 1.5, and 0.5 for the pair 0.9, 0.5.
        engine.setCurvScaleLimit(true, new HashMap<Integer, Float[]>());
        SelectObjectUtil selection = lasso(engine, 70, 170);
        assertEquals(2, selection.getSerPaths().size());
        RectF frame = selection.getRect();
        selection.startAction(SelectObjectUtil.ACTION_SCALE);
        selection.scale(1.2f, 1.5f);
        selection.stopAction();
        // Height and width both grow by 1.5, within 1 unit.
        assertEquals(frame.height() * 1.5f, selection.getRect().height(), 1f);
        assertEquals(frame.width() * 1.5f, selection.getRect().width(), 1f);
        frame = selection.getRect();
        // The same check again, with move, scale and rotate together in the action flags.
        selection.startAction(SelectObjectUtil.ACTION_MOVE | SelectObjectUtil.ACTION_SCALE | SelectObjectUtil.ACTION_ROTATE);
        selection.scale(0.9f, 0.5f);
        selection.stopAction();
        assertEquals(frame.width() * 0.5f, selection.getRect().width(), 1f);
        engine.finishSelected();
    }

    /** The preview of a combined scale and turn shows the shape that the commit stores. */
    @Test
    public void scaleAndTurnPreviewMatchesTheCommit() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        SelectObjectUtil selection = lasso(engine, 70, 130);
        SerPath selected = selection.getSerPaths().get(0);
        selection.startAction(SelectObjectUtil.ACTION_MOVE | SelectObjectUtil.ACTION_SCALE | SelectObjectUtil.ACTION_ROTATE);
        selection.scale(1f, 3f);
        selection.rotate(90);
        final Matrix shown = new Matrix();
        final RectF preview = new RectF();
        // The preview is drawn onto a canvas whose drawBitmap draws nothing; it records the
        // preview bitmap's size and the canvas matrix at that moment.
        selection.onDraw(new InkCanvasAndr(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                preview.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                getMatrix(shown);
            }
        }));
        // Mapping the bitmap's rectangle through that matrix gives the preview's box on screen.
        shown.mapRect(preview);
        selection.stopAction();
        RectF stored = selected.getSavePointsRect();
        float savingRatio = engine.getCurrentPathInfo().getSavingRatio();
        // Stored coordinates divided by the saving ratio are in view units; the preview height
        // must match within 60.
        assertEquals(stored.height() / savingRatio, preview.height(), 60f);
        engine.finishSelected();
    }

    /** A finger rotation that turns nothing adds no step, so undo still takes back one stroke. */
    @Test
    public void unturnedFingerRotationLeavesEarlierStepsApart() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        stroke(engine, 200);
        // After doSelect(2), the pen traces a rectangle around the stroke at y 100; after
        // doSelect(2 | 0x10000) comes a tap at 200, 100 that does not move.
        engine.setSelectMode(true);
        engine.doSelect(2);
        engine.onDown(20, 70, 0.5f);
        engine.onMove(380, 70, 0.5f);
        engine.onMove(380, 130, 0.5f);
        engine.onMove(20, 130, 0.5f);
        engine.onUp(20, 70);
        engine.doSelect(2 | 0x10000);
        engine.onDown(200, 100, 0.5f);
        engine.onUp(200, 100);
        engine.finishSelected();
        engine.setSelectMode(false);
        settle(engine);
        engine.undo();
        settle(engine);
        assertEquals(1, strokes(engine).size());
    }

    /** A shape recognized during the stroke replaces the wavy ink at pen-up. */
    @Test
    public void recognizedLineReplacesTheStroke() throws Exception {
        DrawEngine engine = blank();
        engine.onDown(50, 100, 0.5f);
        for (int x = 80; x < 350; x += 30) {
            engine.onMove(x, x % 60 == 0 ? 80 : 120, 0.5f);
        }
        // The shape data is handed over before onUp, while the stroke is still open.
        engine.setRecognizeShapeData(RecognizeShapeData.parseShape("1,50,100,350,100", 10f, 1f));
        engine.onUp(350, 100);
        settle(engine);
        List<SerPath> kept = strokes(engine);
        assertEquals(1, kept.size());
        RectF bounds = kept.get(0).getSavePointsRect();
        // The stroke that is kept must be flat, with a height under a twentieth of its width, and
        // must carry the line curve type.
        assertTrue(bounds.height() < bounds.width() / 20);
        assertEquals(RecognizeShapeData.CurveType.CURVE_TYPE_LINE, kept.get(0).getPenProp().getShape2());
    }

    @Test
    public void copiedStrokeIsPastedWhereAsked() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        SelectObjectUtil selection = lasso(engine, 70, 130);
        // getPasteContentSize reads 360 by 60 from the copied data, the lasso band of 20 to 380 by
        // 70 to 130 rather than the stroke's own ink.
        byte[] copied = selection.copy();
        PointF size = engine.getPasteContentSize(copied);
        assertEquals(360f, size.x, 1f);
        assertEquals(60f, size.y, 1f);
        engine.finishSelected();

        // Pasted at 200, 300; the pasted stroke's centre, divided by the saving ratio, must be at
        // y 300 within 5.
        engine.doPaste(copied, new PointF(200, 300), false);
        engine.finishSelected();
        settle(engine);
        List<SerPath> kept = strokes(engine);
        assertEquals(2, kept.size());
        float savingRatio = engine.getCurrentPathInfo().getSavingRatio();
        assertEquals(300f, kept.get(1).getSavePointsRect().centerY() / savingRatio, 5f);
    }

    @Test
    public void insertedTextIsAnObjectAndRendered() throws Exception {
        DrawEngine engine = blank();
        android.text.SpannableString text = new android.text.SpannableString("Hello ink");
        // A size 40 span covers the whole text, which is placed in a box from y 250 to 350; object
        // list 4 then holds it, and y 100 stays blank.
        text.setSpan(new android.text.style.AbsoluteSizeSpan(40), 0, text.length(), 0);
        assertNotNull(engine.addText(new RectF(50, 250, 350, 350), text));
        settle(engine);
        assertEquals(1, engine.getObjectList(4).size());
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(bitmap, new RectF(0, 0, 400, 400));
        assertTrue(inkPixels(bitmap) > 50);
        assertEquals(0, bitmap.getPixel(200, 100) >>> 24);
    }

    /**
     * Guide lines ruled into a bitmap keep their spacing: 51 units at a drawing ratio of 0.4 put
     * them 20.4 px apart, so the eleventh lies at y 206, not 202.
     */
    @Test
    public void guideLinesInTheBitmapKeepTheirSpacing() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        engine.setBackgroundLineColor(Color.BLUE);
        engine.setBackgroundLineWidth(5);
        engine.setBackgroundLineDuration(51f);
        engine.setBackgroundLineVisible(true);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(bitmap, new RectF(0, 0, 400, 400));
        // y 205 falls on the eleventh line, and y 210 lies past it.
        assertTrue((bitmap.getPixel(200, 205) >>> 24) != 0);
        assertEquals(0, bitmap.getPixel(200, 210) >>> 24);
    }

    @Test
    public void penSampleShowsThePen() throws Exception {
        // The engine is built only for its setup; the sample comes from a static call.
        newEngine();
        Bitmap sample = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The pen sample is drawn into a 200 by 100 bitmap, and the strip near its top edge at y 5
        // must stay blank.
        DrawEngine.getPenSampleBitmap(HwPenType.PEN, 100, Color.BLUE, 6f, 1f, sample);
        assertTrue(inkPixels(sample) > 50);
        assertEquals(0, sample.getPixel(100, 5) >>> 24);
    }

    /** Ink drawn beside the ruler is pulled onto its edge. */
    @Test
    public void rulerPullsInkOntoItsEdge() throws Exception {
        DrawEngine engine = blank();
        RulerView ruler = new RulerView(engine);
        engine.enableSmartDrawTool(ruler);
        ruler.setRotate(0);
        // centred in the view: its body spans y 100 to 300, its pull reaches 50 px further
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0);
        // A touch at 50, 20 is outside the ruler's body and its pull, so the ruler does not
        // consume it.
        assertFalse(ruler.onTouchEvent(down));
        down.recycle();
        // The stroke runs at y 70, within the pull above the body; its stored bottom, in view
        // units, must land between 80 and 100.
        engine.onDown(50, 20, 0.5f);
        for (int x = 80; x < 350; x += 30) {
            engine.onMove(x, 70, 0.5f);
        }
        engine.onUp(350, 70);
        settle(engine);
        SerPath kept = strokes(engine).get(0);
        float bottom = kept.getSavePointsRect().bottom / engine.getCurrentPathInfo().getSavingRatio();
        assertTrue(bottom > 80 && bottom < 100);
    }

    @Test
    public void engineIsRefusedWithoutLicence() throws Exception {
        // Created through newInstance without a granted licence, neither inner engine is made.
        AsaDrawEngine engine = AsaDrawEngine.newInstance(400, 400, new DrawFactoryAndr(), AsaDrawEngine.TYPE_DRAW);
        assertNull(engine.drawEngine);
        assertNull(engine.globalEngine);
    }

    @Test
    public void insertedAudioIsAnObjectAndUndone() throws Exception {
        DrawEngine engine = blank();
        // The audio file is never written; the object is still listed in object list 8, and undo
        // removes it.
        engine.addAudio(new File(tmp.getRoot(), "note.amr").getPath(), new RectF(100, 100, 300, 150), 12);
        settle(engine);
        assertEquals(1, engine.getObjectList(8).size());
        engine.undo();
        settle(engine);
        assertEquals(0, engine.getObjectList(8).size());
    }

    /** Modes 2 and 4 remove the crossed stroke; 1 and 3 cut it in two. Undo brings it back. */
    @Test
    public void eachEraserMode() throws Exception {
        // The number of strokes left after the swipe, indexed by mode; entry 0 is unused.
        int[] expected = {0, 2, 0, 2, 0};
        for (int mode = 1; mode <= 4; mode++) {
            DrawEngine engine = blank();
            stroke(engine, 200);
            engine.setEraserMode(mode);
            engine.setEraserRatio(10);
            swipeDown(engine);
            assertEquals("mode " + mode, expected[mode], strokes(engine).size());
            engine.undo();
            settle(engine);
            assertEquals("mode " + mode, 1, strokes(engine).size());
        }
    }

    @Test
    public void strokeEraserReportsEachErasedStrokeOnce() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 200);
        stroke(engine, 240);
        final List<SerPath> deleted = new ArrayList<>();
        // With smart form on, the listener's onSerPathChanged collects the paths that each change
        // deletes.
        engine.enableSmartForm(true);
        engine.setFormListener(new AsaShapeNoteListener() {
            public void onSerPathChanged(ChangeData changeData) { deleted.addAll(changeData.deleteSerPaths); }
            public int getNoteOperation(FormAndShapeControl formAndShapeControl) { return 0; }
            public boolean getShapePreview(int shapeId, RecognizeShapeData recognizeShapeData) { return false; }
        });
        engine.setEraserMode(2);
        engine.setEraserRatio(10);
        swipeDown(engine);
        assertEquals(0, strokes(engine).size());
        // The swipe crosses both strokes, at y 200 and 240, and each must be reported exactly
        // once.
        assertEquals(2, deleted.size());
        assertNotEquals(deleted.get(0), deleted.get(1));
    }

    @Test
    public void saveAndReload() throws Exception {
        DrawEngine engine = blank();
        stroke(engine, 100);
        stroke(engine, 200);
        // The same page is saved as a blob and as a file; each is loaded into a fresh engine and
        // opened.
        byte[] blob = engine.savePathInfoBlob();
        File file = new File(tmp.getRoot(), "page.ink");
        assertTrue(engine.savePathInfo(file.getPath()));

        DrawEngine fromBlob = newEngine();
        assertTrue(fromBlob.loadPathInfo(blob));
        assertEquals(2, strokes(open(fromBlob)).size());

        DrawEngine fromFile = newEngine();
        assertTrue(fromFile.loadPathInfo(file.getPath()));
        List<SerPath> loaded = strokes(open(fromFile));
        assertEquals(2, loaded.size());
        // The second stroke's top must survive the file round trip within half a unit.
        assertEquals(strokes(engine).get(1).getSavePointsRect().top, loaded.get(1).getSavePointsRect().top, 0.5f);
    }

    @Test
    public void missingFileLeavesEngineDisabled() throws Exception {
        DrawEngine engine = newEngine();
        // A missing file fails to load, and the engine stays disabled even after a view size
        // arrives.
        assertFalse(engine.loadPathInfo(new File(tmp.getRoot(), "none.ink").getPath()));
        engine.onVisibleSizeChanged(400, 400, 0, 0);
        assertFalse(engine.isEnable());
    }

    /**
     * A rough rectangle drawn on a page through the pen SDK's touch handler, its moves batched in
     * fours as a device sends them, is laid down as a rectangle. Given one point a move, the
     * handler shows the estimator only the stroke's down and up, too short a trace for a shape:
     * a rough circle stays as drawn.
     */
    @Test
    public void roughRectangleIsRecognizedOnThePage() throws Exception {
        DrawEngine engine = blank();
        // A bare AsaDrawEngine wraps this engine so the touch handler can drive it.
        AsaDrawEngine page = new AsaDrawEngine();
        page.setDrawEngine(engine);
        TouchStrokeProcessor touch = new TouchStrokeProcessor(page);
        // Shape recognition is turned on with setShapeRecog(true, 0, 5f).
        touch.setShapeRecog(true, 0, 5f);
        List<PointF> rectangle = new ArrayList<>();
        // Corner pairs of a slightly skewed rectangle, closing near its start; each side is split
        // into 40 points, so four sides give 160.
        float[] corners = {60, 60, 340, 64, 338, 240, 62, 236, 61, 66};
        for (int i = 2; i < corners.length; i += 2) {
            for (int j = 0; j < 40; j++) {
                rectangle.add(new PointF(corners[i - 2] + (corners[i] - corners[i - 2]) * j / 40, corners[i - 1] + (corners[i + 1] - corners[i - 1]) * j / 40));
            }
        }
        // Moves are sent in batches of four.
        drawOnPage(touch, rectangle, 4);
        settle(engine);
        List<SerPath> kept = strokes(engine);
        assertEquals(RecognizeShapeData.CurveType.CURVE_TYPE_RECTANGLE, kept.get(0).getPenProp().getShape2());
        RectF bounds = kept.get(0).getSavePointsRect();
        float ratio = engine.getCurrentPathInfo().getSavingRatio();
        // The bounds in view units must lie within 3 of the ideal 60, 60 to 340, 240.
        assertEquals(60f, bounds.left / ratio, 3f);
        assertEquals(60f, bounds.top / ratio, 3f);
        assertEquals(340f, bounds.right / ratio, 3f);
        assertEquals(240f, bounds.bottom / ratio, 3f);

        List<PointF> circle = new ArrayList<>();
        // 37 points around an ellipse centred at 200, 320 with radii 80 and 50; the last is moved
        // down 4, so the trace does not close exactly.
        for (int i = 0; i <= 36; i++) {
            circle.add(new PointF(200 + 80 * (float) Math.cos(Math.toRadians(i * 10)), 320 + 50 * (float) Math.sin(Math.toRadians(i * 10))));
        }
        circle.get(36).offset(0, 4);
        // One point per move.
        drawOnPage(touch, circle, 1);
        settle(engine);
        kept = strokes(engine);
        assertEquals(2, kept.size());
        // Shape 0, and the height stays at the ellipse's 100.
        assertEquals(0, kept.get(1).getPenProp().getShape2());
        assertEquals(100f, kept.get(1).getSavePointsRect().height() / ratio, 3f);
    }

    /** Down, moves of batch points each (the last one current, the others history), then up. */
    private static void drawOnPage(TouchStrokeProcessor touch, List<PointF> points, int batch) {
        touch.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points.get(0).x, points.get(0).y, 0));
        // Moves start at index 1 and go on while a full batch plus one point remains; the last
        // point goes out with up. For 37 points in batches of 1 this sends indices 1 to 35, and
        // for 160 points in batches of 4 it sends 1 to 156, skipping 157 and 158.
        for (int i = 1; i + batch < points.size(); i += batch) {
            MotionEvent move = MotionEvent.obtain(0, i * 5, MotionEvent.ACTION_MOVE, points.get(i).x, points.get(i).y, 0);
            for (int j = 1; j < batch; j++) {
                move.addBatch((i + j) * 5, points.get(i + j).x, points.get(i + j).y, 1, 1, 0);
            }
            touch.onTouch(move);
        }
        PointF last = points.get(points.size() - 1);
        touch.onTouch(MotionEvent.obtain(0, points.size() * 5, MotionEvent.ACTION_UP, last.x, last.y, 0));
    }
}
