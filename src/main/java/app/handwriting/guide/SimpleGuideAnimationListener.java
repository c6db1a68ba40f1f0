/*
 * When a SimpleGuide animation ends, queues a call to playAnimation on the guide's animation view, run on its
 * main handler 1.5 seconds later.
 */
package app.handwriting.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.miui.handwriting.ui.guide.SimpleGuide;

public class SimpleGuideAnimationListener extends AnimatorListenerAdapter {
    public final SimpleGuide guide;

    public SimpleGuideAnimationListener(SimpleGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The lambda reads guide.animationView when it runs, not when it is posted.
        guide.mainHandler.postDelayed(() -> guide.animationView.playAnimation(), 1500L);
    }
}
