/*
 * Reports whether a string parses as a UUID; null or malformed input makes UUID.fromString throw,
 * which yields false.
 */
package com.dordabex.paintview.utils;

import java.util.UUID;

public class UuidUtils {

    /**
     * 判断是否是UUID
     */
    public static boolean isUUIDString(String value) {
        UUID u = null;
        try {
            u = UUID.fromString(value);
        } catch (Exception e) {
        }
        return u != null;
    }
}
