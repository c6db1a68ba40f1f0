/*
 * Checks the six back and elastic easing curves of miuix.view.animation: every curve maps 0 to 0
 * and 1 to 1, the back curves leave the 0 to 1 range, a larger tension deepens the overshoot, and
 * elastic ease-out climbs above 1 before settling near it.
 */
package miuix.view.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.Interpolator;

import org.junit.Test;

public class InterpolatorsTest {
    private final Interpolator[] all = {
            new BackEaseInInterpolator(), new BackEaseOutInterpolator(), new BackEaseInOutInterpolator(),
            new ElasticEaseInInterpolator(), new ElasticEaseOutInterpolator(), new ElasticEaseInOutInterpolator()
    };

    @Test
    public void everyCurveRunsFromZeroToOne() {
        for (Interpolator i : all) {
            // The class name is the failure message, so a failing assertion names the curve.
            assertEquals(i.getClass().getSimpleName(), 0f, i.getInterpolation(0f), 1e-4f);
            assertEquals(i.getClass().getSimpleName(), 1f, i.getInterpolation(1f), 1e-4f);
        }
    }

    @Test
    public void backCurvesGoBeyondTheRangeAndTensionChangesTheOvershoot() {
        // Ease-in backs up below 0 before heading toward 1.
        assertTrue(new BackEaseInInterpolator().getInterpolation(0.3f) < 0f);
        float defaultOvershoot = new BackEaseOutInterpolator().getInterpolation(0.5f);
        // With the default tension, ease-out at 0.5 overshoots to 1.088, within 0.001.
        assertEquals(1.088f, defaultOvershoot, 1e-3f);
        // A tension of 3 must overshoot further than the default.
        assertTrue(new BackEaseOutInterpolator(3f).getInterpolation(0.5f) > defaultOvershoot);
    }

    @Test
    public void elasticOutSettlesAroundOne() {
        Interpolator out = new ElasticEaseOutInterpolator();
        boolean above = false;
        // Samples t from 0.05 to about 0.95 in steps of 0.05, which is enough to catch at least
        // one value above 1.
        for (float t = 0.05f; t < 1f; t += 0.05f) {
            above |= out.getInterpolation(t) > 1f;
        }
        assertTrue(above);
        // Near the end the curve must lie within 0.01 of 1.
        assertEquals(1f, out.getInterpolation(0.95f), 0.01f);
    }
}
