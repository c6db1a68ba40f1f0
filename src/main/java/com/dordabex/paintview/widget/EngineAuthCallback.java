/*
 * Receives authentication results and passes the result code to the engine, keeping it only
 * through a weak reference so this callback never keeps it alive. Success and failure forward
 * identically, the message is ignored, and results arriving after the engine is collected are
 * dropped.
 */
package com.dordabex.paintview.widget;

import com.dordabex.encryptionlib.AuthenticateCallBack;

import java.lang.ref.WeakReference;

public class EngineAuthCallback implements AuthenticateCallBack {
    public WeakReference<AsaDrawEngine> engineRef;

    public EngineAuthCallback(AsaDrawEngine engine) {
        this.engineRef = new WeakReference<>(engine);
    }

    @Override
    public void onFail(String resultcode, String msg) {
        AsaDrawEngine engine = engineRef.get();
        if (engine == null) {
            return;
        }
        engine.setListenerResultCode(resultcode);
    }

    @Override
    public void onSuccess(String resultcode, String msg) {
        AsaDrawEngine engine = engineRef.get();
        if (engine == null) {
            return;
        }
        engine.setListenerResultCode(resultcode);
    }
}
