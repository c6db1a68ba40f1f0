/*
 * Number formatting for the SVG writers: coordinates rounded to two decimals, colours as hex.
 */
package com.dordabex.paintview.utils;

public class FloatFormatter {

    /** Rounds to two decimals, enough for a path outline and much shorter in text. */
    public static float format(float value) {
        return Math.round(value * 100f) / 100f;
    }

    /** Hex digits of value; with zeroPad, padded with leading zeros to digits characters. */
    public static String toHex(int value, boolean zeroPad, int digits) {
        String hex = Integer.toHexString(value);
        if (zeroPad) {
            StringBuilder sb = new StringBuilder();
            for (int i = hex.length(); i < digits; i++) {
                sb.append('0');
            }
            hex = sb.append(hex).toString();
        }
        return hex;
    }
}
