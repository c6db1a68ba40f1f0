/*
 * Ends the full guide's fade-in in GuideActivity: the current page's animation starts playing, as
 * in a restored activity.
 */
package app.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.miui.handwriting.GuideActivity;

public class GuideHideListener extends AnimatorListenerAdapter {
    public final GuideActivity activity;

    public GuideHideListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.fullGuide.playCenterAnimation();
    }
}
