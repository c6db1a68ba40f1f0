/*
 * Builds test pages and strokes through the same calls the engine uses. page installs the engine
 * registry's draw factory and gives a 400 by 400 page a fresh path index. draw runs a new pen tool
 * through down, moves and up, converts its path to saved coordinates and adds it to both the page
 * and its index. assertSameStrokes is the shared equality check for loaded pages.
 */
package com.dordabex.paintview.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.StrokeDrawController;
import com.telsario.penEngine.sdk.local.EngineRegistry;

/** Test helper: a page set up as DrawEngine sets it up, and strokes drawn as StrokeDrawController draws them. */
public final class Strokes {

    /**
     * draw takes its canvas from DrawManager's factory, so page must run first.
     */
    public static PathInfo page() {
        DrawManager.setDrawFactory(EngineRegistry.drawFactory);
        PathInfo info = new PathInfo();
        info.setViewWidth(400);
        info.setViewHeight(400);
        // A new index for the 400 px page, linked both ways with the page.
        PathInfoIndex index = PathInfoIndex.newInstance();
        index.initPathsContainerArrayList(400, 4, "page");
        info.setPathInfoIndex(index);
        index.setPathInfo(info);
        return info;
    }

    /** Down, nine moves and up through a new pen; the finished path is added to the page. */
    public static SerPath draw(PathInfo info, int penType, int color, float x0, float y0, float dx, float dy) {
        // Eleven points from x0 to x0 + 10 dx; x0 20 and dx 12 give 20, 32 and so on up to 140.
        float[] xs = new float[11];
        float[] ys = new float[11];
        for (int i = 0; i <= 10; i++) {
            xs[i] = x0 + i * dx;
            ys[i] = y0 + i * dy;
        }
        return draw(info, penType, color, xs, ys);
    }

    public static SerPath draw(PathInfo info, int penType, int color, float[] xs, float[] ys) {
        PenProp prop = new PenProp();
        prop.setType(penType);
        prop.setColor(color);
        // Every test stroke has size 6.
        prop.setSize(6f);
        IInkCanvas canvas = DrawManager.getDrawFactory().createCanvas(
                DrawManager.getDrawFactory().createBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        AbstractPen pen = StrokeDrawController.createPenTool(prop, 1f, false);
        pen.setPath(info.createSerPath(prop, pen));
        pen.getPath().setDrawingPointsRatio(1);
        for (int i = 0; i < xs.length; i++) {
            // Action 0 at the first point, 1 at the last and 2 in between; pressure rises 0.05 a
            // point from 0.3, and times are 16 apart from 1000.
            int action = i == 0 ? 0 : i == xs.length - 1 ? 1 : 2;
            pen.handleAction(canvas, action, xs[i], ys[i], 0.3f + i * 0.05f, 0f, 1000 + i * 16, 1000, 1f, 1f);
        }
        // The path is converted from screen to saved coordinates before the pen is released, and
        // the converted path is the one stored.
        SerPath path = info.transformScreenSerPath(pen.getPath(), 0);
        pen.release();
        info.addSerPath(path);
        // The path goes into both the page's list and its index.
        info.getPathInfoIndex().addDrawPath(path);
        return path;
    }

    /**
     * Compares counts, equal pen properties, and each point's x, y and pressure within 1e-4; other
     * point fields are not compared.
     */
    public static void assertSameStrokes(PathInfo expected, PathInfo actual) {
        assertEquals(expected.getSerPaths().size(), actual.getSerPaths().size());
        for (int i = 0; i < expected.getSerPaths().size(); i++) {
            SerPath a = expected.getSerPaths().get(i);
            SerPath b = actual.getSerPaths().get(i);
            assertEquals(a.getPenProp(), b.getPenProp());
            assertEquals(a.mSavePoints.size(), b.mSavePoints.size());
            for (int j = 0; j < a.mSavePoints.size(); j++) {
                SerPoint p = a.mSavePoints.get(j);
                SerPoint q = b.mSavePoints.get(j);
                assertArrayEquals(new float[]{p.x, p.y, p.pressure}, new float[]{q.x, q.y, q.pressure}, 1e-4f);
            }
        }
    }
}
