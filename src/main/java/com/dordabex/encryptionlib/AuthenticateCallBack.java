/*
 * Callback contract that receives a code and message when license authentication succeeds or
 * fails.
 */
package com.dordabex.encryptionlib;

public interface AuthenticateCallBack {
    void onSuccess(String code, String message);

    void onFail(String code, String message);
}
