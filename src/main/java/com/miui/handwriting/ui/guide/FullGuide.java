/*
 * Paged tutorial view for stylus gestures. Each Bounds entry supplies a title (left), tip (top),
 * animation resource (right), exercise text (bottom) and whether the exercise starts empty for
 * writing (enabled). Three animation views form a sliding window of previous, current and next
 * pages: nextPage and previousPage rotate that list and cross-fade the center, while refreshPage
 * updates the texts and dot indicator and notifies the listener. pageIndex is zero-based
 * internally and exposed as one-based pages. The default language selects English or _cn animation
 * resources, while the text resources are the same for both.
 */
package com.miui.handwriting.ui.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.Editor;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.handwriting.R;

import app.handwriting.guide.Bounds;
import app.handwriting.guide.GuideAnimationListener;
import app.handwriting.guide.HintAnimationListener;
import app.handwriting.guide.SwipeGuideTouchListener;
import app.handwriting.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FullGuide extends FrameLayout {
    public final Context context;
    public View gestureWindow;
    public Handler handler;
    public TextView titleView, tipView;
    /**
     * The order is the state: slot 0 holds the previous page, slot 1 the visible current page and
     * slot 2 the next page. Paging rotates these entries instead of reloading all three.
     */
    public List<LottieAnimationView> animationViews;
    public EditText exerciseView;
    public InstructionIndicator instructionIndicator;
    /**
     * Fixed-size list from Arrays.asList, and its size is the page count.
     */
    public List<Bounds> guideItems;
    public PageChangedListener pageChangedListener;
    /**
     * Zero-based current page. getPreIndex and getNextIndex can fall outside the list, so their
     * callers check bounds.
     */
    public int pageIndex;

    public FullGuide(@NonNull Context context) {
        this(context, null);
    }

    public FullGuide(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullGuide(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(getContext()).inflate(R.layout.stylus_guide_layout, this);

        this.animationViews = new ArrayList<>();
        this.titleView = findViewById(R.id.stylus_guide_title);
        this.tipView = findViewById(R.id.stylus_guide_tip);
        this.animationViews.add(findViewById(R.id.stylus_guide_animation_one));
        this.animationViews.add(findViewById(R.id.stylus_guide_animation_two));
        this.animationViews.add(findViewById(R.id.stylus_guide_animation_three));
        this.exerciseView = findViewById(R.id.stylus_guide_exercise);
        this.instructionIndicator = findViewById(R.id.stylus_guide_instruction_indicator);
        // Only the language is checked, so "en" in any country gets the English animation set and
        // every other language gets the _cn set.
        this.guideItems = "en".equals(Locale.getDefault().getLanguage()) ? Arrays.asList(
                new Bounds(R.string.guide_hand_write_title, R.string.guide_hand_write_tip, R.raw.stylus_guide_hand_write, R.string.guide_hand_write_exercise, true),
                new Bounds(R.string.guide_delete_word_title, R.string.guide_delete_word_tip, R.raw.stylus_guide_delete_word, R.string.guide_delete_word_exercise, false),
                new Bounds(R.string.guide_select_word_title, R.string.guide_select_word_tip, R.raw.stylus_guide_select_word, R.string.guide_select_word_exercise, false),
                new Bounds(R.string.guide_insert_blank_title, R.string.guide_insert_blank_tip, R.raw.stylus_guide_insert_blank, R.string.guide_insert_blank_exercise, false),
                new Bounds(R.string.guide_new_line_title, R.string.guide_new_line_tip, R.raw.stylus_guide_new_line, R.string.guide_new_line_exercise, false),
                new Bounds(R.string.guide_insert_word_title, R.string.guide_insert_word_tip, R.raw.stylus_guide_insert_word, R.string.guide_insert_word_exercise, false)

        ) : Arrays.asList(
                new Bounds(R.string.guide_hand_write_title, R.string.guide_hand_write_tip, R.raw.stylus_guide_hand_write_cn, R.string.guide_hand_write_exercise, true),
                new Bounds(R.string.guide_delete_word_title, R.string.guide_delete_word_tip, R.raw.stylus_guide_delete_word_cn, R.string.guide_delete_word_exercise, false),
                new Bounds(R.string.guide_select_word_title, R.string.guide_select_word_tip, R.raw.stylus_guide_select_word_cn, R.string.guide_select_word_exercise, false),
                new Bounds(R.string.guide_insert_blank_title, R.string.guide_insert_blank_tip, R.raw.stylus_guide_insert_blank_cn, R.string.guide_insert_blank_exercise, false),
                new Bounds(R.string.guide_new_line_title, R.string.guide_new_line_tip, R.raw.stylus_guide_new_line_cn, R.string.guide_new_line_exercise, false),
                new Bounds(R.string.guide_insert_word_title, R.string.guide_insert_word_tip, R.raw.stylus_guide_insert_word_cn, R.string.guide_insert_word_exercise, false)
        );
        this.gestureWindow = findViewById(R.id.gesture_window);

        // One dot per guide item, with the first one checked to match pageIndex 0.
        this.instructionIndicator.setItemCount(guideItems.size(), 0);

        // Each view gets its own HintAnimationListener, bound to both this guide and that view.
        this.animationViews.forEach(it -> it.addAnimatorListener(new HintAnimationListener(this, it)));

        // refreshAnimations must run before refreshPage. pageChangedListener is still null at this
        // point, so construction never fires onPageChanged.
        refreshAnimations();
        refreshPage();

        gestureWindow.setOnTouchListener(new SwipeGuideTouchListener(this, getContext()));

        // A long press on the title toggles the debug flag
        titleView.setOnTouchListener((v, event) -> {
            // Only the release is examined; every other event is consumed so the title gets no
            // other touch handling.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }

            var diff = 6666;

            // Event times are in milliseconds, so a release less than 6666 ms after the press is
            // swallowed without toggling.
            if (event.getEventTime() - event.getDownTime() < diff) {
                return true;
            }

            var name = "miui_handwriting_debug";
            var pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // A stored 0 flips to 1 and any other value flips to 0. The toast shows the new value.
            var value = pref.getInt(name, 0) == 0 ? 1 : 0;
            var edit = pref.edit();
            edit.putInt(name, value);
            edit.apply();

            Toast.makeText(context, String.valueOf(value), Toast.LENGTH_SHORT).show();

            return true;
        });
    }

    public final void refreshAnimations() {
        // Starts one before the current page so loop slots 0, 1 and 2 map to previous, current and
        // next. On page index 0, slot 0 gets index -1 and is skipped, so it keeps its old state.
        var index = getPreIndex();
        for (var i = 0; i < 3; i++) {
            if (index >= 0 && index < guideItems.size()) {
                var showCenter = i == 1;
                var animationView = animationViews.get(i);
                animationView.setAnimation(guideItems.get(index).right);
                // Only the center slot is visible and opaque; the neighbors are preloaded but gone
                // and transparent until a cross-fade brings one in.
                animationView.setAlpha(showCenter ? 1.f : 0.f);
                animationView.setVisibility(showCenter ? View.VISIBLE : View.GONE);
                animationView.setProgress(0.f);
                animationView.cancelAnimation();
            }
            index++;
        }
    }

    /**
     * Moves only pageIndex and the animations. Title, tip, exercise and indicator change only when
     * refreshPage runs.
     */
    public void nextPage() {
        var index = getCurrentIndex();
        // Stops at the last page; with six items, pageIndex 5 cannot advance.
        if (index >= guideItems.size() - 1) {
            return;
        }

        pageIndex++;

        // Moving the old previous view to the end shifts current to slot 0 and next to slot 1, so
        // the cross-fade fades in slot 1 and fades out slot 0.
        var pre = animationViews.remove(0);
        animationViews.add(pre);
        crossFadeAnimations(1, 0);

        // The recycled view, now in slot 2, is loaded with the page after the new current one.
        // Going from pageIndex 4 to 5 gives next index 6, which is out of range, so that view
        // keeps its old animation.
        index = getNextIndex();
        if (index >= 0 && index < guideItems.size()) {
            var animationView = pre;
            animationView.setAnimation(guideItems.get(index).right);
        }
    }

    public void playCenterAnimation() {
        // After any rotation slot 1 holds the current page's view, so this always targets what the
        // user sees.
        animationViews.get(1).playAnimation();
    }

    public void previousPage() {
        var index = getCurrentIndex();
        if (index <= 0) {
            return;
        }

        pageIndex--;

        // Mirror of nextPage: the old next view moves to the front as the new previous slot, and
        // the old previous view slides into the center.
        var last = animationViews.remove(2);
        animationViews.add(0, last);
        crossFadeAnimations(1, 2);

        // The recycled view is loaded with the page before the new current one. Going from index 1
        // to 0 gives -1, so that view is left unchanged.
        index = getPreIndex();
        if (index >= 0 && index < guideItems.size()) {
            var animationView = last;
            animationView.setAnimation(guideItems.get(index).right);
        }
    }

    public final void refreshPage() {
        var bounds = guideItems.get(getCurrentIndex());

        titleView.setText(bounds.left);
        tipView.setText(bounds.top);

        // Enabled pages start empty and show the exercise as a hint for the user to write. Other
        // pages prefill the exercise text so it can be edited with gestures.
        if (bounds.enabled) {
            exerciseView.setText("");
            exerciseView.setHint(bounds.bottom);
        } else {
            exerciseView.setHint("");
            exerciseView.setText(bounds.bottom);
        }

        // Hide the selection handles of the exercise field through the hidden Editor API
        ReflectUtils
                .callInstanceMethod(exerciseView, "getEditorForTesting", null, new Object[0])
                .flatMap(it -> ReflectUtils.getFieldValue(it, "mSelectionModifierCursorController", Editor.SelectionModifierCursorController.class))
                .ifPresent(it -> ReflectUtils.callInstanceMethod(it, "hide", null, new Object[0]));

        // Every reflective step above returns an Optional, so a missing method or field just
        // leaves the handles as they are. Focus is dropped in every case.
        exerciseView.clearFocus();

        instructionIndicator.setCheckItem(getCurrentIndex());

        if (pageChangedListener != null) {
            // The listener gets the one-based page number, for example 3 when pageIndex is 2.
            pageChangedListener.onPageChanged(getCurrentPage());
        }
    }

    public final void crossFadeAnimations(int inAnimationViewIndex, int outAnimationViewIndex) {
        var inAnimationView = animationViews.get(inAnimationViewIndex);
        var outAnimationView = animationViews.get(outAnimationViewIndex);
        // Cubic Bézier easing with control points (0.5, 0) and (0.6, 1). Both fades share this
        // easing and run together for 170 ms.
        var pathInterpolator = new PathInterpolator(
                0.5f,
                0f,
                0.6f,
                1f
        );
        var in = ObjectAnimator.ofFloat(inAnimationView, View.ALPHA, 0f, 1f);
        var out = ObjectAnimator.ofFloat(outAnimationView, View.ALPHA, 1f, 0f);
        var animatorSet = new AnimatorSet();
        animatorSet.play(in).with(out);
        animatorSet.setDuration(170);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.addListener(new GuideAnimationListener(this, inAnimationView, outAnimationView));
        animatorSet.start();
    }

    /**
     * Static entry point that lets other classes refresh the texts of a given guide.
     */
    public static void refreshPageOf(FullGuide guide) {
        guide.refreshPage();
    }

    private int getCurrentIndex() {
        return pageIndex;
    }

    private int getNextIndex() {
        return pageIndex + 1;
    }

    private int getPreIndex() {
        return pageIndex - 1;
    }

    public int getCurrentPage() {
        return getCurrentIndex() + 1;
    }

    public EditText getExercise() {
        return exerciseView;
    }

    public int getMaxPage() {
        return guideItems.size();
    }

    /**
     * Takes a one-based page: with six items, 1 to 6 are accepted and 6 sets pageIndex 5, while 0
     * or 7 throws. The animations are rebuilt directly instead of cross-faded.
     */
    public void setCurrentPage(int newValue) {
        if (newValue <= 0 || newValue > getMaxPage()) {
            throw new IndexOutOfBoundsException(
                    "index = " + newValue + ", length = " + getMaxPage());
        }

        pageIndex = newValue - 1;
        refreshAnimations();
        refreshPage();
    }

    public void setOnPageChangedListener(PageChangedListener listener) {
        pageChangedListener = listener;
    }

    @FunctionalInterface
    public interface PageChangedListener {
        void onPageChanged(int currentPage);
    }
}
