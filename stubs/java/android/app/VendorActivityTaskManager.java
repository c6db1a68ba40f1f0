/*
 * Stand-in for the vendor's activity task manager, the service that ActivityTaskManager.getService()
 * answers (stubs/shadows/android/app/ShadowActivityTaskManager hands it out under Robolectric). It
 * adds the vendor's three methods that AppObserverService calls: registerActivityObserver,
 * unregisterActivityObserver and getTopTaskVisibleActivities. Of Android's own methods, the one
 * every activity uses (getActivityClientController) is answered by the host's manager, system; the
 * others keep their defaults. It keeps the registered observers and reports each activity's resume
 * and pause to them with the activity's intent, as the system does; the visible activities are
 * those resumed and not paused since. While it has observers it follows this process's activities
 * through the application's lifecycle callbacks; another app's activity is reported through
 * activityResumed and activityPaused.
 */
package android.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorActivityTaskManager extends IActivityTaskManager.Default implements Application.ActivityLifecycleCallbacks {
    public final List<IMiuiActivityObserver> observers = new CopyOnWriteArrayList<>();
    public final List<Intent> visible = new CopyOnWriteArrayList<>();
    public Application application;
    public IActivityTaskManager system;

    public void registerActivityObserver(IMiuiActivityObserver observer, Intent intent) {
        if (observers.isEmpty()) {
            application = ActivityThread.currentApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        observers.add(observer);
    }

    public void unregisterActivityObserver(IMiuiActivityObserver observer) {
        if (observers.remove(observer) && observers.isEmpty()) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public IActivityClientController getActivityClientController() throws RemoteException {
        return system.getActivityClientController();
    }

    public List<Intent> getTopTaskVisibleActivities() {
        return new ArrayList<>(visible);
    }

    public void activityResumed(Intent intent) {
        visible.add(intent);
        observers.forEach(it -> it.activityResumed(intent));
    }

    public void activityPaused(Intent intent) {
        visible.removeIf(it -> it.getComponent().equals(intent.getComponent()));
        observers.forEach(it -> it.activityPaused(intent));
    }

    static Intent intentOf(Activity activity) {
        return new Intent(activity.getIntent()).setComponent(activity.getComponentName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityResumed(intentOf(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityPaused(intentOf(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
