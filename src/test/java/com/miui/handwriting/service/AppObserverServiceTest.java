/*
 * Checks AppObserverService against the fake VendorActivityTaskManager and against Android's
 * default task manager. The service keeps its own observer list and holds one registration on the
 * task manager however many observers it has. Resume callbacks from the manager are re-posted to
 * the main looper, delivered to each observer and remembered, so getResumedActivities can answer
 * per package. Where the manager lacks the vendor methods, registration returns false and queries
 * return an empty list.
 */
package com.miui.handwriting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IActivityTaskManager;
import android.app.VendorActivityTaskManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Activity callbacks and queries through the vendor's task manager, and without it. */
@RunWith(RobolectricTestRunner.class)
public class AppObserverServiceTest {

    @Test
    public void vendorCallbacksReachObserversOnTheMainThread() {
        AppObserverService observers = new AppObserverService();
        VendorActivityTaskManager manager = new VendorActivityTaskManager();
        // Set directly so the case controls which manager the service talks to.
        observers.activityTaskManager = manager;
        List<Intent> resumed = new ArrayList<>();
        AppObserverService.ActivityObserverAdapter first = new AppObserverService.ActivityObserverAdapter() {
            @Override
            public void activityResumed(Intent intent) {
                resumed.add(intent);
            }
        };
        assertTrue(observers.registerActivityObserver(first));
        // The second observer is accepted, yet the manager still holds one entry: the service fans
        // its one system-side registration out to its own list.
        assertTrue(observers.registerActivityObserver(new AppObserverService.ActivityObserverAdapter()));
        assertEquals(1, manager.observers.size());

        Intent main = new Intent().setClassName("com.example.app", "com.example.app.Main");
        Intent dialog = new Intent().setClassName("com.other", "com.other.Dialog");
        manager.activityResumed(main);
        manager.activityResumed(dialog);
        // Nothing is delivered on the calling thread; observers hear the resumes only when the
        // main looper runs.
        assertEquals(0, resumed.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Both resumes arrive, in the order they happened.
        assertEquals(List.of(main, dialog), resumed);
        // Only the resume from com.example.app is returned for that package; com.other's dialog is
        // left out.
        assertEquals(List.of(new ComponentName("com.example.app", "com.example.app.Main")),
                observers.getResumedActivities("com.example.app"));

        // the system side is detached with the last observer only
        assertTrue(observers.unRegisterActivityObserver(first));
        // One observer remains, so the manager keeps its registration.
        assertEquals(1, manager.observers.size());
    }

    @Test
    public void observersMayUnregisterThemselvesWhenCalled() {
        AppObserverService observers = new AppObserverService();
        VendorActivityTaskManager manager = new VendorActivityTaskManager();
        observers.activityTaskManager = manager;
        List<Intent> resumed = new ArrayList<>();
        // Two observers that each remove themselves from inside the callback; both still get the
        // resume, so delivery does not skip or fail when the list shrinks during it.
        for (int i = 0; i < 2; i++) {
            assertTrue(observers.registerActivityObserver(new AppObserverService.ActivityObserverAdapter() {
                @Override
                public void activityResumed(Intent intent) {
                    resumed.add(intent);
                    observers.unRegisterActivityObserver(this);
                }
            }));
        }
        Intent main = new Intent().setClassName("com.example.app", "com.example.app.Main");
        manager.activityResumed(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(main, main), resumed);
        // Once the last observer leaves, the service detaches from the manager.
        assertEquals(0, manager.observers.size());
    }

    @Test
    public void missingVendorMethodsFallBack() {
        AppObserverService observers = new AppObserverService();
        // Android's own manager, without the vendor's methods
        observers.activityTaskManager = new IActivityTaskManager.Default();
        assertFalse(observers.registerActivityObserver(new AppObserverService.ActivityObserverAdapter()));
        // the failed registration left no observer behind
        assertEquals(0, observers.activityObservers.size());
        // With no vendor methods, the query gives an empty list rather than throwing.
        assertEquals(Collections.emptyList(), observers.getResumedActivities("com.example.app"));
    }
}
