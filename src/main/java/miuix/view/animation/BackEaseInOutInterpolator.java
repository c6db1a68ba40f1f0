/*
 * Runs a back-ease cubic over each half of progress, dipping below 0 in the first half and
 * overshooting 1 in the second, then ending exactly at 1.
 */
package miuix.view.animation;

import android.view.animation.Interpolator;

/**
 * An interpolator that goes back from 0 to 1 while animation goes from 0% to 100%.
 * It acts like a spring that can work beyond 0 to 1.
 */
public class BackEaseInOutInterpolator implements Interpolator {
    public final float tension;

    public BackEaseInOutInterpolator() {
        this(0.0f);
    }

    public BackEaseInOutInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        float value;
        float s = tension == 0.0f ? 1.70158f : tension;
        // A tension of 0 selects 1.70158, and the value used in the formula is that tension
        // multiplied by 1.525.
        float scaledTension = (float) (s * 1.525);
        input *= 2;
        if (input < 1) {
            value = ((1 + scaledTension) * input - scaledTension) * (input * input);
        } else {
            // Shifting input to [-1, 0] makes the mirrored cubic end at 2, and the final halving
            // maps that to 1.
            input -= 2;
            value = ((1 + scaledTension) * input + scaledTension) * (input * input) + 2;
        }
        return value * 0.5f;
    }
}
