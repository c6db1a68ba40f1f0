/*
 * Ends the card's growth in GuideActivity: the container keeps the full guide's height, as a
 * restored activity sets it.
 */
package app.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.miui.handwriting.GuideActivity;

public class GuideShowListener extends AnimatorListenerAdapter {
    public final GuideActivity activity;

    public GuideShowListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewGroup.LayoutParams params = activity.cardContainer.getLayoutParams();
        params.height = activity.guideHeight;
        activity.cardContainer.setLayoutParams(params);
    }
}
