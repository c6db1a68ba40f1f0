/*
 * Stand-in for the parameter natives of the SNHTREngine library, which is not in the project: a
 * Robolectric shadow of LocalParamsNative that keeps each parameter set (data dir, config name,
 * mode) in Java under a handle. The other setters keep Robolectric's default answers.
 */
package com.galnolia.HTREngine.impl_native.Local;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(value = LocalParamsNative.class, isInAndroidSdk = false)
public class ShadowLocalParamsNative {

    public static class Values {
        public int mode;
        public String dataDir = "";
        public String configName = "";
    }

    public static final Map<Long, Values> PARAMS = new HashMap<>();
    private static long nextHandle = 1;

    @Resetter
    public static void reset() {
        PARAMS.clear();
        nextHandle = 1;
    }

    public static Values get(long handle) {
        Values values = PARAMS.get(handle);
        return values == null ? new Values() : values;
    }

    @Implementation
    public static long createNewParams() {
        long handle = nextHandle++;
        PARAMS.put(handle, new Values());
        return handle;
    }

    @Implementation
    public static void setMode(long handle, int mode) {
        get(handle).mode = mode;
    }

    @Implementation
    public static int getMode(long handle) {
        return get(handle).mode;
    }

    @Implementation
    public static void setDataDir(long handle, String value) {
        get(handle).dataDir = value;
    }

    @Implementation
    public static void setConfigName(long handle, String value) {
        get(handle).configName = value;
    }
}
