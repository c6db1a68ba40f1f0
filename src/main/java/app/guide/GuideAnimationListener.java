/*
 * Ends the simple guide's fade-out in GuideActivity: the faded simple guide is hidden, as a
 * restored activity hides it.
 */
package app.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.handwriting.GuideActivity;

public class GuideAnimationListener extends AnimatorListenerAdapter {
    public final GuideActivity activity;

    public GuideAnimationListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.simpleGuide.setVisibility(View.GONE);
    }
}
