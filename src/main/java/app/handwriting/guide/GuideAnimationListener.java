/*
 * Keeps two Lottie views in step with a guide animator. On start, the main view is rewound and
 * shown, and both views are stopped. On end, the main view plays, the second view is hidden, and
 * FullGuide is told that the guide animation finished.
 */
package app.handwriting.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.handwriting.ui.guide.FullGuide;

public class GuideAnimationListener extends AnimatorListenerAdapter {
    public final FullGuide guide;

    public final LottieAnimationView animationView;
    public final LottieAnimationView secondView;

    public GuideAnimationListener(FullGuide guide, LottieAnimationView animationView, LottieAnimationView secondView) {
        this.guide = guide;
        this.animationView = animationView;
        this.secondView = secondView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Resetting progress first means each run starts at the first frame, not where a previous
        // run left off.
        animationView.setProgress(0f);
        animationView.cancelAnimation();
        animationView.setVisibility(View.VISIBLE);
        secondView.cancelAnimation();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animationView.playAnimation();
        secondView.setVisibility(View.GONE);
        // This is called last, after both views have been updated, so the guide's end handling
        // sees their final visibility.
        FullGuide.refreshPageOf(guide);
    }
}
