package com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils;

import java.util.List;

public class StringUtil {
    /**
     * The strings one after another, with no separator.
     */
    public static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
