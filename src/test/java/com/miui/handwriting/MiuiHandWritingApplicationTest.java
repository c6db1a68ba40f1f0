/*
 * Runs the application that Robolectric builds from the manifest and checks four start-up effects:
 * the shipped black-list rules merged with the game list, and a cloud copy taking over after a
 * settings notification; the accessibility service added to the secure settings once; night-mode
 * flips reaching listeners; a click stat arriving at the analytics server. Before each check,
 * drainBackground flushes work the application queued on its background thread, so assertions see
 * finished results rather than pending tasks.
 */
package com.miui.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.miui.handwriting.service.MiuiHandWritingAccessibilityService;

import analytics.AnalyticsServer;
import app.guide.stats.impl.StatsReporterImpl;
import app.handwriting.core.stats.KeyAction;
import app.handwriting.util.CloudConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The process start as the manifest names it: config rules, cloud updates, accessibility, night mode, stats. */
@RunWith(RobolectricTestRunner.class)
public class MiuiHandWritingApplicationTest {

    /**
     * Posts a latch countdown to the background handler and waits up to 10 seconds for it, so the
     * tasks queued ahead of it have run, then idles the main looper to run what they posted back.
     * The loop runs twice because main-looper work may queue more background work, and the second
     * round flushes that too.
     */
    static void drainBackground() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            MiuiHandWritingApplication.BackgroundThread.getHandler().post(latch::countDown);
            // Fails when the background thread stays busy or blocked for over 10 seconds.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The cast fails unless the manifest names MiuiHandWritingApplication as the application
     * class.
     */
    MiuiHandWritingApplication app() {
        return (MiuiHandWritingApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startAppliesTheAssetRulesAndPicksUpCloudChanges() throws Exception {
        // Start-up work may still be queued on the background thread, so it is drained before the
        // black list is read.
        drainBackground();
        // config.json rules and gameConfig.json's games, merged, without a cloud copy
        assertTrue(GlobalWriteManager.isBlackPackage("com.android.camera"));
        assertTrue(GlobalWriteManager.isBlackPackage("com.tencent.tmgp.sgame"));
        // A package found in neither source stays off the black list.
        assertFalse(GlobalWriteManager.isBlackPackage("com.tencent.mm"));

        // a cloud copy of the same version wins; the games are still appended
        ContentResolver resolver = app().getContentResolver();
        Settings.Global.putString(resolver, "MIUI_HANDWRITING_APP_BLACK_WHITE_LIST/appNodeInfoList",
                "{\"version\":1,\"BWApps\":[{\"packageName\":\"com.example.cloud\",\"trust\":false}]}");
        // Writing the setting alone changes nothing in the app; the notify on CLOUD_NOTIFY_URI
        // reaches its observer through the main looper, and the reload may continue on the
        // background thread, so both are run before the checks.
        resolver.notifyChange(CloudConfigManager.CLOUD_NOTIFY_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        drainBackground();
        // The cloud list names only com.example.cloud, so camera drops out while the game entry
        // from gameConfig.json stays.
        assertTrue(GlobalWriteManager.isBlackPackage("com.example.cloud"));
        assertFalse(GlobalWriteManager.isBlackPackage("com.android.camera"));
        assertTrue(GlobalWriteManager.isBlackPackage("com.tencent.tmgp.sgame"));
    }

    @Test
    public void enableAccessibilityAddsTheServiceOnce() {
        ContentResolver resolver = app().getContentResolver();
        // Another service is already enabled, to show the new entry is appended after a colon
        // rather than replacing the list.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/.Service");
        MiuiHandWritingApplication.enableAccessibility(app(), MiuiHandWritingAccessibilityService.class);
        // The second call finds the component already present and leaves the string unchanged.
        MiuiHandWritingApplication.enableAccessibility(app(), MiuiHandWritingAccessibilityService.class);
        assertEquals("other/.Service:com.miui.handwriting/com.miui.handwriting.service.MiuiHandWritingAccessibilityService",
                Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        // The global accessibility switch is turned on as well.
        assertEquals(1, Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0));
    }

    @Test
    public void onlyANightModeFlipReachesUiModeListeners() {
        List<Boolean> calls = new ArrayList<>();
        app().registerUiModeChangedListener(calls::add);
        // Copied from the current configuration so only uiMode differs.
        Configuration night = new Configuration(app().getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        app().onConfigurationChanged(night);
        // The same night configuration arrives twice, but only the first differs from the stored
        // mode, so the listener hears exactly one call, with true.
        app().onConfigurationChanged(night);
        assertEquals(List.of(true), calls);
    }

    @Test
    public void statsReachTheAnalyticsServer() throws Exception {
        // Drained first so stats queued during start-up are already counted in before.
        drainBackground();
        int before = AnalyticsServer.received().size();
        ((StatsReporterImpl) StatsReporterImpl.INSTANCE).reportClick(KeyAction.SETTING);
        // The report may be sent from the background thread, so it is only checked after a drain.
        drainBackground();
        List<String> received = AnalyticsServer.received();
        assertEquals(before + 1, received.size());
        // The event at index before is the first one added after the baseline.
        String event = received.get(before);
        assertTrue(event, event.contains("\"eventId\":\"click\"") && event.contains("SETTING")
                && event.contains("\"appKey\":\"com.miui.handwriting\""));
    }
}
