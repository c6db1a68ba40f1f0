/*
 * Engine listener of HandwritingRecognizer: only recognized content matters, and its text is
 * posted to the recognizer's callback on the main thread; the other engine events are logged.
 */
package app.guide.recognize;

import android.text.TextUtils;
import android.util.Log;

import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyRecognizeListener implements RecognizeListener {
    public static final String TAG = "EmptyRecognizeListener";
    public final HandwritingRecognizer recognizer;

    public EmptyRecognizeListener(HandwritingRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public void onAssociationalChanged(String info) {
    }

    @Override
    public void onCandidateChanged(String info) {
    }

    /**
     * The engine's content is JSON whose "label" holds the written text; content that is empty or
     * not JSON gives empty text.
     */
    @Override
    public void onContentChanged(String info) {
        String text = "";
        try {
            if (!TextUtils.isEmpty(info)) {
                text = new JSONObject(info).optString("label");
            }
        } catch (JSONException e) {
            Log.w(TAG, "content is not JSON: " + info);
        }
        String result = text;
        recognizer.mainHandler.post(() -> recognizer.callback.onResult(result, true));
    }

    @Override
    public void onError(Exception e) {
        Log.w(TAG, "recognize error: " + e.getMessage());
    }

    @Override
    public void onLoaded() {
        Log.i(TAG, "recognize engine loaded");
    }
}
