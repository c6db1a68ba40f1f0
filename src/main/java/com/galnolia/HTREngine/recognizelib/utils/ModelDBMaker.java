/*
 * Exposes native routines from the ModelDBMaker library, which the static block loads when the
 * class is first used; every method here is implemented in native code.
 */
package com.galnolia.HTREngine.recognizelib.utils;

import android.content.res.AssetManager;

public class ModelDBMaker
{
    static
    {
        System.loadLibrary("ModelDBMaker");
    }

    public static native void setAssetManager(AssetManager assetManager);

    public static native void releaseResource();

    public static native int unpack(String lineFile);

    public static native String getFileName(int i);

    public static native long getFileLength(int i);

    public static native byte[] getFileContent(int i);
}
