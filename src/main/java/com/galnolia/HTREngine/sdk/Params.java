package com.galnolia.HTREngine.sdk;

import com.galnolia.HTREngine.impl_native.ParamsNative;

/**
 * Editor parameters: the data directory and configuration file of the recognizer and its mode.
 */
public abstract class Params {

    /**
     * Creates a parameter set held by the native engine.
     */
    public static Params createInstance() {
        return ParamsNative.create();
    }

    public abstract void setDataDir(String dataDir);

    public abstract void setConfigName(String configName);

    public abstract void setMode(int mode);
}
