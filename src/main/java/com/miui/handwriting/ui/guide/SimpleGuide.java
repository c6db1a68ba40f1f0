/*
 * Single-animation guide that inflates its layout, finds its one Lottie view and attaches a
 * SimpleGuideAnimationListener that receives this guide. playAnimation only delegates to that
 * view.
 */
package com.miui.handwriting.ui.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.handwriting.R;

import app.handwriting.guide.SimpleGuideAnimationListener;

import java.util.Locale;

public class SimpleGuide extends FrameLayout {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LottieAnimationView animationView;

    public SimpleGuide(@NonNull Context context) {
        this(context, null);
    }

    public SimpleGuide(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGuide(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.stylus_guide_simple_layout, this);

        animationView = findViewById(R.id.stylus_guide_simple_animation);
        // Only an English default language swaps in this raw animation; for any other language the
        // view keeps what it was inflated with.
        if ("en".equals(Locale.getDefault().getLanguage())) {
            animationView.setAnimation(R.raw.stylus_guide_simple);
        }
        animationView.addAnimatorListener(new SimpleGuideAnimationListener(this));
    }

    public void playAnimation() {
        animationView.playAnimation();
    }
}
