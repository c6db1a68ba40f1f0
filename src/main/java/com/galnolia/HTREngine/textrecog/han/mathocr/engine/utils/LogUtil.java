package com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils;

import android.util.Log;

/**
 * The recognizer core's log helper: recognizelib's LogUtil with the warning form and the forms
 * that take a Throwable.
 */
public class LogUtil extends com.galnolia.HTREngine.recognizelib.utils.LogUtil {

    public static void w(String className, String message) {
        Log.w(getTag(className), message);
    }

    public static void w(String className, String message, Throwable throwable) {
        Log.w(getTag(className), message, throwable);
    }

    public static void e(String className, String message, Throwable throwable) {
        Log.e(getTag(className), message, throwable);
    }

    public static void i(String className, String message, Throwable throwable) {
        Log.i(getTag(className), message, throwable);
    }

    public static void d(String className, String message, Throwable throwable) {
        Log.d(getTag(className), message, throwable);
    }
}
