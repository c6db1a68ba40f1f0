/*
 * Splits progress into halves: an oscillation grows into the midpoint, and a mirrored one decays
 * after it. Each is scaled by 0.5 and offset so the curve runs from 0 to 1, and a zero period uses
 * 0.45.
 */
package miuix.view.animation;

import android.view.animation.Interpolator;

public class ElasticEaseInOutInterpolator implements Interpolator {
    public final float amplitude;
    public final float period;

    public ElasticEaseInOutInterpolator() {
        this(0.0f, 0.0f);
    }

    public ElasticEaseInOutInterpolator(float amplitude, float period) {
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        float pi = this.period;
        float a = this.amplitude;

        if (input == 0.0f) {
            return 0.0f;
        }
        // Doubling maps input to [0, 2], so an input of 1 becomes 2 and returns exactly 1.
        input /= 0.5f;
        if (input == 2.0f) {
            return 1.0f;
        }
        if (pi == 0.0f) {
            pi = 0.45000002f;
        }
        float shift;
        // Amplitudes under 1 become 1 with a quarter-period shift, and larger ones take their
        // shift from asin(1/a).
        if ((a == 0.0f) || (a < 1.0f)) {
            a = 1.0f;
            shift = pi / 4.0f;
        } else {
            shift = (float)(pi / (2.0D * Math.PI) * Math.asin(1.0f / a));
        }
        float t = input - 1.0f;
        if (input < 1.0f) {
            return -0.5f * (float)(a * Math.pow(2.0D, 10.0f * t) * Math.sin((t - shift) * (2.0D * Math.PI) / pi));
        }
        return (float) (a * Math.pow(2.0D, -10.0f * t) * Math.sin((t - shift) * (2.0D * Math.PI) / pi) * 0.5f + 1.0f);
    }
}
