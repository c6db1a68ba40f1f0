/*
 * Robolectric tests for EstimatedGenerator and RecognizeShapeData with native graphics, so Path
 * bounds and PathMeasure lengths are real. Each test gets a new generator with a 1000 by 1000 view
 * and feeds it whole strokes through stroke(). It then reads the point predicted past the stroke,
 * the recognised shape, the eraser gesture, or the outline of a point list. The parseShape checks
 * build shapes from comma-separated text without any stroke.
 */
package com.dordabex.paintview.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstimatedGeneratorTest {
    private EstimatedGenerator generator;

    @Before
    public void setUp() {
        generator = new EstimatedGenerator();
        generator.setViewWidth(1000);
        generator.setViewHeight(1000);
    }

    /** Feeds a stroke through the full touch overloads, one point every 10 ms. */
    private void stroke(float[][] points) {
        // Down at time 0; each later point comes 10 ms after the one before, so point i is at i *
        // 10 ms and the up carries the last index.
        generator.onTouchDownEvent(points[0][0], points[0][1], 1f, 0f, 0f, 0, 1f, 0f, 0f);
        for (int i = 1; i < points.length - 1; i++) {
            generator.onTouchMoveEvent(points[i][0], points[i][1], 1f, 0f, 0f, i * 10L, false, 1f, 0f, 0f);
        }
        int last = points.length - 1;
        generator.onTouchUpEvent(points[last][0], points[last][1], 1f, 0f, last * 10L, 1f, 0f, 0f);
    }

    private static float[][] line(int count) {
        float[][] points = new float[count][];
        for (int i = 0; i < count; i++) {
            // Each point is 20 px right of and 10 px below the last, which at 10 ms spacing is 2
            // px/ms by 1 px/ms; line(10) ends at (280, 290).
            points[i] = new float[]{100 + i * 20, 200 + i * 10};
        }
        return points;
    }

    private static float[][] circle(float cx, float cy, float r) {
        // 37 points at 10° steps from 0° to 360°, so the last point repeats the first and the
        // stroke closes.
        float[][] points = new float[37][];
        for (int i = 0; i <= 36; i++) {
            double a = Math.toRadians(i * 10);
            points[i] = new float[]{(float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a))};
        }
        return points;
    }

    @Test
    public void predictsPointAheadOnTheLine() {
        stroke(line(10));
        generator.setEstimatedTime(20);
        TouchPoint predicted = generator.getEstimatedPoints();
        assertNotNull(predicted);
        // last point (280, 290), 2 px/ms by 1 px/ms, 20 ms ahead
        assertEquals(320f, predicted.x, 0.01f);
        assertEquals(310f, predicted.y, 0.01f);
    }

    @Test
    public void noPredictionWithoutStroke() {
        // A new generator with no stroke predicts nothing.
        assertNull(generator.getEstimatedPoints());
    }

    @Test
    public void recognizesLineAndClosedShape() {
        stroke(line(10));
        RecognizeShapeData lineShape = generator.getTrajectoryRecogResult();
        assertTrue(lineShape instanceof RecognizeShapeLineData);
        assertEquals(RecognizeShapeData.CurveType.CURVE_TYPE_LINE, lineShape.getRecognCurveType());
        RectF lineBounds = new RectF();
        lineShape.getPathResult().computeBounds(lineBounds, true);
        // The bounds match the first and last x of line(10), 100 and 280, within 3 px.
        assertEquals(100f, lineBounds.left, 3f);
        assertEquals(280f, lineBounds.right, 3f);

        // The same generator takes a second stroke, and the result now describes the circle.
        stroke(circle(500, 500, 200));
        RecognizeShapeData circleShape = generator.getTrajectoryRecogResult();
        assertTrue(circleShape instanceof RecognizeShapeCircleData);
        assertTrue(RecognizeShapeData.isClose(circleShape.getRecognCurveType()));
        RectF circleBounds = new RectF();
        circleShape.getPathResult().computeBounds(circleBounds, true);
        // Radius 200 around (500, 500) gives left 300 and bottom 700.
        assertEquals(300f, circleBounds.left, 5f);
        assertEquals(700f, circleBounds.bottom, 5f);
    }

    @Test
    public void shapeTypesBuildTheirOutlines() {
        // The same three points (0,0), (100,0), (100,100) come out closed under code 4 and open
        // under code 3.
        PathMeasure polygon = new PathMeasure(RecognizeShapeData.parseShape("4,0,0,100,0,100,100", 10f, 1f).getPathResult(), false);
        assertTrue(polygon.isClosed());
        PathMeasure polyline = new PathMeasure(RecognizeShapeData.parseShape("3,0,0,100,0,100,100", 10f, 1f).getPathResult(), false);
        assertTrue(!polyline.isClosed());
        // The open path's length is 100 + 100 = 200.
        assertEquals(200f, polyline.getLength(), 0.5f);

        // an arrow adds a second contour at the marked end only
        PathMeasure plain = new PathMeasure(RecognizeShapeData.parseShape("1,0,0,300,0", 10f, 1f).getPathResult(), false);
        assertTrue(!plain.nextContour());
        Path arrowed = RecognizeShapeData.parseShape("16,0,0,300,0", 10f, 1f).getPathResult();
        RectF bounds = new RectF();
        arrowed.computeBounds(bounds, true);
        assertTrue(new PathMeasure(arrowed, false).nextContour());
        // The added head reaches 10 px below the line at y 0.
        assertEquals(10f, bounds.bottom, 0.5f);

        RectF curve = new RectF();
        // With last argument 2, the end x of 300 gives a right edge of 600 and the end y of 100
        // gives 200; the middle point at y −100 pulls the curve above that.
        RecognizeShapeData.parseShape("14,0,100,150,-100,300,100", 10f, 2f).getPathResult().computeBounds(curve, true);
        assertEquals(600f, curve.right, 0.5f);
        assertTrue(curve.top < 200f);
    }

    @Test
    public void parseShapeRejectsShortData() {
        RecognizeShapeData data = RecognizeShapeData.parseShape("2,10,10", 10f, 1f);
        // With only one point, an object still comes back, with unknown type and no path.
        assertEquals(RecognizeShapeData.CurveType.CURVE_TYPE_UNKNOWN, data.getRecognCurveType());
        assertNull(data.getPathResult());
        // Text that is not numeric gives null instead.
        assertNull(RecognizeShapeData.parseShape("2,a,b,c,d,e", 10f, 1f));
    }

    @Test
    public void scribbleIsEraserGestureAndLineIsNot() {
        float[][] scribble = new float[13][];
        for (int i = 0; i < scribble.length; i++) {
            // 13 points swinging between x 100 and x 400 while y rises 5 px each, from 300 to 360.
            scribble[i] = new float[]{i % 2 == 0 ? 100 : 400, 300 + i * 5};
        }
        stroke(scribble);
        GestureData gesture = generator.getEraserGestureResult();
        assertTrue(gesture instanceof GestureEraserData);
        assertEquals(GestureData.GestureType.ERASER_RECT, gesture.getGestureType());
        // the erased area covers the scribble
        RectF area = new RectF();
        gesture.getPathResult().computeBounds(area, true);
        assertEquals(100f, area.left, 2f);
        // Left and right match the swing, 100 and 400, within 2 px.
        assertEquals(400f, area.right, 2f);

        stroke(line(10));
        // A straight line gives no eraser gesture.
        assertNull(generator.getEraserGestureResult());
    }

    @Test
    public void outlineSurroundsThePoints() {
        ArrayList<TouchPoint> points = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // x runs from 100 to 290 in 10 px steps, with y alternating 100 and 130.
            points.add(new TouchPoint(100 + i * 10, 100 + (i % 2) * 30));
        }
        Path outline = generator.extractOutLine(points, 20f);
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // Width 20 adds 10 on each side: 100 − 10 = 90, 290 + 10 = 300 and 130 + 10 = 140.
        assertEquals(90f, bounds.left, 1f);
        assertEquals(300f, bounds.right, 1f);
        assertEquals(140f, bounds.bottom, 1f);

        // past 10,000 points the outline is made in parts, then joined
        for (int i = 20; i <= 10000; i++) {
            // i % 20 and i % 2 repeat the first 20 points' x and y values, so the asserted bounds
            // are the same as before.
            points.add(new TouchPoint(100 + (i % 20) * 10, 100 + (i % 2) * 30));
        }
        RectF large = new RectF();
        generator.extractOutLine(points, 20f).computeBounds(large, true);
        assertEquals(bounds, large);
    }
}
