/*
 * Wraps android.util.Log with one shared numeric level. Callers check canLogE, canLogI or canLogD
 * first, and then call e, i or d, which log under a prefixed tag whatever the level is.
 */
package com.dordabex.paintview.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 最简单的日志打印类，包括Debug 等级控制， 方便测试
 *
 */
public class LogUtil {
    /**
     * Starts at 0, so every canLog check returns false until setDebugLevel raises it.
     */
    public static int debugLevel;// 0-silent, 1-E, 2-I, 3-D

    public static String buildTag(String tag) {
        return "AsaInkEditor" + "--" + tag;
    }

    public static void setDebugLevel(int level) {
        LogUtil.debugLevel = level;
    }

    public static boolean canLogE() {
        return debugLevel >= 1;
    }

    public static boolean canLogI() {
        return debugLevel >= 2;
    }

    public static boolean canLogD() {
        return debugLevel >= 3;
    }

    public static boolean isDebugVersion(Context context) {
        boolean result = false;
        try {
            // Any exception here, such as one from a null context, leaves the result false.
            result = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            if (LogUtil.canLogE())
                e("AsaInkEditor", "" + e);
        }
        return result;
    }

    public static void e(String tag, String msg) {
        // Joining with an empty string turns a null message into the text null.
        Log.e(buildTag(tag), "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(buildTag(tag), "" + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(buildTag(tag), "" + msg);
    }

    public void DiableAllLog() {
        debugLevel = 0;
    }
}
