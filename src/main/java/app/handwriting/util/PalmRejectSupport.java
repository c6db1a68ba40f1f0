/*
 * Decides once, when the class loads, whether the device supports palm rejection by reading a
 * system property. Only when the property is true does it fetch the input manager instance through
 * reflection.
 */
package app.handwriting.util;

import android.os.SystemProperties;
import android.util.Log;

public class PalmRejectSupport {
    public static final String TAG = "e";
    public static final boolean palmRejectSupported;

    public static Object inputManager;

    static {
        palmRejectSupported = SystemProperties.getBoolean("persist.stylus.palm.reject", false);
        Log.w(TAG, "Current device " + (palmRejectSupported ? "support" : "not support") + " palm reject.");

        if (palmRejectSupported) {
            // The value is also null when the reflective lookup fails, so inputManager can be null
            // even when palmRejectSupported is true.
            inputManager = ReflectUtils.callStaticMethod("miui.hardware.input.MiuiInputManager", "getInstance", null).orElse(null);
        } else {
            inputManager = null;
        }
    }
}
