/*
 * Callback interface that receives an authentication result as a string code.
 */
package com.dordabex.paintview.widget;

/**
 *
 * 授权认证接口：
 */
public interface AsaAuthenticationListener {
    void onResultCode(String resultCode);//回调认证结果
}
