/*
 * Reaches the vendor's activity task manager stand-in (VendorActivityTaskManager) the way the app
 * looks the manager up: a Robolectric shadow of ActivityTaskManager whose getService answers the one
 * stand-in in place of Robolectric's manager, which has none of the vendor's methods and now answers
 * the stand-in's system calls. Between tests the visible activities are forgotten, as each test
 * starts its own activities.
 */
package android.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
public class ShadowActivityTaskManager {
    public static final VendorActivityTaskManager service = new VendorActivityTaskManager();

    static {
        service.system = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
    }

    @Resetter
    public static void reset() {
        service.visible.clear();
    }

    @Implementation
    protected static IActivityTaskManager getService() {
        return service;
    }
}
