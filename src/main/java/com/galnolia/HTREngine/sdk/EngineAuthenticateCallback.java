package com.galnolia.HTREngine.sdk;

/**
 * Outcome of the engine's initialisation (EngineNative.start).
 */
public interface EngineAuthenticateCallback {

    void onError(Exception e, String code);

    void success(String code, String message);
}
