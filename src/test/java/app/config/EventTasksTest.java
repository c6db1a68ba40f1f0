/*
 * Runs the app's startup and event tasks directly on Robolectric and checks what they leave
 * behind. The startup task fills the static ContextHolder. The event tasks post JSON to
 * AnalyticsServer, and each check parses the last body it received. CustomEventTask takes its
 * level from the Tracker config by package and event id, while EventTask sends no level and still
 * sends when its params are not JSON.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import analytics.AnalyticsServer;

import app.track.Tracker;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTasksTest {

    /**
     * Reads the newest received body, which is the event of the task run just before; with nothing
     * received yet, get(-1) throws.
     */
    private static JSONObject lastSent() throws Exception {
        List<String> received = AnalyticsServer.received();
        return new JSONObject(received.get(received.size() - 1));
    }

    @Test
    public void startupTaskFillsContextHolder() {
        Context context = RuntimeEnvironment.getApplication();
        new StartupTask(null, context).run();
        assertTrue(ContextHolder.initialized);
        assertEquals(context.getPackageName(), ContextHolder.packageName);
        assertTrue(ContextHolder.getSafeContext().isDeviceProtectedStorage());
    }

    @Test
    public void customEventTaskSendsEventWithTrackerLevel() throws Exception {
        // The config is keyed by package, then event id, so click under pkg carries level 3.
        Tracker.Holder.INSTANCE.config = new JSONObject("{\"pkg\":{\"click\":{\"level\":3}}}");
        new CustomEventTask("click", "handwriting", "pkg", "{\"action\":\"UNDO\"}").run();
        JSONObject sent = lastSent();
        assertEquals("click", sent.getString("eventId"));
        assertEquals(3, sent.getInt("level"));
        assertEquals("UNDO", sent.getJSONObject("params").getString("action"));

        // expose has no entry in the config, and the event goes out with level 1.
        new CustomEventTask("expose", "handwriting", "pkg", "{}").run();
        assertEquals(1, lastSent().getInt("level"));
    }

    @Test
    public void eventTaskSendsStatEventAndSurvivesBadPayload() throws Exception {
        new EventTask("leave", "handwriting", "pkg", "{\"duration\":5}").run();
        JSONObject sent = lastSent();
        assertEquals("leave", sent.getString("eventId"));
        assertEquals(5, sent.getJSONObject("params").getInt("duration"));
        assertFalse(sent.has("level"));

        // A params string that is not JSON still sends the event under its id.
        new EventTask("broken", "handwriting", "pkg", "not json").run();
        assertEquals("broken", lastSent().getString("eventId"));
    }
}
