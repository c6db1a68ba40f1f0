package com.galnolia.HTREngine.sdk;

/**
 * Result codes of the native editor calls.
 */
public class ResultCode {
    public static final int CODE_OK = 0;
}
