/*
 * Declares native setters and getters for a parameter set that lives on the native side and is
 * addressed by a long handle. createNewParams yields the handle, and every other method takes it
 * as its first argument.
 */
package com.galnolia.HTREngine.impl_native.Local;

public class LocalParamsNative {

    static {
        // Loads only SNHTREngine, not the other four libraries that LocalEngineNative loads.
        System.loadLibrary("SNHTREngine");
    }

    public static native long createNewParams();

    public static native void setMode(long handle, int mode);
    public static native int getMode(long handle);
    public static native void setDataDir(long handle, String value);
    public static native void setConfigName(long handle, String value);
    public static native void setResultCandidate(long handle, boolean value);
    public static native void setResultAssociational(long handle, boolean value);
    public static native void setResultCoordinate(long handle, boolean value);
    public static native void setResultPartitionCoordinate(long handle, boolean value);
    public static native void setResultSpanProcessed(long handle, boolean value);
    public static native void setWordSplitTimeLot(long handle, long value);
    public static native void setKeyValuesConfig(long handle, String value);
    public static native void setResultCalculate(long handle, boolean value);
    public static native void setMathEngineRadianOrDegree(long handle, String value);
    public static native void setMathResultScale(long handle, int value);
    public static native void setMathResultRoundingMode(long handle, int value);

}
