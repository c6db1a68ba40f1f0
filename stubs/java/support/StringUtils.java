/*
 * Stand-in for the analytics SDK's string helpers: builds a log message and logs an error with it.
 */
package support;

import android.util.Log;

public class StringUtils {
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    public static void logError(Throwable error, StringBuilder message, String tag) {
        Log.e(tag, message.append(error.getMessage()).toString(), error);
    }
}
