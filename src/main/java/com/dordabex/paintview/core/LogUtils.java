/*
 * One static switch shared by every caller: all three methods print nothing until enableLog is set
 * to true.
 */
package com.dordabex.paintview.core;

import android.util.Log;

/**
 * 算法模块的日志类，enableLog 为 false 时不打印。
 */
public class LogUtils {
    public static boolean enableLog = false;

    public static void d(String tag, String msg) {
        if (enableLog) {
            // Prefixing "" turns a null msg into the text null.
            Log.d(tag, "" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enableLog) {
            Log.i(tag, "" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enableLog) {
            Log.e(tag, "" + msg);
        }
    }
}
