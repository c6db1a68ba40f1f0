/*
 * Turns authentication results into a validity flag on an engine: failure calls
 * setInvalidate(true) and success sets it back to false.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import com.dordabex.encryptionlib.AuthenticateCallBack;
import com.galnolia.HTREngine.recognizelib.utils.LogUtil;

import java.lang.ref.WeakReference;

public class LocalAuthenticateCallBack implements AuthenticateCallBack {

    /**
     * The engine is held weakly so a pending callback does not keep it alive; once it is
     * collected, results are only logged or dropped.
     */
    public final WeakReference<EngineAuthorInterface> weakEngine;

    public LocalAuthenticateCallBack(EngineAuthorInterface engine) {
        this.weakEngine = new WeakReference<>(engine);
    }

    @Override
    public void onFail(String s, String s1) {
        EngineAuthorInterface engine = weakEngine.get();
        if(LogUtil.canLogD()){
            LogUtil.d("authenticateCallBack", "onFail s " + s);
        }
        if (engine != null) {
            engine.setInvalidate(true);
        }
    }

    @Override
    public void onSuccess(String s, String sessionKey) {
        EngineAuthorInterface engine = weakEngine.get();
        if (engine != null) {
            engine.setInvalidate(false);
        }
    }

    public interface EngineAuthorInterface{
        void setInvalidate(boolean invalidate);
    }
}
