/*
 * Passes system activity lifecycle and foreground-app callbacks on to in-process observers, and
 * reports which activities of a package are visible in the top task. One eagerly created instance
 * holds two observer sets. Each set guards itself and the single system-side stub it owns. That
 * stub is attached when the first observer registers and detached when the last one leaves. Binder
 * callbacks are re-posted to the main looper, so observers always run on the main thread, and
 * every activity query goes through the IActivityTaskManager looked up once in the constructor.
 */
package com.miui.handwriting.service;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.app.IMiuiActivityObserver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.handwriting.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import miui.process.ForegroundInfo;
import miui.process.IForegroundInfoListener;
import miui.process.ProcessManager;

public class AppObserverService {
    /**
     * Created when the class loads, and getInstance returns this same object, so all callers share
     * one pair of observer sets.
     */
    public static final AppObserverService instance = new AppObserverService();
    /**
     * Binder callbacks arrive on binder threads, so every dispatch is posted here and observers
     * run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Set<ActivityObserver> activityObservers = new HashSet<>();
    /**
     * One stub is shared by all activity observers, so the system sees a single registration
     * however many observers are added.
     */
    public final IMiuiActivityObserver.Stub activityObserverStub = new IMiuiActivityObserver.Stub() {
        @Override
        public void activityDestroyed(Intent intent) {
            synchronized (activityObservers) {
                postToObservers(activityObservers, it -> it.activityDestroyed(intent));
            }
        }

        @Override
        public void activityIdle(Intent intent) {
            synchronized (activityObservers) {
                postToObservers(activityObservers, it -> it.activityIdle(intent));
            }
        }

        @Override
        public void activityPaused(Intent intent) {
            synchronized (activityObservers) {
                postToObservers(activityObservers, it -> it.activityPaused(intent));
            }
        }

        @Override
        public void activityResumed(Intent intent) {
            synchronized (activityObservers) {
                // Stored on the binder thread before the post, so getCurrentResumedActivity can
                // already return the new component before any observer has been called.
                resumedActivity = intent.getComponent();
                postToObservers(activityObservers, it -> it.activityResumed(intent));
            }
        }

        @Override
        public void activityStopped(Intent intent) {
            synchronized (activityObservers) {
                postToObservers(activityObservers, it -> it.activityStopped(intent));
            }
        }
    };
    /**
     * Stays null when the reflective lookup in the constructor returns nothing.
     */
    public IActivityTaskManager activityTaskManager;
    public final Set<ForegroundInfoObserver> foregroundObservers = new HashSet<>();
    public final IForegroundInfoListener.Stub foregroundInfoStub = new IForegroundInfoListener.Stub() {
        @Override
        public void onForegroundInfoChanged(ForegroundInfo info) {
            synchronized (foregroundObservers) {
                postToObservers(foregroundObservers, it -> it.onForegroundInfoChanged(info));
            }
        }
    };
    public ComponentName resumedActivity;

    /**
     * Asks ReflectUtils to invoke ActivityTaskManager's getService with no arguments, and only a
     * present result is cast and stored.
     */
    public AppObserverService() {
        ReflectUtils.callMethod(ActivityTaskManager.class, null, "getService", null, new Object[0])
                .ifPresent(it -> activityTaskManager = (IActivityTaskManager) it);
    }

    public boolean registerActivityObserver(ActivityObserver observer) {
        synchronized (activityObservers) {
            // The stub is registered with the system only for the first observer. HashSet ignores
            // duplicates, so adding the same observer again neither registers twice nor grows the
            // set.
            if (activityObservers.size() == 0) {
                try {
                    callActivityTaskManager("registerActivityObserver", new Class<?>[]{IMiuiActivityObserver.class, Intent.class}, activityObserverStub, new Intent());
                    Log.i("AppObserverService", "registerActivityObserver success");
                } catch (RemoteException e) {
                    Log.i("AppObserverService", "registerActivityObserver fail", e);
                    // On failure the observer is not added, so the next call still sees an empty
                    // set and retries the system registration.
                    return false;
                }
            }

            activityObservers.add(observer);

            return true;
        }
    }

    public boolean registerForegroundInfoObserver(ForegroundInfoObserver observer) {
        synchronized (foregroundObservers) {
            if (foregroundObservers.size() == 0) {
                // Unlike the activity path this call has no failure branch, so the method always
                // reports true.
                ProcessManager.registerForegroundInfoListener(foregroundInfoStub);
            }

            foregroundObservers.add(observer);

            return true;
        }
    }

    public boolean unRegisterActivityObserver(ActivityObserver observer) {
        synchronized (activityObservers) {
            // The size is checked before removal: when one observer remains, the stub is detached
            // first, so the system stops calling into an empty set.
            if (activityObservers.size() == 1 && activityObservers.contains(observer)) {
                try {
                    callActivityTaskManager("unregisterActivityObserver", new Class<?>[]{IMiuiActivityObserver.class}, activityObserverStub);
                    Log.i("AppObserverService", "unregisterActivityObserver success");
                } catch (RemoteException e) {
                    Log.i("AppObserverService", "unregisterActivityObserver fail", e);
                    // If detaching fails, the observer stays in the set and the method returns
                    // false.
                    return false;
                }
            }

            activityObservers.remove(observer);

            return true;
        }
    }

    public boolean unregisterForegroundInfoObserver(ForegroundInfoObserver observer) {
        synchronized (foregroundObservers) {
            if (foregroundObservers.size() == 1 && foregroundObservers.contains(observer)) {
                ProcessManager.unregisterForegroundInfoListener(foregroundInfoStub);
            }

            foregroundObservers.remove(observer);

            return true;
        }
    }

    private <T> void postToObservers(Set<T> observers, Consumer<T> action) {
        mainHandler.post(() -> {
            List<T> snapshot;
            synchronized (observers) {
                snapshot = new ArrayList<>(observers);
            }
            snapshot.forEach(action);
        });
    }

    public static AppObserverService getInstance() {
        return instance;
    }

    /**
     * Null until the first activityResumed callback; after that it holds the component of the most
     * recent resume, from any package.
     */
    public ComponentName getCurrentResumedActivity() {
        return resumedActivity;
    }

    /**
     * Keeps only those components from the top task's visible activities whose package equals
     * packageName. For example, two visible activities of "a.b" and one of "c.d" give two names
     * for "a.b". A RemoteException yields an empty list instead of a thrown exception.
     */
    public List<ComponentName> getResumedActivities(String packageName) {
        try {
            return ((List<Intent>) callActivityTaskManager("getTopTaskVisibleActivities", new Class<?>[0])).stream()
                    .map(Intent::getComponent)
                    .filter(it -> TextUtils.equals(it.getPackageName(), packageName))
                    .collect(Collectors.toList());
        } catch (RemoteException e) {
            Log.d("AppObserverService", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Calls a method that only the vendor's IActivityTaskManager has, through ReflectUtils. A
     * missing manager or method, or a failed call, is reported as a RemoteException, like a
     * failed binder call.
     */
    public Object callActivityTaskManager(String methodName, Class<?>[] parameterTypes, Object... args) throws RemoteException {
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> parameterType : parameterTypes) {
            signature.append(ReflectUtils.getTypeDescriptor(parameterType));
        }
        signature.append(')');
        Method method = activityTaskManager == null ? null
                : ReflectUtils.findMethod(activityTaskManager.getClass(), methodName, signature.toString(), parameterTypes);
        if (method == null) {
            throw new RemoteException(methodName + " is not available");
        }
        try {
            return method.invoke(activityTaskManager, args);
        } catch (ReflectiveOperationException e) {
            throw new RemoteException(methodName + " failed: " + e);
        }
    }

    public interface ActivityObserver {
        void activityDestroyed(Intent intent);

        void activityIdle(Intent intent);

        void activityPaused(Intent intent);

        void activityResumed(Intent intent);

        void activityStopped(Intent intent);
    }

    /**
     * No-op implementations, so an observer can extend this class and override only the callbacks
     * it needs.
     */
    public static class ActivityObserverAdapter implements ActivityObserver {
        @Override
        public void activityDestroyed(Intent intent) {
        }

        @Override
        public void activityIdle(Intent intent) {
        }

        @Override
        public void activityPaused(Intent intent) {
        }

        @Override
        public void activityResumed(Intent intent) {
        }

        @Override
        public void activityStopped(Intent intent) {
        }
    }

    @FunctionalInterface
    public interface ForegroundInfoObserver {
        void onForegroundInfoChanged(ForegroundInfo info);
    }
}
