/*
 * Produces a decaying oscillation around 1 that starts fast and then settles, returning exactly 0
 * and 1 at the endpoints. A zero period uses 0.3, and amplitudes under 1 become 1.
 */
package miuix.view.animation;

import android.view.animation.Interpolator;

public class ElasticEaseOutInterpolator implements Interpolator {
    public final float amplitude;
    public final float period;

    public ElasticEaseOutInterpolator() {
        this(0.0f, 0.0f);
    }

    public ElasticEaseOutInterpolator(float amplitude, float period) {
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        float s = period;
        float a = amplitude;
        if (input == 0.0f) {
            return 0.0f;
        }
        if (input == 1.0f) {
            return 1.0f;
        }
        if (s == 0.0f) {
            s = 0.3f;
        }
        float shift;
        if ((a == 0.0f) || (a < 1.0f)) {
            a = 1.0f;
            shift = s / 4.0f;
        } else {
            shift = (float)(s / (2.0D * Math.PI) * Math.asin(1.0f / a));
        }
        // With the defaults at input 0.5, the sine term is 0.5 and 2^-5 scales it, which gives
        // about 1.016.
        return (float)(a * Math.pow(2.0D, -10.0f * input) * Math.sin((input - shift) * (2.0D * Math.PI) / s) + 1.0f);
    }
}
