/*
 * Stand-in for the vendor's binder interface through which the system reports activity lifecycle
 * changes (each with the activity's intent). The vendor's IActivityTaskManager takes a Stub.
 */
package android.app;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMiuiActivityObserver extends IInterface {
    void activityIdle(Intent intent);

    void activityResumed(Intent intent);

    void activityPaused(Intent intent);

    void activityStopped(Intent intent);

    void activityDestroyed(Intent intent);

    abstract class Stub extends Binder implements IMiuiActivityObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
