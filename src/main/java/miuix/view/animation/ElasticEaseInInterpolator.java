/*
 * Produces an oscillation whose size grows exponentially toward the end, returning exactly 0 and 1
 * at the endpoints. Amplitude and period shape the wave, and a zero period falls back to 0.3.
 */
package miuix.view.animation;

import android.view.animation.Interpolator;

public class ElasticEaseInInterpolator implements Interpolator {
    public final float amplitude;
    public final float period;

    public ElasticEaseInInterpolator() {
        this(0.0f, 0.0f);
    }

    public ElasticEaseInInterpolator(float amplitude, float period) {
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
        if (input == 1.0f) {
            return 1.0f;
        }
        if (pi == 0.0f) {
            pi = 0.3f;
        }
        float shift;
        // Any amplitude under 1, including the default 0, becomes 1 with a quarter-period phase
        // shift, while larger amplitudes derive the shift from asin(1/a).
        if ((a == 0.0f) || (a < 1.0f)) {
            a = 1.0f;
            shift = pi / 4.0f;
        } else {
            shift = (float)(pi / (2.0D * Math.PI) * Math.asin(1.0f / a));
        }
        input -= 1.0f;
        return (float)(-a * Math.pow(2.0D, 10.0f * input) * Math.sin((input - shift) * (2.0D * Math.PI) / pi));
    }
}
