/*
 * Mirrors back-ease-in: the output rises past 1 and settles back to 1, and a tension of 0 selects
 * 1.70158.
 */
package miuix.view.animation;

import android.view.animation.Interpolator;

/**
 * An interpolator that goes back from 0 to 1 while animation goes from 0% to 100%.
 * It acts like a spring that can work beyond 0 to 1.
 */
public class BackEaseOutInterpolator implements Interpolator {
    public final float tension;

    public BackEaseOutInterpolator() {
        this(0.0f);
    }

    public BackEaseOutInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        // Shifting input to [-1, 0] makes the cubic equal 1 at the end, and input 0.5 gives
        // 0.25*0.35079 + 1 ≈ 1.088.
        input -= 1;
        float s = tension == 0.0f ? 1.70158f : tension;
        return input * input * ((s + 1) * input + s) + 1;
    }
}
