/*
 * Renders pen strokes to pixels and checks the result. The first test builds pen types 1 to 10
 * through StrokeDrawController and feeds each eleven touch actions along y 200. It then draws the
 * recorded path through PathRenderer onto a fresh bitmap and scans that row. The other tests stamp
 * a single point through one brush and compare the bitmaps. Strokes.page installs the draw factory
 * that DrawManager hands out, and the pens and canvases here take it from there.
 */
package com.dordabex.paintview.pen.render.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.utils.Strokes;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.HwPenType;
import com.dordabex.paintview.widget.StrokeDrawController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each pen's stroke points stamped onto a Canvas by the brush DrawToolFactory picks for it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PenRenderTest {

    /** Every pen type leaves ink along its stroke, except the eraser, which clears what is there. */
    @Test
    public void everyPenTypeInksAlongItsStrokeAndTheEraserClears() {
        // Sets up the page that creates each pen's path, and the factory the handleAction canvases
        // come from.
        PathInfo info = Strokes.page();
        for (int type = 1; type <= 10; type++) {
            PenProp prop = new PenProp();
            prop.setType(type);
            prop.setColor(0xFF3060C0);
            prop.setSize(8f);
            // The pen is built from these properties, and the path it records comes from the page,
            // built from the same properties.
            AbstractPen pen = StrokeDrawController.createPenTool(prop, 1f, false);
            pen.setPath(info.createSerPath(prop, pen));
            // The scratch bitmap only receives the live drawing; the pixels that are checked come
            // from a separate target.
            Bitmap scratch = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            for (int i = 0; i <= 10; i++) {
                // Action 0 at the first point, 1 at the last and 2 in between give down, nine
                // moves and up, from x 50 to 300 in steps of 25.
                int action = i == 0 ? 0 : i == 10 ? 1 : 2;
                pen.handleAction(DrawManager.getDrawFactory().createCanvas(DrawManager.getDrawFactory().createBitmap(scratch)),
                        action, 50 + i * 25, 200, 0.8f, 0f, 1000 + i * 16, 1000, 1f, 1f);
            }
            Bitmap target = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            // An eraser only shows its effect on existing ink, so its target starts solid red and
            // the scan counts cleared pixels instead.
            boolean eraser = type == HwPenType.ERASER;
            if (eraser) {
                target.eraseColor(Color.RED);
            }
            // Draws the recorded path onto the target through the shared renderer, over the whole
            // 400 by 400 area.
            PathRenderer.getInstance().setup(null, new Canvas(target), 0).drawPath(pen, new RectF(0, 0, 400, 400));
            int marked = 0;
            // Scans x 60 to 289, inside the stroke's span of 50 to 300; more than 100 of these 230
            // pixels must be marked.
            for (int x = 60; x < 290; x++) {
                int c = target.getPixel(x, 200);
                if (eraser ? Color.alpha(c) == 0 : Color.alpha(c) > 0) {
                    marked++;
                    // The ink colour has more blue than red, so each inked pixel must too.
                    assertTrue("type " + type, eraser || Color.blue(c) > Color.red(c));
                }
            }
            assertTrue("type " + type + " marked " + marked, marked > 100);
            // A pixel at y 300, far from the stroke, stays as it was: transparent, or red for the
            // eraser.
            assertEquals("type " + type, eraser ? Color.RED : 0, target.getPixel(200, 300));
        }
    }

    /** The second mark brush stamps its own image, not the one the first mark brush loaded. */
    @Test
    public void markBrushesStampTheirOwnImages() {
        // Called for its side effect of installing the draw factory.
        Strokes.page();
        PenProp prop = new PenProp();
        prop.setType(4);
        prop.setColor(0xFF3060C0);
        prop.setSize(40f);
        // Both brushes get the same properties and stamp the same point, so any difference comes
        // from the images they use.
        Bitmap mark = stamp(new MarkBrush(new Canvas(), new Paint(), prop, 1f));
        Bitmap mark4 = stamp(new Mark4Brush(new Canvas(), new Paint(), prop, 1f));
        assertFalse(mark.sameAs(mark4));
    }

    /** A new color keeps the width-based rim alpha, so the same point stamps the same pixels. */
    @Test
    public void shadedBrushKeepsItsRimAfterAColorChange() {
        PenProp prop = new PenProp();
        prop.setColor(0xFF3060C0);
        prop.setSize(20f);
        ShadedBrush brush = new ShadedBrush(new Canvas(), new Paint(), prop, 1f);
        // The colour is set again before the second stamp; the rim must not change, so the two
        // bitmaps must match exactly.
        Bitmap before = stamp(brush);
        Bitmap after = stamp(brush);
        assertTrue(before.sameAs(after));
    }

    /**
     * Sets the colour with a fresh 100 by 100 target as the brush canvas, draws one point at 50,
     * 50 and returns that target.
     */
    private static Bitmap stamp(BaseBrush brush) {
        Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        brush.updateColor(0xFF3060C0, new Canvas(target));
        brush.drawPoints(null, java.util.Collections.singletonList(new SerPoint(50, 50, 1f, 0f, 0L, 0f)));
        return target;
    }
}
