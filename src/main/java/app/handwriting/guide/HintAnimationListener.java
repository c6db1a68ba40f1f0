/*
 * Schedules a follow-up on a guide's Lottie view once an animation finishes, by posting the view's
 * playAnimation to the guide's handler two seconds after the end.
 */
package app.handwriting.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.handwriting.ui.guide.FullGuide;

public class HintAnimationListener extends AnimatorListenerAdapter {
    public final FullGuide guide;
    public final LottieAnimationView animationView;

    public HintAnimationListener(FullGuide guide, LottieAnimationView animationView) {
        this.guide = guide;
        this.animationView = animationView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The method reference captures animationView when it is posted, and the call is only
        // queued, so onAnimationEnd returns at once.
        guide.handler.postDelayed(animationView::playAnimation, 2000L);
    }
}
