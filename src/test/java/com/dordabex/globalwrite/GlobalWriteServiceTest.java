/*
 * Robolectric tests that run the SDK's accessibility-service side and its IME side together.
 * Results are checked as hot-zone windows, as listener callbacks, and as the text of a real
 * EditText that the IME's input connection writes into. setUp clears the SDK singletons and builds
 * a fresh service whose listener keeps strokes, records, injected events and undo state, so
 * nothing carries from one test to the next. Most tests skip the field search: they place an
 * AccessibilityBean and its hot zone straight into InputInkManager, dispatch synthetic stylus
 * events at the zone, and idle the main looper so posted work runs before asserting.
 */
package com.dordabex.globalwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.dordabex.globalwrite.impl.view.InputInkView;
import com.dordabex.globalwrite.impl.view.InputStaticView;
import com.dordabex.globalwrite.local.AccessibilityBean;
import com.dordabex.globalwrite.local.GestureInputManager;
import com.dordabex.globalwrite.local.GestureManager;
import com.dordabex.globalwrite.local.InputInkManager;
import com.dordabex.globalwrite.local.SearchTaskManager;
import com.dordabex.globalwrite.local.UndoRedoManager;
import com.dordabex.globalwrite.local.WaterManager;
import com.dordabex.globalwrite.sdk.AccessibilityServiceListener;
import com.dordabex.globalwrite.sdk.GlobalInsertFunc;
import com.dordabex.globalwrite.sdk.GlobalWriteConfig;
import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.IAccessibilityService;
import com.dordabex.globalwrite.sdk.IInputMethodService;
import com.dordabex.globalwrite.sdk.InputMenuFunc;
import com.dordabex.globalwrite.sdk.MultiWindowBean;
import com.galnolia.HTREngine.impl_native.EditorNativeTest;
import com.telsario.penEngine.sdk.local.ShapeRecognitionAlgorithm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The accessibility service and IME jobs of the SDK, with the editor's side faked: a made-up node
 * tree for the field search, an EditText behind the IME's input connection, and character rects
 * answered by the node.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlobalWriteServiceTest.ShadowEditorNode.class)
public class GlobalWriteServiceTest {
    /**
     * Package name given to every made-up node, event and component, so package matches line up
     * between the service, the search and the IME check.
     */
    static final String PACKAGE = "com.example.app";

    /**
     * Service under test with its platform lookups answered directly: the active window's root is
     * whatever a test stores in root, every window has scale 1, and any package maps to one
     * MainActivity component.
     */
    public static class TestService extends IAccessibilityService {
        /**
         * Stays null until a test that searches or checks input assigns a node tree.
         */
        AccessibilityNodeInfo root;

        @Override
        public List<ComponentName> getCurrentComponentName(String packageName) {
            return Collections.singletonList(new ComponentName(packageName, packageName + ".MainActivity"));
        }

        @Override
        public void onCustomAccessibilityEvent(AccessibilityEvent event) {
        }

        @Override
        public float getWindowScale(AccessibilityWindowInfo windowInfo) {
            return 1f;
        }

        @Override
        public AccessibilityNodeInfo getRootInActiveWindow() {
            return root;
        }

        @Override
        public void onInterrupt() {
        }
    }

    /**
     * IME whose current connection is whatever sits in connection; setting it to null lets a test
     * act with no connection at all.
     */
    public static class TestIme extends IInputMethodService {
        InputConnection connection;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }
    }

    /**
     * Serves as both the accessibility listener and the input menu, keeping what the SDK reports
     * so tests can assert on it.
     */
    static class Listener implements AccessibilityServiceListener, InputMenuFunc {
        final List<String> records = new ArrayList<>();
        final List<List<PointF>> strokes = new ArrayList<>();
        final List<MotionEvent> injected = new ArrayList<>();
        boolean staticShown;
        boolean canUndo;
        boolean canRedo;
        /**
         * Returned for every node asked about; helloWorld switches it to NODE_TYPE_OTHER.
         */
        int nodeType = NODE_TYPE_NONE;

        public void onRecord(int recordType, String record) {
            // Stores the type number glued to the record text, so type 1 with {"function_type":1}
            // becomes 1{"function_type":1}, the form the tests look up.
            records.add(recordType + record);
        }

        public int getNodeType(AccessibilityNodeInfo edit) {
            return nodeType;
        }

        public void onTextRecognize(List<List<PointF>> strokes) {
            this.strokes.addAll(strokes);
        }

        /**
         * The batch overload is ignored; only single events passed back through the other overload
         * are counted in injected.
         */
        public void injectInputEvent(List<MotionEvent> events) {
        }

        public void injectInputEvent(MotionEvent event) {
            injected.add(event);
        }

        public List<MultiWindowBean> getMultiWindowList() {
            return null;
        }

        public void setWindowFlags(WindowManager.LayoutParams params, int windowType) {
        }

        public void onStaticViewStateChanged(boolean show) {
            staticShown = show;
        }

        public void show(int statusCode, RectF rectF) {
        }

        public void hide() {
        }

        public void resetShow() {
        }

        /**
         * Keeps only the latest undo and redo availability, which the undo tests read after each
         * step.
         */
        public void onStepChanged(boolean canUndo, boolean canRedo) {
            this.canUndo = canUndo;
            this.canRedo = canRedo;
        }

        public void release() {
        }
    }

    /**
     * The editor's answer to a request for character locations: 20 by 40 px per character from the
     * field's top left.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowEditorNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo node;

        @Implementation
        protected boolean refreshWithExtraData(String key, Bundle args) {
            // Only the character-location key is answered, and only for a node that has text; any
            // other key, or null text, reports no extra data.
            if (!AccessibilityNodeInfo.EXTRA_DATA_TEXT_CHARACTER_LOCATION_KEY.equals(key) || getText() == null) {
                return false;
            }
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            // One rect per character of the node's text; empty text gives an empty array.
            RectF[] rects = new RectF[getText().length()];
            for (int i = 0; i < rects.length; i++) {
                // With the field bounds 100,400 to 500,480, character i spans x 100 + 20i to 120 +
                // 20i and y 400 to 440, so in "hello world" the space (i = 5) covers x 200 to 220
                // and "world" covers x 220 to 320.
                rects[i] = new RectF(bounds.left + 20 * i, bounds.top, bounds.left + 20 + 20 * i, bounds.top + 40);
            }
            // The rects go into the node's extras under the same key, where callers of
            // refreshWithExtraData read character locations.
            node.getExtras().putParcelableArray(key, rects);
            return true;
        }
    }

    /**
     * Recreated in setUp for each test and destroyed in tearDown.
     */
    TestService service;
    Listener listener = new Listener();
    TestIme ime = new TestIme();
    /**
     * Backs the IME's connection, so its text is what the SDK's commits, undo steps and gesture
     * edits leave in the field.
     */
    EditText editText;

    @Before
    public void setUp() {
        GlobalWriteRulesTest.finishAppStart();
        // Clearing these static instances keeps one test's managers, views and undo steps from
        // reaching the next; the config is then reset to an empty JSON object.
        GestureInputManager.instance = null;
        UndoRedoManager.instance = null;
        GestureManager.instance = null;
        WaterManager.instance = null;
        SearchTaskManager.instance = null;
        GlobalWriteManager.instance = null;
        GlobalWriteManager.getInstance().setJSONConfig("{}");
        service = Robolectric.setupService(TestService.class);
        // Created with a null insert view; tests that need one destroy the SDK and create it again
        // with an InsertView.
        service.getSdkFunc().onCreate(null);
        service.getSdkFunc().setAccessibilityServiceListener(listener);
        // The same Listener fills both roles, so menu callbacks such as onStepChanged land beside
        // the records.
        service.getSdkFunc().setInputMenuFunc(listener);
        editText = new EditText(RuntimeEnvironment.getApplication());
        // The connection comes from editText itself, so anything committed through it is read back
        // with editText.getText().
        ime.connection = editText.onCreateInputConnection(new EditorInfo());
    }

    @After
    public void tearDown() {
        // Runs once per test, even after a test has already destroyed and recreated the SDK with
        // an insert view.
        service.getSdkFunc().onDestroy();
    }

    /**
     * Builds an editable, focusable EditText node for PACKAGE with bounds 100,400 to 500,480 (400
     * by 80 px) holding the given text.
     */
    static AccessibilityNodeInfo field(String text) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        node.setPackageName(PACKAGE);
        node.setClassName("android.widget.EditText");
        node.setEditable(true);
        node.setFocusable(true);
        node.setBoundsInScreen(new Rect(100, 400, 500, 480));
        node.setText(text);
        // The node's window is attached through the shadow and covers the screen at 1080 by 2000.
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setBoundsInScreen(new Rect(0, 0, 1080, 2000));
        shadowOf(node).setAccessibilityWindowInfo(window);
        return node;
    }

    /** The field being written into, as the search makes it and a touch on its hot zone picks it. */
    AccessibilityBean startWriting(String text) {
        // The EditText gets the text first, so the node made from it and the field the IME edits
        // agree.
        editText.setText(text);
        // The bean's fields are set by hand rather than by a search, and the bean is then made the
        // ink manager's current node.
        AccessibilityBean bean = new AccessibilityBean();
        bean.nodeInfo = field(text);
        bean.rectF = new RectF(100, 100, 400, 140);
        bean.windowRectF = new RectF(0, 0, 1080, 2000);
        bean.scale = 1f;
        ((InputInkManager) GestureInputManager.getInstance().getInkView()).currentNode = bean;
        // Starting input again makes the IME side use the current connection, so later commits
        // reach editText.
        ime.getSdkFunc().onStartInput(new EditorInfo(), false);
        GestureInputManager.getInstance().onWriteStatusChanged(1, true, null);
        return bean;
    }

    @Test
    public void searchFindsTheEditableFieldAndShowsItsHotZone() throws Exception {
        // A root with a non-editable label above an empty editable field; only the field should
        // get a hot zone.
        AccessibilityNodeInfo root = new AccessibilityNodeInfo();
        root.setPackageName(PACKAGE);
        AccessibilityNodeInfo label = new AccessibilityNodeInfo();
        label.setPackageName(PACKAGE);
        label.setBoundsInScreen(new Rect(100, 300, 500, 380));
        shadowOf(root).addChild(label);
        shadowOf(root).addChild(field(""));
        // Sealed, as a node handed out by the platform would be, before the service reads it.
        root.setSealed(true);
        service.root = root;

        // A window-state event for PACKAGE comes first, which is how the current package gets set
        // (see blacklistedPackageEventsAreDropped).
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(PACKAGE);
        service.onAccessibilityEvent(event);
        service.getSdkFunc().onInputSearchTask(service, 0L);

        // The hot zone may appear only after work finished off the main thread is posted back. The
        // loop therefore waits in real time, 20 ms a round for at most 200 rounds, idling the
        // looper each round until the listener reports the zone shown.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(200));
        for (int i = 0; i < 200 && !listener.staticShown; i++) {
            Thread.sleep(20);
            main.idle();
        }
        assertTrue(listener.staticShown);
        InputInkManager inkManager = (InputInkManager) GestureInputManager.getInstance().getInkView();
        // One zone, because the label is not editable and gets none.
        assertEquals(1, inkManager.staticViews.size());
        InputStaticView hotZone = inkManager.staticViews.get(0);
        assertTrue(hotZone.isWorking());
        // the field's bounds grown by the default 8 px sides and 25 px top and bottom
        WindowManager.LayoutParams params = hotZone.getParams();
        // The window rect is rebuilt from the layout params' x, y, width and height so it can be
        // compared in one step.
        assertEquals(new Rect(92, 375, 508, 505), new Rect(params.x, params.y, params.x + params.width, params.y + params.height));
        // The zone is shown as its own window, which is checked through the window manager's
        // shadow.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().contains(hotZone));
    }

    /**
     * Builds a one-pointer stylus event at (x, y) with pressure 1 and stylus source; down and
     * event times are both 0.
     */
    static MotionEvent stylus(int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }

    /** The hot zone of the field the IME edits, as applySearchResult shows it. */
    InputStaticView showHotZone(AccessibilityBean bean) {
        // The node is rebuilt from the EditText's current text, so the shadow's character rects
        // match what the IME edits.
        bean.nodeInfo = field(editText.getText().toString());
        bean.rectF = new RectF(100, 400, 500, 480);
        bean.windowRectF = new RectF(0, 0, 1080, 2000);
        bean.scale = 1f;
        // The same margins as the search's default, so the zone's window comes out as 92,375 to
        // 508,505.
        bean.computeRects(new Rect(8, 25, 8, 25), bean.windowRectF);
        InputInkManager inkManager = (InputInkManager) GestureInputManager.getInstance().getInkView();
        // Hands the one bean to the ink manager, which builds its zone at index 0.
        inkManager.updateStaticView(Collections.singletonList(bean), PACKAGE, true);
        return inkManager.staticViews.get(0);
    }

    @Test
    public void writingOnAHotZoneHandsTheStrokeToTheRecognizer() {
        AccessibilityBean bean = new AccessibilityBean();
        InputStaticView hotZone = showHotZone(bean);
        InputInkManager inkManager = (InputInkManager) GestureInputManager.getInstance().getInkView();

        // Down at (150, 440), then moves 10 px apart in x with y alternating 450 and 440, ending
        // with the up at (350, 440).
        hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_DOWN, 150, 440));
        for (int i = 1; i <= 20; i++) {
            hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_MOVE, 150 + 10 * i, 440 + (i % 2) * 10));
        }
        hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_UP, 350, 440));
        // The touch makes this bean the ink container's edit target.
        assertSame(bean, inkManager.inkContainer.editTarget);
        // Two seconds of looper time let delayed recognition work run before the strokes are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, listener.strokes.size());
        // the down point twice, 20 moves and the up
        assertEquals(23, listener.strokes.get(0).size());
    }

    /**
     * Records where the SDK opens the insert view and collects the text appended to it;
     * getInsertRectF returns the last shown rect, or null before any show.
     */
    static class InsertView implements GlobalInsertFunc {
        final View view = new View(RuntimeEnvironment.getApplication());
        final StringBuilder text = new StringBuilder();
        RectF shownAt;

        public void showInsertView(int type, RectF rect) {
            shownAt = rect;
        }

        public void hideInsertView(boolean hole) {
        }

        public void appendText(String text) {
            this.text.append(text);
        }

        public RectF getInsertRectF() {
            return shownAt;
        }

        public View getView() {
            return view;
        }
    }

    @Test
    public void editorsInsertReplyToAGestureOpensTheInsertViewAndItsTextIsCommitted() {
        InsertView insertView = new InsertView();
        // The SDK is rebuilt around the insert view, and the listener is attached to it again.
        service.getSdkFunc().onDestroy();
        service.getSdkFunc().onCreate(insertView);
        service.getSdkFunc().setAccessibilityServiceListener(listener);
        InputStaticView hotZone = showHotZone(new AccessibilityBean());
        final List<Bundle> sent = new ArrayList<>();
        // Wraps the EditText connection to keep every private-command bundle the SDK sends, while
        // still passing each one on.
        ime.connection = new InputConnectionWrapper(ime.connection, true) {
            @Override
            public boolean performPrivateCommand(String action, Bundle data) {
                sent.add(data);
                return super.performPrivateCommand(action, data);
            }
        };
        // Restarts input so the IME uses the wrapped connection.
        ime.getSdkFunc().onStartInput(new EditorInfo(), false);

        // a caret-like stroke, which the editor answers as an insert (type 5) at its cursor
        hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_DOWN, 300, 470));
        for (int i = 1; i <= 20; i++) {
            // y climbs 3 px a point from 467 to 410, while x bows out to 310 at i = 10 and comes
            // back to 300.
            hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_MOVE, 300 + (i < 10 ? i : 20 - i), 470 - 3 * i));
        }
        hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_UP, 300, 410));
        // The last bundle sent belongs to the up event, which carries event type 1 and the gesture
        // id that the reply must echo.
        Bundle up = sent.get(sent.size() - 1);
        assertEquals(1, up.getInt("GESTURE_KEY_EVENT_TYPE"));
        // The reply echoes the request's id and reports success, with the cursor rect 300,410 to
        // 304,470.
        Bundle reply = new Bundle();
        reply.putInt("BUNDLE_CUSTOM_TYPE", 1);
        reply.putBoolean("GESTURE_KEY_RESULT_STATUS", true);
        reply.putInt("GESTURE_KEY_EVENT_TYPE", 1);
        reply.putInt("GESTURE_KEY_GESTURE_TYPE", 5);
        reply.putLong("GESTURE_KEY_ID", up.getLong("GESTURE_KEY_ID"));
        reply.putParcelable("GESTURE_KEY_RESULT_CURSOR", new RectF(300, 410, 304, 470));
        // Delivered to the IME as the editor's private command.
        ime.getSdkFunc().onAppPrivateCommand("ACTION_PRIVATE_COMMAND_APP", reply);
        // Idling runs the posted work that opens the insert view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new RectF(300, 410, 304, 470), insertView.shownAt);

        // While the insert view is open, recognised text is appended to it, not to the field.
        service.getSdkFunc().onRecognizeCompleted("abc");
        assertEquals("abc", insertView.text.toString());
        // onInsertFinish commits the text into the empty field.
        service.getSdkFunc().onInsertFinish("abc");
        assertEquals("abc", editText.getText().toString());
    }

    @Test
    public void aLoneFieldInOnceModeGetsTheOnceModeHotZone() {
        // Once mode is switched on through the config before the zone is built.
        GlobalWriteConfig config = GlobalWriteConfig.obtain();
        config.expandConfig.enableOnceMode = true;
        service.getSdkFunc().setConfig(config);
        // a field in the middle of its window grows by the middle rect: 8 px sides, 60 px up and down
        WindowManager.LayoutParams params = showHotZone(new AccessibilityBean()).getParams();
        // 400 − 60 = 340 and 480 + 60 = 540; the x range matches the default case.
        assertEquals(new Rect(92, 340, 508, 540), new Rect(params.x, params.y, params.x + params.width, params.y + params.height));
    }

    @Test
    public void aPenDownOnATextHandleIsPassedBackToTheApp() {
        InputStaticView hotZone = showHotZone(new AccessibilityBean());
        // The app reports one text handle, at 140,430 to 160,470.
        Bundle handles = new Bundle();
        handles.putInt("HANDLE_KEY_VIEW_STATUS", 1);
        handles.putParcelableArrayList("HANDLE_KEY_VIEW_RECT", new ArrayList<>(Collections.singletonList(new RectF(140, 430, 160, 470))));
        ime.getSdkFunc().onAppPrivateCommand("ACTION_HANDLE_VIEW_APP", handles);

        // (150, 440) lies inside the handle, so the zone declines the event and sends it back
        // through injectInputEvent.
        assertFalse(hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_DOWN, 150, 440)));
        assertEquals(1, listener.injected.size());
        // (300, 440) lies outside it, so the zone takes the event and nothing more is injected.
        assertTrue(hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_DOWN, 300, 440)));
        assertEquals(1, listener.injected.size());
    }

    @Test
    public void imeTakesTheFieldUnlessItsPageIsBlack() {
        // com.game.x is listed with trust false.
        GlobalWriteManager.getInstance().setJSONConfig("{\"BWApps\":[{\"packageName\":\"com.game.x\",\"trust\":false}]}");
        assertFalse(ime.getSdkFunc().checkInput(Collections.singletonList(new ComponentName("com.game.x", "com.game.x.Main"))));
        // With an empty sealed root set on the service, a package not on the list is taken.
        AccessibilityNodeInfo root = new AccessibilityNodeInfo();
        root.setSealed(true);
        service.root = root;
        assertTrue(ime.getSdkFunc().checkInput(Collections.singletonList(new ComponentName(PACKAGE, PACKAGE + ".MainActivity"))));
    }

    @Test
    public void blacklistedPackageEventsAreDropped() {
        GlobalWriteManager.getInstance().setJSONConfig("{\"BWApps\":[{\"packageName\":\"com.game.x\",\"trust\":false}]}");
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.game.x");
        service.onAccessibilityEvent(event);
        // The listed package's event leaves the current package unset, still null from the fresh
        // manager.
        assertEquals(null, GlobalWriteManager.getInstance().getCurrentPackageName());
        // The same event, relabelled with PACKAGE, is accepted.
        event.setPackageName(PACKAGE);
        service.onAccessibilityEvent(event);
        assertEquals(PACKAGE, GlobalWriteManager.getInstance().getCurrentPackageName());
    }

    @Test
    public void recognizedTextIsCommittedAndUndoRedoRewritesTheField() {
        startWriting("");
        GestureInputManager.getInstance().onWriteStatusChanged(2, false, null);

        // No insert view exists (onCreate got null), so the text goes straight into the field.
        service.getSdkFunc().onRecognizeCompleted("hello");
        assertEquals("hello", editText.getText().toString());
        // Record type 2, with the package, words_quantity 5 (the character count of "hello") and
        // commit_success; the string is compared exactly, spaces included.
        assertEquals("2{\"app_package_name\":\"" + PACKAGE + "\", \"words_quantity\":5, \"commit_success\":true}", listener.records.get(0));

        // The selection update comes before the first check of canUndo.
        ime.getSdkFunc().onUpdateSelection();
        assertTrue(listener.canUndo);
        // Undo empties the field and leaves redo available but no further undo.
        service.getSdkFunc().onMenuClick(InputMenuFunc.MENU_ACTION_STEP_UNDO, 0);
        assertEquals("", editText.getText().toString());
        assertFalse(listener.canUndo);
        assertTrue(listener.canRedo);
        // Redo restores "hello" and uses up the only redo step.
        service.getSdkFunc().onMenuClick(InputMenuFunc.MENU_ACTION_STEP_REDO, 0);
        assertEquals("hello", editText.getText().toString());
        assertFalse(listener.canRedo);
    }

    @Test
    public void undoWithoutAConnectionKeepsTheStepForLater() {
        startWriting("");
        GestureInputManager.getInstance().onWriteStatusChanged(2, false, null);
        service.getSdkFunc().onRecognizeCompleted("hello");
        ime.getSdkFunc().onUpdateSelection();

        InputConnection connection = ime.connection;
        // With no connection, the first undo cannot reach the field.
        ime.connection = null;
        service.getSdkFunc().onMenuClick(InputMenuFunc.MENU_ACTION_STEP_UNDO, 0);
        ime.connection = connection;
        // The second undo still empties the field, so the failed attempt did not use up the step.
        service.getSdkFunc().onMenuClick(InputMenuFunc.MENU_ACTION_STEP_UNDO, 0);
        assertEquals("", editText.getText().toString());
    }

    /**
     * "hello world" in the field (characters 20 by 40 px from x 100, y 400) and its hot zone, on a
     * node the SDK edits itself, with the gesture editor the recognizer's brand check withholds
     * created directly.
     */
    InputStaticView helloWorld() {
        // Text is set and input restarted before the zone is built, so the node text, the
        // character rects and the connection all hold "hello world".
        editText.setText("hello world");
        ime.getSdkFunc().onStartInput(new EditorInfo(), false);
        listener.nodeType = AccessibilityServiceListener.NODE_TYPE_OTHER;
        InputStaticView hotZone = showHotZone(new AccessibilityBean());
        // The recognizer is reached through the ink container's view.
        InputInkView inkView = ((InputInkManager) GestureInputManager.getInstance().getInkView()).inkContainer.inkView;
        ((ShapeRecognitionAlgorithm) inkView.recognizer).recognizer.gestureEditor = EditorNativeTest.editor("gesture.conf");
        return hotZone;
    }

    /** A stylus stroke along the lines between the given corners, a point every 5 px. */
    static void draw(InputStaticView hotZone, float... corners) {
        // Needs an even count of at least four values; the first corner gives the down event.
        hotZone.dispatchTouchEvent(stylus(MotionEvent.ACTION_DOWN, corners[0], corners[1]));
        for (int i = 2; i < corners.length; i += 2) {
            float dx = corners[i] - corners[i - 2];
            float dy = corners[i + 1] - corners[i - 1];
            // Points are placed every 5 px along each segment, with the count rounded up:
            // (225,405) to (315,410) is about 90.1 px, so 19 steps.
            int steps = (int) Math.ceil(Math.hypot(dx, dy) / 5);
            for (int j = 1; j <= steps; j++) {
                // Only the last point of the last segment is the up event; all the others are
                // moves.
                int action = i == corners.length - 2 && j == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Linear steps whose last one lands exactly on the corner.
                hotZone.dispatchTouchEvent(stylus(action, corners[i - 2] + dx * j / steps, corners[i - 1] + dy * j / steps));
            }
        }
        // 50 ms of looper time lets the posted gesture work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void scribbleOverAWordErasesIt() {
        InputStaticView hotZone = helloWorld();
        // over "world" (characters 6 to 10, x 220 to 320)
        draw(hotZone, 225, 405, 315, 410, 225, 415, 315, 420, 225, 425, 315, 430, 225, 435);
        // Characters 6 to 10 are removed, and the space before them stays.
        assertEquals("hello ", editText.getText().toString());
        // The gesture also reports a record of type 1.
        assertTrue(listener.records.contains("1{\"function_type\":1}"));
    }

    @Test
    public void returnMarkBreaksTheLineWhereItStarts() {
        InputStaticView hotZone = helloWorld();
        // down over the space after "hello", then to the left
        draw(hotZone, 205, 405, 205, 435, 130, 435);
        // x 205 falls in the space (character 5, x 200 to 220), and the line break goes in front
        // of it.
        assertEquals("hello\n world", editText.getText().toString());
    }

    @Test
    public void caretOpensTheInsertViewAndItsTextGoesInThere() {
        InsertView insertView = new InsertView();
        service.getSdkFunc().onDestroy();
        service.getSdkFunc().onCreate(insertView);
        service.getSdkFunc().setAccessibilityServiceListener(listener);
        InputStaticView hotZone = helloWorld();
        // a caret ^ poking up into the space after "hello"
        draw(hotZone, 195, 470, 210, 425, 225, 470);
        // The peak at x 210 lies in character 5, so the view opens at that character's left edge,
        // x 200, 4 px wide and as tall as a character (400 to 440).
        assertEquals(new RectF(200, 400, 204, 440), insertView.shownAt);

        service.getSdkFunc().onRecognizeCompleted(" big");
        // " big" goes in at index 5, before the space.
        service.getSdkFunc().onInsertFinish(insertView.text.toString());
        assertEquals("hello big world", editText.getText().toString());
    }

    @Test
    public void caretAfterTheLastCharacterInsertsAtTheEnd() {
        InsertView insertView = new InsertView();
        service.getSdkFunc().onDestroy();
        service.getSdkFunc().onCreate(insertView);
        service.getSdkFunc().setAccessibilityServiceListener(listener);
        InputStaticView hotZone = helloWorld();
        // a caret ^ drawn right to left, from the right half of the "d" that ends the text
        draw(hotZone, 316, 438, 301, 393, 286, 438);
        // x 316 is in the right half of character 10 (x 300 to 320), so the insert point is after
        // it, at x 320.
        assertEquals(new RectF(320, 400, 324, 440), insertView.shownAt);

        service.getSdkFunc().onRecognizeCompleted("!");
        service.getSdkFunc().onInsertFinish(insertView.text.toString());
        // The text is appended at the end.
        assertEquals("hello world!", editText.getText().toString());
    }
}
