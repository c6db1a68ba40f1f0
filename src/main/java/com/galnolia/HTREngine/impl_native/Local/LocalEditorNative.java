/*
 * Declares the JNI entry points of a native editor. Every call takes the editor handle that
 * LocalEngineNative.createEditor returned; stroke points cross as parallel x, y, time (and action)
 * arrays, and results come back as JSON text.
 */
package com.galnolia.HTREngine.impl_native.Local;

import com.galnolia.HTREngine.impl_native.LocalRecognizeListener;

public class LocalEditorNative {

    static {
        // Runs once, when the class is first initialised; if the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and the class stays unusable.
        System.loadLibrary("SNHTREngine");
    }

    /**
     * Unlike addStrokePoints, this takes one action per point alongside x, y and t, and returns an
     * int array rather than a single int.
     */
    public static native int[] addPoints(long handle, double[] x, double[] y, double[] t, int[] actions);

    public static native int addStrokePoints(long handle, double[] x, double[] y, double[] t);

    public static native String calculate(long handle, String expression);

    public static native void clearContent(long handle);

    public static native void close(long handle);

    public static native int deleteStrokePoints(long handle, int strokeId);

    public static native void doAssociate(long handle, String labelType);

    /**
     * Takes a sync flag and returns nothing; syncRecognize, by contrast, takes the points itself
     * and returns its result as a String.
     */
    public static native void doPageRecognize(long handle, boolean sync);

    public static native void editorPause(long handle);

    public static native String getContent(long handle);

    public static native String getMathEngineVersion(long handle);

    /**
     * Both this and incRecLoadByPath take a file path; the save returns an int and the load
     * returns a String.
     */
    public static native int incRecDoSave(long handle, String path);

    public static native String incRecLoadByPath(long handle, String path);

    public static native boolean isClosed(long handle);

    public static native boolean isEmpty(long handle);

    public static native boolean isIdle(long handle);

    public static native String latexToMathML(long handle, String latex);

    public static native String latexToOfficeMathML(long handle, String latex);

    /**
     * Returns a long handle, the type that open and updateParams take as their second argument.
     */
    public static native long obtainParams(long handle);

    public static native int open(long handle, long paramsHandle);

    public static native String pictureProcess(long handle, String imagePath);

    public static native void setCharacterSet(long handle, String[] characters);

    /**
     * Hands a Java listener object to native code for this editor handle.
     */
    public static native void setRecognizeEngineListener(long handle, LocalRecognizeListener listener);

    public static native String syncRecognize(long handle, double[] x, double[] y, double[] t);

    public static native int updateParams(long handle, long paramsHandle);

    public static native void updateRecognizeWord(long handle, int offset, String text);

    public static native void waitForIdle(long handle);
}
