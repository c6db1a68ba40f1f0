/*
 * Loads a rule config through GlobalWriteManager.setJSONConfig and checks each table it fills.
 * BWApps drives the black and white list per package, page and view id. UnRedoApps drives undo and
 * redo, ExpandApps gives per-page writing bounds in AppRuleRegistry, and ACCApps lists apps whose
 * content-change events are accepted. The manager and registry keep static state between tests, so
 * setUp first drains the app start's loopers, then drops the singleton and the gesture map before
 * loading CONFIG again.
 */
package com.dordabex.globalwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.dordabex.globalwrite.local.AppRuleRegistry;
import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.dordabex.globalwrite.sdk.NodeInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Rule tables from setJSONConfig (the shell's config.json format) and the checks that read them. */
@RunWith(RobolectricTestRunner.class)
public class GlobalWriteRulesTest {
    /**
     * Child entries carry the opposite trust of their package, so the checks below flip for the
     * Search page, the password field and the rich field. The ExpandApps rule gives
     * com.doc.z:id/body bounds through the parent finder with flags 137, plus a value of 40 under
     * strategy 4.
     */
    static final String CONFIG = "{\"version\":1,"
            + "\"BWApps\":[{\"packageName\":\"com.game.x\",\"trust\":false},"
            + "{\"packageName\":\"com.chat.y\",\"trust\":true,\"childList\":["
            + "{\"pageName\":\"Search\",\"trust\":false},"
            + "{\"idResourceName\":\"com.chat.y:id/password\",\"trust\":false}]}],"
            + "\"UnRedoApps\":[{\"packageName\":\"com.chat.y\",\"trust\":true,\"childList\":["
            + "{\"idResourceName\":\"com.chat.y:id/rich\",\"trust\":false}]}],"
            + "\"ExpandApps\":[{\"packageName\":\"com.doc.z\",\"pages\":[{\"name\":\"com.doc.z.Editor\",\"groups\":["
            + "{\"viewId\":\"com.doc.z:id/body\",\"rules\":[[{\"flags\":137,\"finder\":\"parent\"},{\"strategy\":4,\"value\":40}]]}]}]}],"
            + "\"ACCApps\":[{\"key\":\"com.web.w\",\"values\":[\"com.web.w.Main\"]}]}";

    GlobalWriteManager manager;

    /** The app's start loads the assets config.json on its background thread; it ends before the test sets its own rules. */
    static void finishAppStart() {
        // Runs pending work on each looper whose thread is still alive, so the assets load
        // finishes before setUp replaces the rules.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Before
    public void setUp() {
        finishAppStart();
        // Clearing the singleton and the static gesture map keeps earlier tests' rules out, and
        // setJSONConfig then reloads CONFIG.
        GlobalWriteManager.instance = null;
        GlobalWriteManager.gestureMap.clear();
        manager = GlobalWriteManager.getInstance();
        manager.setJSONConfig(CONFIG);
    }

    static AccessibilityNodeInfo node(String packageName, String viewId, Rect bounds) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        node.setPackageName(packageName);
        node.setViewIdResourceName(viewId);
        node.setBoundsInScreen(bounds);
        return node;
    }

    /**
     * The one component stands for the foreground activity that the page checks compare against.
     */
    void foreground(String packageName, String page) {
        manager.setComponentName(Collections.singletonList(new ComponentName(packageName, page)));
    }

    @Test
    public void blackWhiteListAnswersPerPackagePageAndField() {
        // com.game.x is listed with trust false, and com.chat.y with trust true.
        assertTrue(GlobalWriteManager.isBlackPackage("com.game.x"));
        assertFalse(GlobalWriteManager.isBlackPackage("com.chat.y"));

        foreground("com.chat.y", "com.chat.y.ChatActivity");
        // On an unlisted page, the password field, listed with trust false, answers true, and a
        // plain input answers false.
        assertTrue(manager.checkNodeIfoTrust(node("com.chat.y", "com.chat.y:id/password", new Rect())));
        assertFalse(manager.checkNodeIfoTrust(node("com.chat.y", "com.chat.y:id/input", new Rect())));
        // ChatActivity has no page entry, so the component check is false.
        assertFalse(manager.checkComponentNameBlack());

        foreground("com.chat.y", "com.chat.y.SearchActivity");
        // On SearchActivity, whose page entry is Search, even the plain input answers true.
        assertTrue(manager.checkNodeIfoTrust(node("com.chat.y", "com.chat.y:id/input", new Rect())));
    }

    @Test
    public void undoRedoAndGestureChecksAnswerPerPackage() {
        foreground("com.chat.y", "com.chat.y.ChatActivity");
        assertTrue(manager.checkUndoRedoTrust(node("com.chat.y", "com.chat.y:id/rich", new Rect())));
        assertFalse(manager.checkUndoRedoTrust(node("com.chat.y", "com.chat.y:id/input", new Rect())));
        // The rule is keyed by the node's package, so another package with the same id answers
        // false.
        assertFalse(manager.checkUndoRedoTrust(node("com.other", "com.chat.y:id/rich", new Rect())));

        // Listing com.chat.y in the gesture list makes its nodes pass the gesture check, while
        // other packages fail.
        manager.setGestureList(Collections.singletonList(new NodeInfoBean("com.chat.y", false, null)));
        assertTrue(manager.checkGestureTrust(node("com.chat.y", "com.chat.y:id/input", new Rect())));
        assertFalse(manager.checkGestureTrust(node("com.other", "com.chat.y:id/input", new Rect())));

        foreground("com.web.w", "com.web.w.Main");
        // the content-change check reads the page that the last node check found
        manager.checkNodeIfoTrust(node("com.web.w", null, new Rect()));
        // com.web.w.Main is listed under ACCApps for com.web.w, and com.chat.y has no entry.
        assertTrue(manager.checkAcceptContentChangedApp("com.web.w"));
        assertFalse(manager.checkAcceptContentChangedApp("com.chat.y"));
    }

    @Test
    public void pageRuleGivesTheFieldsWritingBounds() {
        ComponentName editor = new ComponentName("com.doc.z", "com.doc.z.Editor");
        assertTrue(AppRuleRegistry.isSupported(editor));
        assertFalse(AppRuleRegistry.isSupported(new ComponentName("com.doc.z", "com.doc.z.Other")));

        AccessibilityNodeInfo parent = node("com.doc.z", "com.doc.z:id/page", new Rect(0, 100, 1000, 900));
        AccessibilityNodeInfo body = node("com.doc.z", "com.doc.z:id/body", new Rect(50, 200, 950, 300));
        // The parent holds body as a child, so the parent finder can reach it.
        shadowOf(parent).addChild(body);
        shadowOf(body).setAccessibilityWindowInfo(AccessibilityWindowInfo.obtain());
        // flags 137: left, right and bottom from the parent, then 40 px more below
        assertEquals(new Rect(0, 200, 1000, 940), AppRuleRegistry.findBounds(editor, body));
        // A view id with no rule gives null.
        assertNull(AppRuleRegistry.findBounds(editor, node("com.doc.z", "com.doc.z:id/title", new Rect(0, 0, 10, 10))));
    }

    @Test
    public void malformedConfigKeepsTheTablesItHad() {
        // Changing the finder to sibling makes the config unusable, so the earlier tables stay and
        // com.game.x is still black.
        manager.setJSONConfig(CONFIG.replace("\"parent\"", "\"sibling\""));
        assertTrue(GlobalWriteManager.isBlackPackage("com.game.x"));
        // A well-formed config with an empty BWApps replaces every table, clearing both the black
        // package and the page rules.
        manager.setJSONConfig("{\"BWApps\":[]}");
        assertFalse(GlobalWriteManager.isBlackPackage("com.game.x"));
        assertFalse(AppRuleRegistry.isSupported(new ComponentName("com.doc.z", "com.doc.z.Editor")));
    }

    @Test
    public void wpsAdaptationInstallsItsEditorUndoRule() {
        // Adaptation is enabled before the config is reloaded, and the reload puts the WPS
        // editor's rule in the undo table.
        manager.enableWpsAdaptation(true);
        manager.setJSONConfig(CONFIG);
        foreground(GlobalWriteManager.WPS_PACKAGE, "cn.wps.Writer");
        assertTrue(manager.checkUndoRedoTrust(node(GlobalWriteManager.WPS_PACKAGE, GlobalWriteManager.WPS_RES_ID, new Rect())));
    }
}
