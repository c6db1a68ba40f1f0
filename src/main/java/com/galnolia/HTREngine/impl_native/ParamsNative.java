/*
 * Wraps a native params object by its handle: create asks LocalParamsNative for a new one, and
 * each setter forwards its value to that native object, so the only thing kept on the Java side is
 * the handle.
 */
package com.galnolia.HTREngine.impl_native;

import com.galnolia.HTREngine.impl_native.Local.LocalParamsNative;
import com.galnolia.HTREngine.sdk.Params;

/**
 * Params held by the native engine and addressed by a handle.
 */
public class ParamsNative extends Params {

    /**
     * Final, so every setter reaches the same native object for this instance's whole life.
     */
    public final long lHandler;

    public ParamsNative(long handler) {
        lHandler = handler;
    }

    public static ParamsNative create() {
        return new ParamsNative(LocalParamsNative.createNewParams());
    }

    public long getHandler() {
        return lHandler;
    }

    @Override
    public void setDataDir(String dataDir) {
        LocalParamsNative.setDataDir(lHandler, dataDir);
    }

    @Override
    public void setConfigName(String configName) {
        LocalParamsNative.setConfigName(lHandler, configName);
    }

    @Override
    public void setMode(int mode) {
        LocalParamsNative.setMode(lHandler, mode);
    }
}
