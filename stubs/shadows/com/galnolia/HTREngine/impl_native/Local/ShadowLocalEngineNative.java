/*
 * Stand-in for the engine natives of SNHTREngine and the libraries LocalEngineNative loads, which
 * are not in the project: a Robolectric shadow that hands out engine and editor handles. Editors
 * are served by ShadowLocalEditorNative. The authorisation natives keep Robolectric's default
 * answers, so they authorise nothing.
 */
package com.galnolia.HTREngine.impl_native.Local;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = LocalEngineNative.class, isInAndroidSdk = false)
public class ShadowLocalEngineNative {

    private static long nextEngine = 1;

    @Resetter
    public static void reset() {
        nextEngine = 1;
    }

    @Implementation
    public static long createEngine(String dataDir) {
        return nextEngine++;
    }

    @Implementation
    public static long createEditor(long engineHandle, long paramHandle) {
        return engineHandle == 0 ? 0 : ShadowLocalEditorNative.create(paramHandle);
    }

    @Implementation
    public static String getEngineVersion(long engineHandle) {
        return "java-stand-in";
    }
}
