/*
 * The process-wide usage statistics. Events are built as custom events on the app's background
 * thread and handed to the EventDispatcher; init starts the dispatcher first. showTime holds when
 * the floating keyboard was shown, -1 while it is not shown.
 */
package app.guide.stats.impl;

import android.content.Context;
import android.os.Handler;

import com.miui.handwriting.MiuiHandWritingApplication;

import app.config.CustomEventTask;
import app.config.StartupTask;
import app.guide.stats.EditAction;
import app.guide.stats.FunctionType;
import app.guide.stats.StatsReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsReporterImpl implements StatsReporter {
    public static final StatsReporter INSTANCE = new StatsReporterImpl();
    public static final String EVENT_TYPE = "handwriting";

    public Context context;
    public Handler handler;
    public long showTime = -1L;

    public void init(Context context) {
        this.context = context;
        handler = MiuiHandWritingApplication.getInstance().getBackgroundHandler();
        handler.post(new StartupTask(null, context));
    }

    /**
     * Runs on the handler's thread: the event is built and dispatched at once.
     */
    @Override
    public void report(String event, Map<String, Object> params) {
        new CustomEventTask(event, EVENT_TYPE, context.getPackageName(), new JSONObject(params).toString()).run();
    }

    public void reportClick(EditAction action) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("action", action.name());
        handler.post(() -> report("click", params));
    }

    public void reportFunctionTrigger(FunctionType type) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("function", type.name());
        handler.post(() -> report("function_trigger", params));
    }

    public void reportWordsQuantity(String packageName, int wordsQuantity) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("app_package_name", packageName);
        params.put("words_quantity", wordsQuantity);
        handler.post(() -> report("words_quantity", params));
    }
}
