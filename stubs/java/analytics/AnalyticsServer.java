/*
 * Stand-in for the analytics server that receives the app's usage events. No such server can be
 * had, so this one keeps every event it receives, in order of arrival.
 */
package analytics;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServer {
    private static final List<String> received = new ArrayList<>();

    public static synchronized void receive(String event) {
        received.add(event);
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }
}
