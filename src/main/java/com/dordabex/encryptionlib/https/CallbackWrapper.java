/*
 * Forwards both callbacks to a wrapped ResponseCallback and does nothing when that callback is
 * null, so callers of request may pass null.
 */
package com.dordabex.encryptionlib.https;

public class CallbackWrapper implements ResponseCallback {
    private final ResponseCallback callback;

    public CallbackWrapper(ResponseCallback callback) {
                this.callback = callback;
    }

    @Override
    public void onResult(int status, String msg) {

        if (callback != null){
            callback.onResult(status, msg);
        }
    }

    @Override
    public void onFailure(String err) {
        if (callback != null) {
            callback.onFailure(err);
        }
    }
}
