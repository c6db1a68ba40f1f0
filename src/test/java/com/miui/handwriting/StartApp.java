package com.miui.handwriting;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program under Robolectric (README: mvn -q test -Dtest=StartApp). The application is
 * the one the manifest names; then each component that was built starts as the system would start
 * it (the guide by its broadcast, the input method, the accessibility service), and each line
 * printed tells what it did.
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

    static <T> Class<? extends T> built(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            print(name, "not built");
            return null;
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("application", app.getClass().getName());
        settle();
        print("config", "black-listed packages " + Class.forName("com.dordabex.globalwrite.sdk.GlobalWriteManager")
                .getField("mBlackPackageMap").get(null));

        if (built("com.miui.handwriting.receiver.GuideReceiver", Object.class) != null) {
            app.sendBroadcast(new Intent("com.miui.handwriting.SHOW_GUIDE").setPackage(app.getPackageName()));
            settle();
            Intent started = shadowOf(app).getNextStartedActivity();
            print("guide", started == null ? "no activity started" : "started " + started.getComponent().getClassName());
            Class<? extends Activity> guide = started == null ? null : built(started.getComponent().getClassName(), Activity.class);
            if (guide != null) {
                Activity activity = Robolectric.buildActivity(guide, started).setup().get();
                settle();
                print("guide", "showing " + activity.getWindow().getDecorView().findViewById(android.R.id.content));
            }
        }

        Class<? extends Service> ime = built("com.miui.handwriting.service.MiuiHandWritingIMEService", Service.class);
        if (ime != null) {
            Service service = Robolectric.setupService(ime);
            Object inputView = ime.getMethod("onCreateInputView").invoke(service);
            print("input method", "created, input view " + inputView);
        }

        Class<? extends Service> accessibility = built("com.miui.handwriting.service.MiuiHandWritingAccessibilityService", Service.class);
        if (accessibility != null) {
            Service service = Robolectric.setupService(accessibility);
            accessibility.getMethod("onServiceConnected").invoke(service);
            settle();
            AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
            print("accessibility", "connected, asks for event types 0x" + Integer.toHexString(info.eventTypes));
        }
    }
}
