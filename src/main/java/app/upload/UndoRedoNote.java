/*
 * The upload switches last broadcast to UploadReceiver (signed in, quick upload on), and the error
 * log of the upload code.
 */
package app.upload;

import android.util.Log;

public class UndoRedoNote {
    public static volatile boolean loggedOn;
    public static volatile boolean quickUploadOn;

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
