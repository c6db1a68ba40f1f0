/*
 * Stand-in for the vendor's freeform (small window) manager. A device without the vendor's window
 * system has no freeform windows: stacks (one display) stays empty unless something adds to it,
 * and registered callbacks are kept in callbacks.
 */
package miui.app;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MiuiFreeFormManager {
    public static final int FREEFORM_VERSION = 3;
    public static final List<MiuiFreeFormStackInfo> stacks = new ArrayList<>();
    public static final List<IFreeformCallback> callbacks = new ArrayList<>();

    public static class MiuiFreeFormStackInfo {
        public float freeFormScale = 1f;
        public Rect bounds = new Rect();
        public String packageName;
        public boolean inPinMode;
    }

    public static int getMiuiFreeformVersion() {
        return FREEFORM_VERSION;
    }

    public static synchronized List<MiuiFreeFormStackInfo> getAllFreeFormStackInfosOnDisplay(int displayId) {
        return new ArrayList<>(stacks);
    }

    public static synchronized void registerFreeformCallback(IFreeformCallback callback) {
        callbacks.add(callback);
    }

    public static synchronized void unregisterFreeformCallback(IFreeformCallback callback) {
        callbacks.remove(callback);
    }
}
