/*
 * Exercises the drawing backends behind IDrawFactory under Robolectric's native graphics mode, so
 * drawn pixels can be read back. EngineRegistry's default factory is the Android canvas one, and
 * each test installs its factory into DrawManager before drawing. Stroke drawing calls init,
 * prepareDrawBuffer and drawStroke in that order on a SerPath built from one point list. Other
 * tests cover the pen size arithmetic, the ball pen's width across strokes, canvas wrapping, text
 * and image placement, and a dummy backend that draws nothing but still answers.
 */
package com.dordabex.gdi2dMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawBuffer;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.andrCanvas.InkCanvasAndr;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;
import com.telsario.penEngine.sdk.local.EngineRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawBackendsTest {

    /**
     * Builds 81 points along y=50, from x=20 to x=180 in steps of 2.
     */
    private static ArrayList<SerPoint> line() {
        ArrayList<SerPoint> points = new ArrayList<>();
        for (int x = 20; x <= 180; x += 2) {
            points.add(new SerPoint(x, 50, 0.8f, 0f, x, 0f));
        }
        return points;
    }

    /** Draws a stroke with the tool the app's factory makes for penType; returns changed pixels on y=50. */
    private static int drawStroke(IDrawFactory factory, int penType) {
        // The 200x100 target is filled white, so any drawn pixel differs from white.
        IInkBitmap target = factory.createBitmap(200, 100);
        target.getBitmap().eraseColor(Color.WHITE);
        IInkCanvas canvas = factory.createCanvas(target);
        // The arguments are alpha 255, blue, then minimum 6, range 10 and scale 1, with scale not
        // applied, in the order the size test below labels.
        IInkPenDrawTool tool = factory.createPenDrawTool(penType, 255, Color.BLUE, 6f, 10f, 1f, false);
        ArrayList<SerPoint> points = line();
        // The same points fill both lists, and the copy keeps them as separate list objects.
        SerPath path = new SerPath(points, new ArrayList<>(points));
        tool.init(path);
        // The buffer prepared from the points is handed to drawStroke next.
        IInkPenDrawBuffer buffer = tool.prepareDrawBuffer(null, points);
        tool.drawStroke(canvas, path, points, buffer, null, 0f, false);
        int changed = 0;
        // Checks x from 20 to 180 inclusive on row 50, which is at most 161 pixels.
        for (int x = 20; x <= 180; x++) {
            if (target.getBitmap().getPixel(x, 50) != Color.WHITE) changed++;
        }
        // far from the stroke nothing changes
        assertEquals("type " + penType, Color.WHITE, target.getBitmap().getPixel(100, 5));
        return changed;
    }

    @Test
    public void canvasBackendDrawsEveryPenType() {
        IDrawFactory factory = EngineRegistry.drawFactory;
        DrawManager.setDrawFactory(factory);
        assertTrue(factory instanceof com.dordabex.andrCanvas.DrawFactoryAndr);
        // Each of types 1 to 9 must change more than 100 of the 161 pixels on the stroke row.
        for (int penType = 1; penType <= 9; penType++) {
            assertTrue("pen type " + penType, drawStroke(factory, penType) > 100);
        }
    }

    @Test
    public void penSizeFollowsTheToolGroupScaleAndMinimum() {
        IDrawFactory factory = EngineRegistry.drawFactory;
        DrawManager.setDrawFactory(factory);
        // minimum 6, range 10, scale 2, scale applied
        IInkPenDrawTool ink = factory.createPenDrawTool(1, 255, Color.BLACK, 6f, 10f, 2f, true);
        // (minimum + range × 0.5) × scale = (6 + 5) × 2 = 22.
        assertEquals((6 + 10 * 0.5f) * 2, ink.calFinalPenSize(0.5f, 0f), 1e-4);
        IInkPenDrawTool eraser = factory.createPenDrawTool(6, 255, Color.BLACK, 6f, 10f, 2f, true);
        // Type 6 ignores the 0.1 and takes the full range: (6 + 10) × 2 = 32.
        assertEquals((6 + 10) * 2, eraser.calFinalPenSize(0.1f, 0f), 1e-4);
        IInkPenDrawTool unscaled = factory.createPenDrawTool(1, 255, Color.BLACK, 6f, 10f, 2f, false);
        // With scale not applied, the size is 6 + 5 = 11.
        assertEquals(6 + 10 * 0.5f, unscaled.calFinalPenSize(0.5f, 0f), 1e-4);
        unscaled.setMinimumPensize(40f);
        // The new minimum of 40 is above the computed 11 and becomes the result.
        assertEquals(40f, unscaled.calFinalPenSize(0.5f, 0f), 1e-4);
        // a textured tool reports its texture's size, and the pen alpha follows the factory call
        IInkPenDrawTool pencil = factory.createPenDrawTool(7, 120, Color.BLACK, 6f, 10f, 1f, false);
        // Type 7 carries a texture whose width is reported.
        assertTrue(pencil.getFilterBitmapWidth() > 0);
        assertEquals(120, pencil.getPenAlpha());
    }

    @Test
    public void ballPenKeepsItsWidthFromStrokeToStroke() {
        IDrawFactory factory = EngineRegistry.drawFactory;
        DrawManager.setDrawFactory(factory);
        // The ball pen is type 2, here with minimum and range both 1.
        IInkPenDrawTool ball = factory.createPenDrawTool(2, 255, Color.BLACK, 1f, 1f, 1f, false);
        ArrayList<SerPoint> points = line();
        ball.init(new SerPath(points, new ArrayList<>(points)));
        float first = ball.calFinalPenSize(0.5f, 0f);
        ball.init(new SerPath(points, new ArrayList<>(points)));
        // A second init on the same path must not change the width found after the first.
        assertEquals(first, ball.calFinalPenSize(0.5f, 0f), 1e-4);
    }

    @Test
    public void canvasBackendWrapsCanvasAndRejectsBadImages() {
        // Builds the canvas backend straight from GdiBuilder rather than from the registry.
        IDrawFactory factory = new GdiBuilder(GdiBuilder.DRAW_GDI_TYPE.DRAW_GDI_TYPE_CANVAS).getDrawFactory(null);
        DrawManager.setDrawFactory(factory);
        // Three bytes are not a decodable image, so createBitmap gives null.
        assertNull(factory.createBitmap(new ByteArrayInputStream(new byte[]{1, 2, 3})));
        // A builder made with no backend type gives no factory.
        assertNull(new GdiBuilder().getDrawFactory(null));

        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // InkCanvasAndr wraps a plain Android canvas over the bitmap, so drawing lands in it.
        IInkCanvas canvas = new InkCanvasAndr(new android.graphics.Canvas(bitmap));
        IInkPaint paint = factory.createPaint();
        paint.setColor(Color.RED);
        paint.setStyle(IInkPaint.Style.FILL);
        canvas.drawOval(new RectF(10, 10, 30, 30), paint);
        // The oval's centre is filled red, and the corner (1,1) stays transparent 0.
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(0, bitmap.getPixel(1, 1));
        // The alpha is the color's top byte, 0x80.
        paint.setColor(0x80FF0000);
        assertEquals(0x80, paint.getAlpha());

        // Takes a part 20 wide from (10,10); the part's (10,10) falls at the oval's centre, so it
        // is red.
        IInkBitmap part = factory.createBitmap(factory.createBitmap(bitmap), 10, 10, 20, 20);
        assertEquals(20, part.getWidth());
        assertEquals(Color.RED, part.getBitmap().getPixel(10, 10));
    }

    @Test
    public void textAndImageObjectsDrawInsideTheirRect() {
        IDrawFactory factory = EngineRegistry.drawFactory;
        DrawManager.setDrawFactory(factory);
        IInkBitmap target = factory.createBitmap(200, 100);
        IInkCanvas canvas = factory.createCanvas(target);
        // Text 30 px tall gives the glyphs enough pixels to count.
        android.text.SpannableString text = new android.text.SpannableString("WWW WWW WWW");
        text.setSpan(new android.text.style.AbsoluteSizeSpan(30), 0, text.length(), 0);
        // Lays the text out in the 80x80 rect from (10,10) to (90,90).
        canvas.drawTextByLayout(text, new RectF(10, 10, 90, 90), factory.createTextPaint());
        int inside = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                if (target.getBitmap().getPixel(x, y) != 0) {
                    // Every non-transparent pixel must fall inside that rect.
                    assertTrue(x + "," + y, x >= 10 && x < 90 && y >= 10 && y < 90);
                    inside++;
                }
            }
        }
        assertTrue(inside > 50);

        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        target.getBitmap().eraseColor(0);
        // Draws a 20x20 green image into the right half; the rect's centre (150,50) turns green,
        // while its corner (101,1) stays clear.
        canvas.drawRoundBitmap(factory.createBitmap(image), 20, 20, null, new RectF(100, 0, 200, 100));
        assertEquals(Color.GREEN, target.getBitmap().getPixel(150, 50));
        assertEquals(0, target.getBitmap().getPixel(101, 1));
    }

    @Test
    public void dummyBackendDrawsNothingAndDoesNotFail() {
        // The dummy backend comes from the same builder, with the dummy type.
        IDrawFactory factory = new GdiBuilder(GdiBuilder.DRAW_GDI_TYPE.DRAW_GDI_TYPE_DUMMY).getDrawFactory(null);
        DrawManager.setDrawFactory(factory);
        IInkBitmap bitmap = factory.createBitmap(50, 50);
        // The dummy bitmap reports width 0 and holds no Android bitmap, whatever size was asked
        // for.
        assertEquals(0, bitmap.getWidth());
        assertNull(bitmap.getBitmap());
        IInkCanvas canvas = factory.createCanvas(bitmap);
        IInkPaint paint = factory.createPaint();
        // These drawing calls on the dummy canvas must not throw.
        canvas.drawColor(Color.RED);
        canvas.drawRect(0, 0, 50, 50, paint);
        IInkPenDrawTool tool = factory.createPenDrawTool(1, 255, Color.BLACK, 4f, 8f, 1f, false);
        ArrayList<SerPoint> points = line();
        SerPath path = new SerPath(points, new ArrayList<>(points));
        tool.init(path);
        // The dummy tool prepares no buffer, so drawStroke is given null.
        assertNull(tool.prepareDrawBuffer(null, points));
        tool.drawStroke(canvas, path, points, null, null, 0f, false);
        assertNotNull(tool.calFinalTextureSize(0.5f, 0f));
        // The dummy still returns a texture size and a non-zero pen size.
        assertNotEquals(0f, tool.calFinalPenSize(0.5f, 0f), 0f);
    }
}
