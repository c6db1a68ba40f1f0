/*
 * The SDK's debug level, set by setDebugMode (3 on, 0 off) and read as thresholds 0 to 4 by the
 * debug logs and the test overlay, and the time of the last logged search run.
 */
package com.dordabex.globalwrite.local;

public class LogConfig {
    public static int maxRetries;
    public static long lastUpdateTime;
}
