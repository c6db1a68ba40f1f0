/*
 * A statistics event as the EventDispatcher sends it: who raised it (event id, type, app key), when,
 * its JSON parameters, and a payload that custom events use for their priority level.
 */
package app.config;

import org.json.JSONObject;

public abstract class Event {
    public String eventId;
    public String eventType;
    public String appKey;
    public long timestamp;
    public JSONObject jsonObject;
    public Object payload;
}
