package com.miui.handwriting;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dordabex.globalwrite.sdk.GlobalWriteManager;
import com.miui.handwriting.service.AppObserverService;
import com.miui.handwriting.service.MiuiHandWritingAccessibilityService;
import com.miui.handwriting.service.MiuiHandWritingIMEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program under Robolectric (README: mvn -q test -Dtest=StartApp). The application is
 * the one the manifest names; then each component starts as the system would start it (the guide
 * by its broadcast, the input method, the accessibility service, whose activity observer then sees an
 * activity resume), and each line printed tells what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void print(String part, Object what) {
        System.out.println("[start] " + part + ": " + what);
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("application", app.getClass().getName());
        settle();
        print("config", "black-listed packages " + GlobalWriteManager.mBlackPackageMap);

        app.sendBroadcast(new Intent("com.miui.handwriting.SHOW_GUIDE").setPackage(app.getPackageName()));
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        print("guide", started == null ? "no activity started" : "started " + started.getComponent().getClassName());
        if (started != null) {
            Activity activity = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
            settle();
            print("guide", "showing " + activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }

        MiuiHandWritingIMEService ime = Robolectric.setupService(MiuiHandWritingIMEService.class);
        print("input method", "created, input view " + ime.onCreateInputView());

        MiuiHandWritingAccessibilityService accessibility = Robolectric.setupService(MiuiHandWritingAccessibilityService.class);
        accessibility.onServiceConnected();
        settle();
        AccessibilityServiceInfo info = ReflectionHelpers.getField(accessibility, "mInfo");
        print("accessibility", "connected, asks for event types 0x" + Integer.toHexString(info.eventTypes));
        print("accessibility", "activity observer " + (AppObserverService.getInstance().activityObservers.isEmpty() ? "not registered"
                : "registered with " + AppObserverService.getInstance().activityTaskManager.getClass().getSimpleName()));

        // an activity comes to the front: the activity task manager reports its resume to the observer
        Activity resumed = Robolectric.buildActivity(GuideActivity.class).setup().get();
        settle();
        print("activity", "resumed " + resumed.getComponentName().getClassName() + ", the SDK's components "
                + GlobalWriteManager.getInstance().componentNames + ", the IME's resumed activities "
                + AppObserverService.getInstance().getResumedActivities(app.getPackageName()));
    }
}
