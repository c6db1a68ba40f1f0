/*
 * Turns text into its SHA-256 digest written as lowercase hex, logging and returning an empty
 * string on failure.
 */
package com.dordabex.encryptionlib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ShaUtils {
    /**
     * SHA-256 of the UTF-8 text as 64 lowercase hex digits; "" if the digest is unavailable.
     */
    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The shift and mask take each byte's high and low four bits, and the mask drops
                // the sign, so byte -1 gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            AsaLog.error("ShaUtils", "sha256 " + e);
            return "";
        }
    }
}
