/*
 * Tests that build a table from hand-drawn strokes and then change it. setUp turns table mode on
 * with a 20 px default width in ShapeTableUtils' static fields, draws a closed square outline from
 * (100,100) to (300,300), and draws one line across it, which yields the table kept in table.
 * tearDown puts the static fields back to table mode off and width 150, because they outlive each
 * test.
 */
package com.dordabex.paintview.command;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.dordabex.paintview.utils.Strokes;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;
import com.dordabex.paintview.widget.PathInfoEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A hand-drawn table: an outline, lines drawn across it (ShapeTableUtils.recognizeAndSave), then rows resized. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    public PathInfo info;
    public DrawController controller;
    public PathTable table;

    @Before
    public void setUp() {
        info = Strokes.page();
        controller = new DrawController(null, null);
        controller.pathInfo = info;
        ShapeTableUtils.isTableMode = true;
        ShapeTableUtils.defaultWidth = 20;
        // The corners go around the square and return to (100,100), closing it.
        SerPath outline = Strokes.draw(info, 1, 0xFF000000,
                new float[]{100, 200, 300, 300, 300, 200, 100, 100, 100},
                new float[]{100, 100, 100, 200, 300, 300, 300, 200, 100});
        outline.getPenProp().setShape2((short) 6);
        assertEquals(3, drawLine(90, 180, 22, 0));
        // The table built by that first line is the one the tests work on.
        table = info.tableManage.getLayers().get(0);
    }

    @After
    public void tearDown() {
        ShapeTableUtils.isTableMode = false;
        ShapeTableUtils.defaultWidth = 150;
    }

    /** A straight stroke, recognised as a line, handed to the table logic as StrokeDrawController does. */
    public int drawLine(float x, float y, float dx, float dy) {
        SerPath line = Strokes.draw(info, 1, 0xFF000000, x, y, dx, dy);
        info.getSerPaths().remove(line);
        line.getPenProp().setShape2((short) 1);
        // The line is passed as both stroke arguments, together with the page's current path
        // index.
        return ShapeTableUtils.recognizeAndSave(info, line, line, controller, info.getPathInfoIndex(), null, new RectF(), null);
    }

    public float firstLineY() {
        // Top of row 0's saved points, which is the y of the first line across the table.
        return table.getActiveRows().get(0).getPath().getSavePointsRect().top;
    }

    @Test
    public void linesGrowTheTable() {
        assertEquals(1, info.tableManage.getLayers().size());
        // One line across the square splits it into two rows.
        assertEquals(2, table.getActiveRows().size());
        drawLine(90, 250, 22, 0);
        assertEquals(3, table.getActiveRows().size());
        drawLine(180, 90, 0, 22);
        // The vertical line at x 180 gives two columns.
        assertEquals(2, table.getActiveColumns().size());
    }

    @Test
    public void rowResizeIsUndoneAndRedone() {
        float y = firstLineY();
        float bottom = table.getBasePath().getSavePointsRect().bottom;
        // Growing row 1 by 30 moves the first line down 30 and the outline's bottom with it.
        table.resizeRow(1, 30, null);
        assertEquals(y + 30, firstLineY(), 0.01f);
        assertEquals(bottom + 30, table.getBasePath().getSavePointsRect().bottom, 0.01f);
        // A new engine over the same page undoes and redoes the resize.
        PathInfoEngine engine = new PathInfoEngine(info);
        engine.undo();
        assertEquals(y, firstLineY(), 0.01f);
        engine.redo();
        assertEquals(y + 30, firstLineY(), 0.01f);
    }

    @Test
    public void rowShrinksNoFurtherThanTheMinimum() {
        table.resizeRow(1, -1000, null);
        // The row keeps the 20 px defaultWidth set in setUp below the outline's top.
        assertEquals(table.getBasePath().getSavePointsRect().top + 20, firstLineY(), 0.01f);
    }

    @Test
    public void rowInsertedAtTheTopOfATableWithWriting() {
        SerPath word = Strokes.draw(info, 1, 0xFF000000, 150, 150, 3, 1);
        info.getSerPaths().remove(word);
        // A short stroke in the top row is placed into the table as its content.
        table.insertPath(word);
        int rows = table.getActiveRows().size();
        // A row is still added at index 0 with that writing in place.
        table.insertRowAt(0);
        assertEquals(rows + 1, table.getActiveRows().size());
    }
}
