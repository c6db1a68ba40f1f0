/*
 * Looks up a key, giving the default only when the key is absent.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils;

import java.util.Map;

public class MapUtil {
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        // A key mapped to null still returns null.
        return value != null || map.containsKey(key) ? value : defaultValue;
    }
}
