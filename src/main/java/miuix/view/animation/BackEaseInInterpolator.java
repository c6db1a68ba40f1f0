/*
 * Maps progress to a cubic that, for positive tension, dips below 0 before reaching 1, and the
 * tension sets how deep the dip goes.
 */
package miuix.view.animation;

import android.view.animation.Interpolator;

/**
 * An interpolator that goes back from 0 to 1 while animation goes from 0% to 100%.
 * It acts like a spring that can work beyond 0 to 1.
 */
public class BackEaseInInterpolator implements Interpolator {
    public final float tension;

    public BackEaseInInterpolator() {
        this(0.0f);
    }

    public BackEaseInInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        // A tension of 0 selects 1.70158, so input 0.5 gives (2.70158*0.5 - 1.70158)*0.25 ≈
        // -0.088.
        float s = tension == 0.0f ? 1.70158f : tension;
        return ((1 + s) * input - s) * (input * input);
    }
}
