/*
 * Marks window layout params as a trusted overlay by calling setTrustedOverlay with no arguments
 * through reflection; if that fails, the params stay unchanged.
 */
package app.handwriting.util;

import android.view.WindowManager;

public class OverlayUtils {
    public static void markTrustedOverlay(WindowManager.LayoutParams layoutParams) {
        ReflectUtils.callInstanceMethod(layoutParams, "setTrustedOverlay", null);
    }
}
