/*
 * Sends one stroke of each pen type 1 to 10 through the batched GL tile renderer on a host with no
 * GPU. It then checks that the GL cache is not ready and that the tile's pixels are left
 * unchanged. tearDown releases the shared render caches after each test.
 */
package com.dordabex.paintview.pen.render.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.dordabex.paintview.utils.Strokes;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The GL tile path run through every pen's renderer on a host with no GPU: the tile comes back as it went in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TileRendererTest {

    /**
     * GLRenderCache instances are held statically, so releasing them keeps one test's cache out of
     * the next.
     */
    @After
    public void tearDown() {
        GLRenderCache.releaseAll();
    }

    @Test
    public void everyPenTypeGoesThroughItsRendererAndKeepsTheTile() {
        PathInfo info = Strokes.page();
        List<SerPath> paths = new ArrayList<>();
        for (int type = 1; type <= 10; type++) {
            // Each stroke starts 30 px lower than the last, from y 50 for type 1 to y 320 for type
            // 10, and drops 2 px per point.
            paths.add(Strokes.draw(info, type, 0x803060C0, 20, 20 + type * 30, 30, 2));
        }
        Bitmap tile = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.YELLOW);
        // A single blue pixel among yellow ones shows any rewrite of the tile.
        tile.setPixel(5, 5, Color.BLUE);
        TileRenderer.getInstance().renderPathsBatched(paths, tile, new RectF(0, 0, 400, 400), 1f, 0, 0, 1f, null);
        assertFalse(GLRenderCache.getInstance(400, 400).glReady);
        assertEquals(Color.BLUE, tile.getPixel(5, 5));
        // This pixel lies below every stroke, which end by y 340.
        assertEquals(Color.YELLOW, tile.getPixel(300, 390));
    }
}
