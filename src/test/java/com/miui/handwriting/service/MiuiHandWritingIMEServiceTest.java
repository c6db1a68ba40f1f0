/*
 * Runs MiuiHandWritingIMEService beside a connected accessibility service on a 400 by 800 dp
 * screen. Key events and editor actions from the input method are recorded through a
 * BaseInputConnection planted as InputMethodService's started connection. The floating keyboard is
 * found among the accessibility service's window-manager views by its layout title. A refused
 * field gets a single key down with code 12345; an accepted field shows the keyboard, and its
 * keys, delete repeat, settings link, hiding and dragging are checked.
 */
package com.miui.handwriting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.VendorActivityTaskManager;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import analytics.AnalyticsServer;

import com.dordabex.globalwrite.local.GestureInputManager;
import com.dordabex.globalwrite.local.InputInkManager;
import com.miui.handwriting.MiuiHandWritingApplication;
import com.miui.handwriting.R;
import com.miui.handwriting.ui.keyboard.ImeMenuViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The input method over a connected accessibility service, and the floating keyboard it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MiuiHandWritingIMEServiceTest {
    static final String PACKAGE = "com.example.app";

    ServiceController<MiuiHandWritingAccessibilityService> accessibility;
    MiuiHandWritingAccessibilityService service;
    MiuiHandWritingIMEService ime;
    /**
     * What the input method sent, as 'down N', 'up N' or 'action N'.
     */
    final List<String> sent = new ArrayList<>();

    /**
     * Unlike the accessibility service's wait, this one checks done before each round, for up to
     * 250 rounds, and idles the main looper without advancing its clock.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            CountDownLatch latch = new CountDownLatch(1);
            MiuiHandWritingApplication.BackgroundThread.getHandler().post(latch::countDown);
            latch.await(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        accessibility = Robolectric.buildService(MiuiHandWritingAccessibilityService.class).create();
        service = accessibility.get();
        service.onServiceConnected();
        waitFor(() -> true);
        ime = Robolectric.buildService(MiuiHandWritingIMEService.class).create().get();
        // Sets InputMethodService's private started connection, so the key events and editor
        // actions the input method sends through it land in sent.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mStartedInputConnection",
                new BaseInputConnection(new View(ime), false) {
                    @Override
                    public boolean sendKeyEvent(KeyEvent event) {
                        sent.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
                        return true;
                    }

                    @Override
                    public boolean performEditorAction(int actionCode) {
                        sent.add("action " + actionCode);
                        return true;
                    }
                });
    }

    @After
    public void tearDown() {
        accessibility.destroy();
    }

    /** A window whose root reports one focused editable field of PACKAGE. */
    void focusedField() {
        // A focused editable field at 100,400 to 500,480 in PACKAGE.
        AccessibilityNodeInfo field = new AccessibilityNodeInfo();
        field.setPackageName(PACKAGE);
        field.setClassName("android.widget.EditText");
        field.setEditable(true);
        field.setFocusable(true);
        field.setFocused(true);
        field.setBoundsInScreen(new Rect(100, 400, 500, 480));
        // findFocus is overridden so an input-focus query finds the field; any other focus kind
        // gets null.
        AccessibilityNodeInfo root = new AccessibilityNodeInfo() {
            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return focus == FOCUS_INPUT ? field : null;
            }
        };
        root.setPackageName(PACKAGE);
        shadowOf(root).addChild(field);
        shadowOf(service).setRootInActiveWindow(root);
    }

    EditorInfo editor(int imeOptions) {
        EditorInfo info = new EditorInfo();
        info.packageName = PACKAGE;
        info.imeOptions = imeOptions;
        return info;
    }

    List<View> keyboards() {
        WindowManagerImpl windowManager = (WindowManagerImpl) service.getSystemService(WindowManager.class);
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The cast assumes every added view carries WindowManager.LayoutParams; the keyboard's
            // title is ImeMenuViewHolder's class name.
            if (ImeMenuViewHolder.class.getName().contentEquals(((WindowManager.LayoutParams) view.getLayoutParams()).getTitle())) {
                views.add(view);
            }
        }
        return views;
    }

    @Test
    public void inputViewInflatesAndRefusedFieldGetsKey12345() {
        assertNotNull(ime.onCreateInputView());
        // The input method runs in non-fullscreen mode and shows its input view.
        assertTrue(!ime.isFullscreenMode() && ime.onEvaluateInputViewShown());
        // With no active root there is no field to find, so starting input sends only the key down
        // 12345 and shows no keyboard.
        shadowOf(service).setRootInActiveWindow(null);
        ime.onStartInputView(editor(EditorInfo.IME_ACTION_SEARCH), false);
        assertEquals(List.of("down 12345"), sent);
    }

    @Test
    public void fieldOfAResumedPaymentPageGetsKey12345() {
        focusedField();
        // the shipped rules refuse this page of an otherwise trusted app
        Intent payment = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.plugin.wallet");
        ((VendorActivityTaskManager) AppObserverService.getInstance().activityTaskManager).activityResumed(payment);
        EditorInfo info = editor(EditorInfo.IME_ACTION_DONE);
        // The editor's package matches the resumed payment activity, not PACKAGE.
        info.packageName = "com.tencent.mm";
        ime.onStartInputView(info, false);
        assertEquals(List.of("down 12345"), sent);
    }

    /** Starts input on the focused field and waits until the keyboard window has faded in. */
    ImeMenuViewHolder showKeyboard(int imeOptions) throws Exception {
        focusedField();
        ime.onStartInputView(editor(imeOptions), false);
        // The ink view's menuFunc is the keyboard holder; the cast fails if the SDK holds another
        // ink view type.
        ImeMenuViewHolder holder = (ImeMenuViewHolder) ((InputInkManager) GestureInputManager.getInstance().getInkView()).menuFunc;
        // Waits for holder.state to reach 2, then expects exactly one keyboard window.
        waitFor(() -> holder.state == 2);
        assertEquals(1, keyboards().size());
        return holder;
    }

    @Test
    public void acceptedFieldShowsKeyboardWhoseKeysReachTheSdk() throws Exception {
        int events = AnalyticsServer.received().size();
        ImeMenuViewHolder holder = showKeyboard(EditorInfo.IME_ACTION_SEARCH);
        // Showing the keyboard sends no key by itself.
        assertEquals(List.of(), sent);
        List<Integer> keys = new ArrayList<>();
        ImeMenuViewHolder.PositionCallback sdk = holder.positionCallback;
        // Wraps the SDK callback to record each key id before passing it on, so both the ids and
        // the SDK path are exercised.
        holder.positionCallback = (key, type) -> {
            keys.add(key);
            sdk.onPositionChanged(key, type);
        };
        View keyboard = keyboards().get(0);
        for (int id : new int[]{R.id.undo, R.id.redo, R.id.space, R.id.delete}) {
            keyboard.findViewById(id).performClick();
        }
        View search = keyboard.findViewById(R.id.search);
        // IME_ACTION_SEARCH shows the search key and hides enter.
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, keyboard.findViewById(R.id.enter).getVisibility());
        search.performClick();
        // In click order undo, redo, space, delete and search report 1, 2, 6, 7 and 5.
        assertEquals(List.of(1, 2, 6, 7, 5), keys);
        // Only space and delete become key events, as down/up pairs of KEYCODE_SPACE 62 and
        // KEYCODE_DEL 67; search becomes editor action 3, IME_ACTION_SEARCH, and undo and redo
        // send nothing through the connection.
        assertEquals(List.of("down 62", "up 62", "down 67", "up 67", "action 3"), sent);

        keyboard.findViewById(R.id.setting).performClick();
        // The settings button starts the stylus settings activity, seen here as the application's
        // next started activity.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.miui.miinput.stylus.KeyBoardAndStylusSettingsActivity", settings.getComponent().getClassName());

        // Hiding the input window removes the keyboard window and brings state back to 0.
        ime.onWindowHidden();
        waitFor(() -> keyboards().isEmpty());
        assertTrue(keyboards().isEmpty());
        assertEquals(0, holder.state);
        waitFor(() -> true);
        String stats = String.join("\n", AnalyticsServer.received().subList(events, AnalyticsServer.received().size()));
        // Both event ids must appear among the analytics events received since this case began.
        assertTrue(stats, stats.contains("955.1.1.1.22770") && stats.contains("955.1.1.1.22771"));
    }

    @Test
    public void fieldWithoutActionShowsEnterIconThatSendsEnter() throws Exception {
        View keyboard = showKeyboard(EditorInfo.IME_ACTION_UNSPECIFIED).keyboardView;
        // With no action the enter key is shown in place of search.
        assertEquals(View.GONE, keyboard.findViewById(R.id.search).getVisibility());
        keyboard.findViewById(R.id.enter).performClick();
        // Enter goes out as KEYCODE_ENTER 66, down then up.
        assertEquals(List.of("down 66", "up 66"), sent);
    }

    @Test
    public void tappedDeleteSendsOneAndHeldDeleteStopsAtRelease() throws Exception {
        View delete = showKeyboard(EditorInfo.IME_ACTION_SEARCH).keyboardView.findViewById(R.id.delete);
        // A 50 ms press is a tap and sends exactly one delete pair.
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("down 67", "up 67"), sent);
        sent.clear();
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding for one second on the fake clock repeats delete; at least five repeats are
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // sent holds down/up pairs, so halving its size counts the deletes.
        int deletes = sent.size() / 2;
        assertTrue("deletes: " + deletes, deletes >= 5);
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // 300 ms more after the release must add nothing: the repeat stops at ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(deletes, sent.size() / 2);
    }

    @Test
    public void draggedKeyboardStaysInTheSafeRegion() throws Exception {
        ImeMenuViewHolder holder = showKeyboard(EditorInfo.IME_ACTION_SEARCH);
        View root = holder.keyboardRoot;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        // The drag moves 40,140 from its start at 10,10, so the keyboard goes from 0,0 to 40,140,
        // and topMargin follows y.
        assertEquals(new Point(40, 140), new Point(holder.position.x, holder.position.y));
        assertEquals(140, ((ViewGroup.MarginLayoutParams) root.getLayoutParams()).topMargin);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 5000, -5000, 0));
        // An extreme move is clamped: x to safeRegion.right minus the keyboard width, y to
        // safeRegion.top.
        assertEquals(new Point(holder.safeRegion.right - holder.keyboardSize.x, holder.safeRegion.top),
                new Point(holder.position.x, holder.position.y));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 5000, -5000, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After release the keyboard's scale is back to 1.
        assertEquals(1f, root.getScaleX(), 0f);
    }
}
