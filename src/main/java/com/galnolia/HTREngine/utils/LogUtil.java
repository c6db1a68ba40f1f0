package com.galnolia.HTREngine.utils;

/**
 * The engine's log helper under the name the sdk and impl_native classes import; all of it is
 * recognizelib's LogUtil.
 */
public class LogUtil extends com.galnolia.HTREngine.recognizelib.utils.LogUtil {
}
