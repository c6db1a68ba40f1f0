/*
 * Usage statistics of the handwriting service: an event name with its parameters.
 */
package app.guide.stats;

import java.util.Map;

public interface StatsReporter {
    void report(String event, Map<String, Object> params);
}
