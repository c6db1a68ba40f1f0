/*
 * Stand-in for the vendor's process manager: it keeps the registered foreground-app listeners. No
 * vendor system reports foreground changes here.
 */
package miui.process;

import java.util.ArrayList;
import java.util.List;

public class ProcessManager {
    public static final List<IForegroundInfoListener> listeners = new ArrayList<>();

    public static synchronized void registerForegroundInfoListener(IForegroundInfoListener listener) {
        listeners.add(listener);
    }

    public static synchronized void unregisterForegroundInfoListener(IForegroundInfoListener listener) {
        listeners.remove(listener);
    }
}
