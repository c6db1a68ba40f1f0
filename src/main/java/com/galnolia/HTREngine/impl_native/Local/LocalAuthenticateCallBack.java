/*
 * Receives the native engine's authorisation result (LocalEngineNative.authorize*) and hands it to
 * the engine, which is held weakly. Here setInvalidate's flag means valid, the opposite of
 * recognizelib's EngineAuthorInterface.
 */
package com.galnolia.HTREngine.impl_native.Local;

import java.lang.ref.WeakReference;

public class LocalAuthenticateCallBack {

    public final WeakReference<EngineAuthorInterface> weakEngine;

    public LocalAuthenticateCallBack(EngineAuthorInterface engine) {
        weakEngine = new WeakReference<>(engine);
    }

    public void onSuccess(String code, String msg) {
        EngineAuthorInterface engine = weakEngine.get();
        if (engine != null) {
            engine.setInvalidate(true, code, msg);
        }
    }

    public void onFail(String code, String msg) {
        EngineAuthorInterface engine = weakEngine.get();
        if (engine != null) {
            engine.setInvalidate(false, code, msg);
        }
    }

    public interface EngineAuthorInterface {
        void setInvalidate(boolean isValid, String code, String msg);
    }
}
