package outline.helper.text.util;

import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;

public class StringUtils {
    /**
     * Hands a native error text to the listener as an Exception.
     */
    public static void reportError(String message, RecognizeListener listener) {
        listener.onError(new Exception(message));
    }
}
