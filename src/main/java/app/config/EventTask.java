/*
 * Holds the strings for a statistics event so that building the StatEvent and posting it to the
 * EventDispatcher happen on whichever thread runs the task.
 */
package app.config;

import app.dispatch.EventDispatcher;
import app.stat.event.StatEvent;

public final class EventTask implements Runnable {
    public final String eventId;
    public final String eventType;
    public final String appKey;
    public final String payload;

    public EventTask(String eventId, String eventType, String appKey, String payload) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.appKey = appKey;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Each call to run builds and posts a fresh event from the same stored fields.
        StatEvent event = new StatEvent(eventId, eventType, appKey, payload);
        EventDispatcher.getInstance().post(event);
    }
}
