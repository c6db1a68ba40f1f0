/*
 * Declares the JNI entry points of a native engine and loads the shared libraries behind them as
 * soon as the class is initialized. Engines, editors and parameter sets cross the boundary as long
 * handles: createEngine returns one, and createEditor takes an engine handle plus a parameter
 * handle.
 */
package com.galnolia.HTREngine.impl_native.Local;

import android.content.res.AssetManager;

public class LocalEngineNative {

    static {
        loadNativeLibrary();
    }

    /**
     * Loads the five libraries in this fixed order. It is synchronized so concurrent calls do not
     * interleave, and a missing library fails with UnsatisfiedLinkError.
     */
    public static synchronized void loadNativeLibrary(){
        System.loadLibrary("onnxruntime");
        System.loadLibrary("suniabase");
        System.loadLibrary("shapereco");
        System.loadLibrary("gesturereco");
        System.loadLibrary("SNHTREngine");
    }

    public static native void authorize(String appId, String appKey, String appSecret, String appType,
                                        String packageName, String packageSign, String timestamp,
                                        String sign, LocalAuthenticateCallBack localAuthenticateCallBack);

    public static native void authorizeOffline(String signKey, String packageName, String deviceVersion, String appId,
                                               LocalAuthenticateCallBack localAuthenticateCallBack);

    public static native void authorizeCallBack(LocalAuthenticateCallBack localAuthenticateCallBack);

    public static native long createEngine(String dataDir);

    public static native long createEditor(long engineHandle, long paramHandle);

    public static native int setAssetManager(AssetManager assetManager);

    public static native String getEngineVersion(long engineHandle);

    public static native void setDebugLevel(long engineHandle, int level);

    public static native void setLogDir(long engineHandle, String dir);

    public static native int stopEngine(long engineHandle);

    public static native void release(long handle);

}
