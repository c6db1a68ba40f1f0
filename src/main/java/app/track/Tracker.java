/*
 * The tracker's per-event settings, such as the priority level of a custom event. config holds
 * them as {appKey: {eventId: {name: value}}}; a missing entry gives the caller's default.
 */
package app.track;

import org.json.JSONObject;

public class Tracker {
    public JSONObject config = new JSONObject();

    @SuppressWarnings("unchecked")
    public <T> T getConfigValue(String eventId, String appKey, String name, T defaultValue) {
        JSONObject app = config.optJSONObject(String.valueOf(appKey));
        JSONObject event = app == null ? null : app.optJSONObject(String.valueOf(eventId));
        if (event == null || !event.has(name)) {
            return defaultValue;
        }
        Object value = event.opt(name);
        if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }

    public static class Holder {
        public static final Tracker INSTANCE = new Tracker();
    }
}
