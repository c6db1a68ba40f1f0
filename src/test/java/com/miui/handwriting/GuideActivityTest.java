/*
 * Drives GuideActivity under Robolectric. A SHOW_GUIDE broadcast starts the activity, the next
 * button grows the simple guide into the full guide and walks its pages to the end, and swipes
 * move between pages. A recreated activity must come back on the same page with its exercise text,
 * and a long hold on the title must store a debug flag. After each action, idle advances the main
 * looper by a second so posted work and animations finish before the assertions.
 */
package com.miui.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miui.handwriting.ui.guide.FullGuide;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static void idle() {
        // The main looper is paused under Robolectric, so without this, posted work from clicks,
        // broadcasts and animations would not have run when the assertions check state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * All three events share downTime t and y = 10, with one move at the midpoint. Going from 300
     * to 20 is a leftward swipe to the next page, and 20 to 300 goes back.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void showGuideBroadcastStartsGuideActivity() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.miui.handwriting.SHOW_GUIDE"));
        // Only SHOW_GUIDE must start an activity; the OTHER broadcast must start nothing, which
        // the final null check confirms.
        app.sendBroadcast(new Intent("com.miui.handwriting.OTHER"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from the application context, not from an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nextGrowsIntoFullGuideAndWalksThePagesToTheEnd() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity activity = controller.get();
        idle();
        // After setup and one idle second, the decor view must be fully opaque.
        assertEquals(1f, activity.decorView.getAlpha(), 0f);

        activity.nextButton.performClick();
        idle();
        FullGuide guide = activity.fullGuide;
        assertEquals(View.GONE, activity.simpleGuide.getVisibility());
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(activity.guideHeight, activity.cardContainer.getLayoutParams().height);
        // Pages count from 1 while the indicator's checked item counts from 0, so page n pairs
        // with item n - 1.
        assertEquals(1, guide.getCurrentPage());

        View window = guide.gestureWindow;
        swipe(window, 300, 20);
        idle();
        assertEquals(2, guide.getCurrentPage());
        assertEquals(1, guide.instructionIndicator.getCheckedItem());
        swipe(window, 20, 300);
        idle();
        assertEquals(1, guide.getCurrentPage());
        assertEquals(0, guide.instructionIndicator.getCheckedItem());

        // Each click moves one page until getMaxPage. The button then shows guide_done, and only
        // the click after that finishes the activity.
        for (int page = 2; page <= guide.getMaxPage(); page++) {
            activity.nextButton.performClick();
            idle();
            assertEquals(page, guide.getCurrentPage());
            assertEquals(page - 1, guide.instructionIndicator.getCheckedItem());
        }
        assertEquals(activity.getString(R.string.guide_done), activity.nextButton.getText().toString());
        assertFalse(activity.isFinishing());
        activity.nextButton.performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedGuideComesBackOnTheSamePage() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        // The first click grows the full guide onto page 1, and the next two reach page 3.
        controller.get().nextButton.performClick();
        idle();
        controller.get().nextButton.performClick();
        controller.get().nextButton.performClick();
        idle();
        controller.get().fullGuide.getExercise().setText("abc");

        // recreate runs the save and restore of instance state, so page 3, the visibilities and
        // the exercise text must all survive it.
        controller.recreate();
        GuideActivity activity = controller.get();
        assertFalse(activity.isFirstPage);
        assertEquals(3, activity.fullGuide.getCurrentPage());
        assertEquals(View.VISIBLE, activity.fullGuide.getVisibility());
        assertEquals(View.GONE, activity.simpleGuide.getVisibility());
        assertEquals("abc", activity.fullGuide.getExercise().getText().toString());
    }

    @Test
    public void skipClosesAndLongHeldTitleTogglesDebugFlag() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View title = activity.fullGuide.titleView;
        title.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        // Both events have downTime 0, so the holds last 1 s and 7 s. A stored value of 1 means
        // exactly one toggle took effect; no ACTION_DOWN is sent. The preferences file and key
        // share one name.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 7000, MotionEvent.ACTION_UP, 0, 0, 0));
        String name = "miui_handwriting_debug";
        assertEquals(1, activity.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(name, 0));

        // Skip must finish the activity from page 1, without walking the pages.
        activity.findViewById(R.id.btn_skip).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
