/*
 * Builds a custom event from caller arguments, the current time and a JSON payload string, then
 * reads its priority level from the tracker config under the event id and app key, with 1 as the
 * default.
 */
package app.event;

import app.config.Event;
import app.track.Tracker;
import support.StringUtils;

import org.json.JSONObject;

public class CustomEvent extends Event {

    public CustomEvent(String eventId, String type, String appKey, String customPayload) {
        // Any failure, such as a payload that is not valid JSON, is only logged, so the event
        // still exists with the fields assigned before the failure and no level set.
        try {
            this.eventId = eventId;
            this.appKey = appKey;
            this.eventType = type;
            this.timestamp = System.currentTimeMillis();
            this.jsonObject = new JSONObject(customPayload);
            payload = Tracker.Holder.INSTANCE.getConfigValue(eventId, appKey, "level", 1); // 优先级
        } catch (Exception e) {
            StringUtils.logError(e, StringUtils.newBuilder("CustomEvent error:"), "CustomEvent");
        }

    }

}
