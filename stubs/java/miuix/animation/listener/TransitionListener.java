/*
 * Stand-in for the vendor's Folme transition listener (see miuix.animation.Folme).
 */
package miuix.animation.listener;

public class TransitionListener {
    public void onComplete(Object toTag) {
    }
}
