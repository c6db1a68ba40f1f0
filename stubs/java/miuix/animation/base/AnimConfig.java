/*
 * Stand-in for the vendor's Folme animation config (see miuix.animation.Folme): the ease is kept
 * and the listeners are called when a transition completes.
 */
package miuix.animation.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miuix.animation.listener.TransitionListener;

public class AnimConfig {
    public final List<TransitionListener> listeners = new ArrayList<>();
    public int ease;
    public float[] easeFactors;

    public AnimConfig setEase(int ease, float... factors) {
        this.ease = ease;
        this.easeFactors = factors;
        return this;
    }

    public AnimConfig addListeners(TransitionListener... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }
}
