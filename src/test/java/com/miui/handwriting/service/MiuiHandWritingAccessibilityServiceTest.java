/*
 * Drives MiuiHandWritingAccessibilityService through a Robolectric service controller: each case
 * creates and connects the service, waits for its recognizer's work handler to exist, and destroys
 * it afterwards. Cases feed it a fake node tree, accessibility events and activity resumes from
 * the shared vendor task manager. They then read results from the shadow window manager, the log,
 * GlobalWriteManager and the analytics server. The listener held in mListener, read by reflection,
 * is called directly for strokes, free-form window lists and input injection.
 */
package com.miui.handwriting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.VendorActivityTaskManager;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.MultiWindowBean;
import com.miui.handwriting.MiuiHandWritingApplication;

import analytics.AnalyticsServer;
import app.guide.recognize.EmptyRecognizeListener;
import app.guide.recognize.HandwritingRecognizer;

import miui.app.MiuiFreeFormManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The accessibility service as the system connects it, over a made-up window with one editable field. */
@RunWith(RobolectricTestRunner.class)
public class MiuiHandWritingAccessibilityServiceTest {
    /**
     * Package used for the fake nodes, events and resumed activities.
     */
    static final String PACKAGE = "com.example.app";

    ServiceController<MiuiHandWritingAccessibilityService> controller;
    MiuiHandWritingAccessibilityService service;
    /**
     * The manager AppObserverService already holds, cast to the vendor fake so cases can fire
     * activityResumed themselves.
     */
    VendorActivityTaskManager taskManager = (VendorActivityTaskManager) AppObserverService.getInstance().activityTaskManager;

    /** Runs the background thread's queue, then 50 ms of the main looper, until done (at most 500 times). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        int i = 0;
        // Runs at least once even when done already holds; with 500 rounds of up to one second
        // each, a slow condition fails only through the assertion that follows.
        do {
            CountDownLatch latch = new CountDownLatch(1);
            MiuiHandWritingApplication.BackgroundThread.getHandler().post(latch::countDown);
            // The await result is ignored, so a busy background thread costs up to a second per
            // round instead of failing the wait.
            latch.await(1, TimeUnit.SECONDS);
            // Advances the fake clock 50 ms, so main-thread posts delayed by up to that much also
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (++i < 500 && !done.getAsBoolean());
    }

    /**
     * Messages of ShadowLog entries for one tag, in logging order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(it -> it.msg).collect(Collectors.toList());
    }

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildService(MiuiHandWritingAccessibilityService.class).create();
        service = controller.get();
        // create does not connect the service, so onServiceConnected is called by hand.
        service.onServiceConnected();
        HandwritingRecognizer recognizer = ReflectionHelpers.getField(service, "mRecognizeService");
        // The recognizer's work handler may not exist yet after connecting; cases that send
        // strokes need it, so setUp waits for it.
        waitFor(() -> recognizer.workHandler != null);
    }

    @After
    public void tearDown() {
        // Each case gets a fresh service; destroying the old one ends its part in the shared
        // singletons it registered with.
        controller.destroy();
    }

    AccessibilityServiceListener listener() {
        // Read by reflection, so the name must match the service's private field.
        return ReflectionHelpers.getField(service, "mListener");
    }

    @Test
    public void eventOverAnEditableFieldShowsItsHotZone() throws Exception {
        AccessibilityNodeInfo root = new AccessibilityNodeInfo();
        root.setPackageName(PACKAGE);
        AccessibilityNodeInfo field = new AccessibilityNodeInfo();
        field.setPackageName(PACKAGE);
        field.setClassName("android.widget.EditText");
        field.setEditable(true);
        field.setFocusable(true);
        field.setBoundsInScreen(new Rect(40, 200, 280, 260));
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setBoundsInScreen(new Rect(0, 0, 320, 470));
        shadowOf(field).setAccessibilityWindowInfo(window);
        shadowOf(root).addChild(field);
        // Sealing makes the node read-only, as nodes handed to a service are; any setter called
        // after this throws.
        root.setSealed(true);
        shadowOf(service).setRootInActiveWindow(root);

        // The resume tells the service which activity is in front before the window-state event
        // arrives.
        taskManager.activityResumed(new Intent().setClassName(PACKAGE, PACKAGE + ".MainActivity"));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(PACKAGE);
        service.onAccessibilityEvent(event);

        WindowManagerImpl windowManager = (WindowManagerImpl) service.getSystemService(WindowManager.class);
        // The hot zone is found among the shadow window manager's views by the title of its layout
        // params.
        BooleanSupplier hotZoneShown = () -> ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream().map(View::getLayoutParams)
                .anyMatch(it -> it instanceof WindowManager.LayoutParams
                        && "handwriting - hot zone".contentEquals(((WindowManager.LayoutParams) it).getTitle()));
        waitFor(hotZoneShown);
        // waitFor returns silently after its last round, so the condition is asserted again.
        assertTrue(hotZoneShown.getAsBoolean());
    }

    @Test
    public void gameModeNarrowsTheEventTypes() {
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        // With game mode off the service asks for every event type.
        assertEquals(AccessibilityEvent.TYPES_ALL_MASK, info.eventTypes);
        // Writing gb_boosting=1 and notifying its URI reaches the service's settings observer,
        // which narrows the events to long clicks.
        Settings.Secure.putInt(service.getContentResolver(), "gb_boosting", 1);
        service.getContentResolver().notifyChange(Settings.Secure.getUriFor("gb_boosting"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Read again because the service may have replaced the info object.
        info = ReflectionHelpers.getField(service, "mInfo");
        assertEquals(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED, info.eventTypes);
    }

    @Test
    public void strokesReachTheRefusingRecognizerAndComeBackAsNoText() throws Exception {
        int events = AnalyticsServer.received().size();
        // Waits for the recognizer's first refusal, logged with invalidate, so refusals from
        // start-up are in the baseline before the strokes are sent.
        BooleanSupplier refused = () -> logs(EmptyRecognizeListener.TAG).stream().filter(it -> it.contains("invalidate")).count() > 0;
        waitFor(refused);
        long refusals = logs(EmptyRecognizeListener.TAG).size();
        // One stroke of three points: three point refusals plus one for the page make at least
        // four new lines, hence the bound refusals + 3 with a strict greater-than.
        listener().onTextRecognize(List.of(List.of(new PointF(10, 10), new PointF(20, 30), new PointF(30, 10))));
        // the engine refuses each point and the page request
        waitFor(() -> logs(EmptyRecognizeListener.TAG).size() > refusals + 3);
        assertTrue(logs(EmptyRecognizeListener.TAG).size() > refusals + 3);
        // nothing was inserted, so no words were counted, and the service still takes events
        assertTrue(AnalyticsServer.received().subList(events, AnalyticsServer.received().size()).stream()
                .noneMatch(it -> it.contains("words_quantity")));
        // Must not throw after the failed recognition.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
    }

    @Test
    public void anActivityResumeSetsTheForegroundComponent() {
        Intent resumed = new Intent().setClassName(PACKAGE, PACKAGE + ".EditActivity");
        // The resume reaches GlobalWriteManager through the main looper, hence the idle.
        taskManager.activityResumed(resumed);
        shadowOf(Looper.getMainLooper()).idle();
        // componentNames ends up holding just the resumed component.
        assertEquals(List.of(resumed.getComponent()), GlobalWriteManager.getInstance().componentNames);
    }

    @Test
    public void freeformWindowsGiveScaledRects() {
        MiuiFreeFormManager.MiuiFreeFormStackInfo info = new MiuiFreeFormManager.MiuiFreeFormStackInfo();
        info.packageName = PACKAGE;
        info.bounds = new Rect(100, 200, 1100, 1200);
        info.freeFormScale = 0.5f;
        // stacks is static, so the finally below empties it to keep other cases unaffected.
        MiuiFreeFormManager.stacks.add(info);
        try {
            // Before any mode-change callback, the listener reports no windows even though a stack
            // exists.
            assertEquals(List.of(), listener().getMultiWindowList());
            // Fires the first registered free-form callback with mode 0 and the stack.
            MiuiFreeFormManager.callbacks.get(0).dispatchFreeFormStackModeChanged(0, info);
            List<MultiWindowBean> windows = listener().getMultiWindowList();
            assertEquals(1, windows.size());
            assertEquals(PACKAGE, windows.get(0).packageName);
            // The 1000 by 1000 bounds scaled by 0.5 give 500 by 500, kept at the left-top corner
            // 100,200, so the rect runs from 100,200 to 600,700.
            assertEquals(new Rect(100, 200, 600, 700), windows.get(0).rect);
        } finally {
            MiuiFreeFormManager.stacks.clear();
        }
    }

    @Test
    public void anInjectedTapListKeepsOnlyDownAndUp() throws Exception {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0);
        MotionEvent move = MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 55, 60, 0);
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 55, 60, 0);
        // A tap as three events: down at 50,60, a move to 55,60, up at 55,60.
        listener().injectInputEvent(List.of(down, move, up));
        waitFor(() -> logs("InputEventConsumer").size() >= 2);
        // Only the text before the first colon is compared; the move is dropped, leaving down then
        // up.
        assertEquals(List.of("inject ACTION_DOWN", "inject ACTION_UP"),
                logs("InputEventConsumer").stream().map(it -> it.split(":")[0]).collect(Collectors.toList()));
    }
}
