/*
 * Stand-in for the vendor's binder callback that reports foreground app changes.
 */
package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IForegroundInfoListener extends IInterface {
    void onForegroundInfoChanged(ForegroundInfo info);

    abstract class Stub extends Binder implements IForegroundInfoListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
