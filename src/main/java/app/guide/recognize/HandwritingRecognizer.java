/*
 * Recognizes the strokes that the accessibility service hands over. The service fills the fields
 * on its background thread: the engine, the work handler on that thread and the main handler.
 * Message 1 on the work handler carries one List<List<PointF>> of strokes; they go to the engine
 * as one page, and the result comes back through EmptyRecognizeListener to callback on the main
 * thread.
 */
package app.guide.recognize;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.galnolia.HTREngine.recognizelib.sdk.KspRecognizeEngine;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizePoint;

import java.util.List;

public class HandwritingRecognizer implements RecognizeApi {
    public static final int MSG_RECOGNIZE = 1;

    public Context context;
    public Callback callback;
    public KspRecognizeEngine engine;
    public Handler workHandler;
    public Handler mainHandler;

    public interface Callback {
        void onResult(String result, boolean isLast);
    }

    public static class RecognizeHandler extends Handler {
        public final HandwritingRecognizer recognizer;

        public RecognizeHandler(HandwritingRecognizer recognizer, Looper looper) {
            super(looper);
            this.recognizer = recognizer;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what != MSG_RECOGNIZE || recognizer.engine == null) {
                return;
            }
            recognizer.recognize((List<List<PointF>>) msg.obj);
        }
    }

    /**
     * Each stroke opens with a down point and is closed by its last point, which the engine takes
     * as the up point; the engine then recognizes the whole page.
     */
    public void recognize(List<List<PointF>> strokes) {
        engine.clearContent();
        for (List<PointF> stroke : strokes) {
            for (int i = 0; i < stroke.size(); i++) {
                PointF point = stroke.get(i);
                int action = i == 0 ? RecognizePoint.ACTION_DOWN
                        : i == stroke.size() - 1 ? RecognizePoint.ACTION_UP : RecognizePoint.ACTION_MOVE;
                engine.addPoint(point.x, point.y, SystemClock.uptimeMillis(), action);
                if (i == 0 && stroke.size() == 1) {
                    engine.addPoint(point.x, point.y, SystemClock.uptimeMillis(), RecognizePoint.ACTION_UP);
                }
            }
        }
        engine.doPageRecognize();
    }

    @Override
    public void release() {
        if (workHandler != null) {
            workHandler.removeMessages(MSG_RECOGNIZE);
        }
        if (engine != null) {
            engine.close();
        }
    }
}
