/*
 * Log helper of the upload and storage code.
 */
package app.upload;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
