package com.miui.handwriting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Without the vendor's activity task manager methods, the observer calls fail softly. */
@RunWith(RobolectricTestRunner.class)
public class AppObserverServiceTest {

    @Test
    public void missingVendorMethodsFallBack() {
        AppObserverService observers = new AppObserverService();
        AppObserverService.ActivityObserverAdapter observer = new AppObserverService.ActivityObserverAdapter();
        assertFalse(observers.registerActivityObserver(observer));
        // the failed registration left no observer behind
        assertEquals(0, observers.activityObservers.size());
        assertEquals(Collections.emptyList(), observers.getResumedActivities("com.example.app"));
        observers.activityObserverStub.activityResumed(new Intent().setClassName("com.example.app", "com.example.app.Main"));
        assertEquals("com.example.app.Main", observers.getCurrentResumedActivity().getClassName());
    }
}
