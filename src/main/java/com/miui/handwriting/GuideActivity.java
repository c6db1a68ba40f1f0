/*
 * Runs a two-stage stylus guide whose window starts fully transparent and fades in on the first
 * resume. The next button first grows the card from the simple guide to the full guide while
 * cross-fading the two views. Later taps advance the full guide's pages, and on the last page the
 * activity closes. finish is overridden so that every close fades the window out before the real
 * finish. Leaving the first stage is saved and restored, so a recreated activity jumps straight to
 * the full guide on the same page.
 */
package com.miui.handwriting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.miui.handwriting.ui.guide.FullGuide;
import com.miui.handwriting.ui.guide.SimpleGuide;

import app.guide.GuideShowListener;
import app.guide.GuideAnimationListener;
import app.guide.GuideHideListener;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

public class GuideActivity extends Activity
{

	public static final String TAG = GuideActivity.class.getSimpleName();

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, so the two must stay
	 * in step.
	 */
	private static final String IS_FIRST_PAGE = "IS_FIRST_PAGE";
	private static final String CURRENT_PAGE = "CURRENT_PAGE";
	private static final String EXERCISE = "EXERCISE";

	public Button nextButton;
	public SimpleGuide simpleGuide;
	public FullGuide fullGuide;
	public CardView cardContainer;
	public View decorView;
	public Handler handler;

	/**
	 * Target card height in pixels for the full guide, used both by the grow animation and by
	 * state restore.
	 */
	public int guideHeight;
	public TimeInterpolator interpolator;
	/**
	 * True while the simple guide is shown. The first next tap sets it to false, which makes every
	 * later tap call nextPage.
	 */
	public boolean isFirstPage = true;
	/**
	 * Keeps the fade-in to one run per instance, so returning from the background does not fade
	 * the window in again.
	 */
	public boolean isShowing;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		Log.i(TAG, "onCreate.");
		handler = new Handler(Looper.getMainLooper());
		// Lets the content draw behind the system bars. The decor view then starts at alpha 0 so
		// that onResume can fade the whole window in.
		getWindow().setDecorFitsSystemWindows(false);
		guideHeight = getResources().getDimensionPixelSize(R.dimen.full_guide_window_height);
		interpolator = new PathInterpolator(0.5f, 0.0f, 0.6f, 1.0f);
		decorView = getWindow().getDecorView();
		decorView.setAlpha(0.0f);
		nextButton = findViewById(R.id.btn_next);
		nextButton.setOnClickListener(view -> {
			int currentPage = fullGuide.getCurrentPage();
			int maxPage = fullGuide.getMaxPage();
			// On the full guide's last page the button closes the guide, and the close goes
			// through the overridden finish and its fade-out.
			if (currentPage == maxPage)
			{
				//last guide page, dismiss guide
				finish();
				return;
			}
			if (isFirstPage)
			{
				fullGuide.setVisibility(View.VISIBLE);
				TimeInterpolator resizeInterpolator = new PathInterpolator(0.5f, 0.0f, 0.6f, 1.0f);
				// Grows the card from its current layout height to guideHeight over 420 ms. It
				// reassigns the layout params on every frame so the container is laid out again at
				// each step.
				ValueAnimator resizeAnimator = ValueAnimator.ofInt(cardContainer.getLayoutParams().height, guideHeight);
				resizeAnimator.addUpdateListener(animation -> {
					ViewGroup.LayoutParams params = cardContainer.getLayoutParams();
					params.height = (Integer) animation.getAnimatedValue();
					cardContainer.setLayoutParams(params);
				});
				resizeAnimator.addListener(new GuideShowListener(GuideActivity.this));
				resizeAnimator.setDuration(420);
				resizeAnimator.setInterpolator(resizeInterpolator);
				// The simple guide fades out over 250 ms. The full guide's fade-in starts 170 ms
				// later, so the two fades overlap by 80 ms while the card is still growing.
				ObjectAnimator simpleAlphaAnimator = ObjectAnimator.ofFloat(simpleGuide, View.ALPHA, 1.0f, 0.0f);
				simpleAlphaAnimator.setInterpolator(resizeInterpolator);
				simpleAlphaAnimator.setDuration(250);
				simpleAlphaAnimator.addListener(new GuideAnimationListener(GuideActivity.this));
				ObjectAnimator fullAlphaAnimator = ObjectAnimator.ofFloat(fullGuide, View.ALPHA, 0.0f, 1.0f);
				fullAlphaAnimator.setInterpolator(resizeInterpolator);
				fullAlphaAnimator.setDuration(250);
				fullAlphaAnimator.addListener(new GuideHideListener(GuideActivity.this));
				resizeAnimator.start();
				simpleAlphaAnimator.start();
				handler.postDelayed(fullAlphaAnimator::start, 170);
				// Cleared right away rather than when the animation ends, so a second tap during
				// the transition already advances a page.
				isFirstPage = false;
				return;
			}
			fullGuide.nextPage();
		});
		Button skipButton = findViewById(R.id.btn_skip);
		skipButton.setOnClickListener(view -> finish());
		simpleGuide = findViewById(R.id.stylus_guide_simple);
		fullGuide = findViewById(R.id.stylus_guide);
		cardContainer = findViewById(R.id.container);
		// Keeps the button label matched to the current page whenever the full guide changes page.
		fullGuide.setOnPageChangedListener(this::updateNextButtonText);
		Folme.useAt(nextButton).touch().handleTouchOf(nextButton);
		Folme.useAt(skipButton).touch().handleTouchOf(skipButton);
		Folme.useAt(nextButton).hover()
				.setEffect(IHoverStyle.HoverEffect.FLOATED)
				.handleHoverOf(nextButton);
		Folme.useAt(skipButton).hover()
				.setEffect(IHoverStyle.HoverEffect.FLOATED)
				.handleHoverOf(skipButton);
	}

	/**
	 * Calls super.finish only after the 170 ms fade ends. Calling finish here would land back in
	 * this method because finish is overridden.
	 */
	public void fadeOutAndFinish()
	{
		decorView.animate()
				.alpha(0.0f)
				.setInterpolator(interpolator)
				.setDuration(170)
				.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						Log.i(TAG, "finish activity");
						GuideActivity.super.finish();
					}
				}).start();
	}

	public final void updateNextButtonText(int currentPage)
	{
		int maxPage = fullGuide.getMaxPage();
		// Shows the done label on the last page and the continue label on every other page.
		nextButton.setText(currentPage == maxPage ? R.string.guide_done : R.string.guide_continue);
	}

	@Override
	public void finish()
	{
		// The skip button and the last-page tap both come here, so neither closes the window
		// without the fade.
		fadeOutAndFinish();
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		isFirstPage = savedInstanceState.getBoolean(IS_FIRST_PAGE);
		// A guide still on its first stage needs no changes, because the layout inflated in
		// onCreate already shows the simple guide.
		if (isFirstPage)
		{
			return;
		}
		// Sets the final full-guide layout directly, with no animation: the card at full height,
		// the simple guide hidden and the full guide opaque. The page falls back to 1 and the
		// exercise text falls back to empty when a key is absent.
		ViewGroup.LayoutParams layoutParams = cardContainer.getLayoutParams();
		layoutParams.height = guideHeight;
		cardContainer.setLayoutParams(layoutParams);
		simpleGuide.setAlpha(0.0f);
		simpleGuide.setVisibility(View.GONE);
		fullGuide.setAlpha(1.0f);
		fullGuide.setVisibility(View.VISIBLE);
		fullGuide.setCurrentPage(savedInstanceState.getInt(CURRENT_PAGE, 1));
		fullGuide.getExercise().setText(savedInstanceState.getString(EXERCISE, ""));
		fullGuide.playCenterAnimation();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume mIsShow = " + isShowing);
		if (isShowing)
		{
			return;
		}
		decorView.animate()
				.setInterpolator(interpolator)
				.alpha(1.0f)
				.setDuration(170)
				.start();
		isShowing = true;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// The page number and exercise text are written only after the first stage, matching what
		// onRestoreInstanceState reads back.
		outState.putBoolean(IS_FIRST_PAGE, isFirstPage);
		if (isFirstPage)
		{
			super.onSaveInstanceState(outState);
			return;
		}
		outState.putInt(CURRENT_PAGE, fullGuide.getCurrentPage());
		outState.putString(EXERCISE, fullGuide.getExercise().getText().toString());
		super.onSaveInstanceState(outState);
	}

}
