/*
 * Stand-in for the analytics SDK's storage helper: whether a context uses device-protected storage.
 */
package common.storage;

import android.content.Context;

public class FileUtils {
    public static boolean isDeviceProtectedStorage(Context context) {
        return context.isDeviceProtectedStorage();
    }
}
