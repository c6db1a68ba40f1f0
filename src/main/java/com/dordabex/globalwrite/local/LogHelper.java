/*
 * Logging helpers: one starts a message builder from a tag prefix, and the other appends an
 * exception's message to a builder and logs it as an error.
 */
package com.dordabex.globalwrite.local;

import com.dordabex.paintview.utils.LogUtil;

public class LogHelper {
    public static StringBuilder startBuilder(String tag) {
        return common.util.text.helper.StringUtils.newBuilder(tag);
    }
    public static void logError(Exception e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        LogUtil.e(tag, sb.toString());
    }
}
