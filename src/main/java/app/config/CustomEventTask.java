/*
 * Holds the strings for a custom event so that building the CustomEvent and posting it to the
 * EventDispatcher happen on whichever thread runs the task.
 */
package app.config;

import app.dispatch.EventDispatcher;
import app.event.CustomEvent;

public final class CustomEventTask implements Runnable {
    public final String eventId;
    public final String eventType;
    public final String appKey;
    public final String payload;

    public CustomEventTask(String eventId, String eventType, String appKey, String payload) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.appKey = appKey;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Building the event here gives it a timestamp and level taken when run executes, not when
        // the task was constructed.
        CustomEvent event = new CustomEvent(eventId, eventType, appKey, payload);
        EventDispatcher.getInstance().post(event);
    }
}
