/*
 * A plain statistics event: the caller's ids, the current time and the JSON parameters parsed from
 * the payload text. A payload that is not JSON is logged and leaves the parameters unset.
 */
package app.stat.event;

import app.config.Event;
import support.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEvent extends Event {

    public StatEvent(String eventId, String eventType, String appKey, String payload) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.appKey = appKey;
        this.timestamp = System.currentTimeMillis();
        try {
            this.jsonObject = new JSONObject(payload);
        } catch (JSONException | NullPointerException e) {
            StringUtils.logError(e, StringUtils.newBuilder("StatEvent error:"), "StatEvent");
        }
    }
}
