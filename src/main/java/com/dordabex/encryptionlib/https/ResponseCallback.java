/*
 * Outcome of a request: onResult carries a status and text, onFailure an error message.
 */
package com.dordabex.encryptionlib.https;

public interface ResponseCallback {
    void onResult(int status, String msg);
    void onFailure(String err);
}
