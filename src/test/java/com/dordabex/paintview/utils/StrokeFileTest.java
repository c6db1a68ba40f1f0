/*
 * Round-trips a two-stroke page through three saved forms: a file from savePaths, a file from
 * savePathsEnt and an in-memory blob. Strokes.assertSameStrokes compares pen properties and point
 * data. The tests also check that a missing file loads as an empty page, and that an .ent file
 * still reads its second stroke after the first has pen shape 5.
 */
package com.dordabex.paintview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StrokeFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Uses pen types 1 and 3; the first stroke must keep more than 10 saved points, so the
     * comparisons have real data to check.
     */
    public PathInfo twoStrokes() {
        PathInfo info = Strokes.page();
        Strokes.draw(info, 1, 0xFF2040C0, 20, 30, 12, 5);
        Strokes.draw(info, 3, 0xFFC02020, 40, 200, 10, -4);
        assertTrue(info.getSerPaths().get(0).mSavePoints.size() > 10);
        return info;
    }

    @Test
    public void strokeFileSavedAndLoadedBackEqual() {
        PathInfo info = twoStrokes();
        String file = new File(folder.getRoot(), "strokes.hw").getPath();
        assertTrue(info.savePaths(file));
        // The loaded strokes must match in count, properties and each point's x, y and pressure.
        Strokes.assertSameStrokes(info, PathInfo.loadPaths(file));
    }

    @Test
    public void penKitFileSavedAndLoadedBackEqual() {
        PathInfo info = twoStrokes();
        String file = new File(folder.getRoot(), "strokes.ent").getPath();
        assertTrue(info.savePathsEnt(file));
        Strokes.assertSameStrokes(info, PathInfo.loadPathsEnt(file));
    }

    @Test
    public void blobRoundTrip() throws Exception {
        PathInfo info = twoStrokes();
        Strokes.assertSameStrokes(info, PathInfo.loadBlob(info.saveBlob()));
    }

    @Test
    public void missingFileLoadsEmpty() {
        // A path that does not exist loads as a page with no strokes, not as a failure.
        assertEquals(0, PathInfo.loadPaths(new File(folder.getRoot(), "none").getPath()).getSerPaths().size());
    }

    @Test
    public void penKitFileReadsOnPastAnUnknownShape() {
        PathInfo info = twoStrokes();
        // Pen shape 5 is set on the first stroke; the second stroke must still load with its own
        // point count and first x.
        info.getSerPaths().get(0).setPenShape((short) 5);
        String file = new File(folder.getRoot(), "shapes.ent").getPath();
        assertTrue(info.savePathsEnt(file));
        SerPath second = info.getSerPaths().get(1);
        SerPath loaded = PathInfo.loadPathsEnt(file).getSerPaths().get(1);
        assertEquals(second.mSavePoints.size(), loaded.mSavePoints.size());
        assertEquals(second.mSavePoints.get(0).x, loaded.mSavePoints.get(0).x, 1e-4f);
    }
}
