/*
 * Hands statistics events on to the analytics server. EventTask and CustomEventTask build the
 * events and post them here; each event goes out as one JSON text.
 */
package app.dispatch;

import android.content.Context;
import android.util.Log;

import analytics.AnalyticsServer;
import app.config.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    public Context context;

    public static EventDispatcher getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public void post(Event event) {
        try {
            JSONObject body = new JSONObject();
            body.put("eventId", event.eventId);
            body.put("eventType", event.eventType);
            body.put("appKey", event.appKey);
            body.put("timestamp", event.timestamp);
            body.put("level", event.payload);
            body.put("params", event.jsonObject);
            AnalyticsServer.receive(body.toString());
        } catch (JSONException e) {
            Log.e("EventDispatcher", "post " + event.eventId, e);
        }
    }
}
