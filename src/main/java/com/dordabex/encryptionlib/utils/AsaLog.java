package com.dordabex.encryptionlib.utils;

import android.util.Log;

/**
 * Log output of the licence client. Debug lines are written only while debugEnabled is set
 * (EncryptionManager.isLog); warnings and errors are always written.
 */
public class AsaLog {
    public static final String TAG = "AsaLicense";
    public static boolean debugEnabled = false;

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void warn(String message) {
        warn(TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
