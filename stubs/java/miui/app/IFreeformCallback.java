/*
 * Stand-in for the vendor's binder callback that reports freeform (small window) mode changes.
 */
package miui.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IFreeformCallback extends IInterface {
    void dispatchFreeFormStackModeChanged(int action, MiuiFreeFormManager.MiuiFreeFormStackInfo stackInfo);

    abstract class Stub extends Binder implements IFreeformCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
