/*
 * Exposes the native recognition library as static JNI methods, with no per-instance state. Points
 * or whole lines are added, recognition runs, and results come back as a LocalResultPage or
 * through registered callbacks. The recognition state can also be saved, loaded or serialized.
 * Because every method is static, all callers in the process work through the same entry points.
 */
package com.galnolia.HTREngine.recognizelib.text;

import android.content.res.AssetManager;

import com.galnolia.HTREngine.recognizelib.impl.LocalResultPage;

public class Recognize {
    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, that
        // first use throws UnsatisfiedLinkError and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("ksp-recognize-lib");
    }


    public static native void setConfigWithKeyName(String keyName, int config);
    /**
     * Takes its arguments as x, y, type, time, line id, which is a different order from addPoint's
     * x, y, idx, type.
     */
    public static native long AddRecognizePoint(float x, float y, int type, long time, long lineid);
    public static native long AddRecognizeLine(float[] points, long lineid);
    public static native int doRecognize();
    public static native boolean WaitForIdle();
    public static native int startEngineWithJson(String jsonString);
    public static native boolean learnCurLinesToDynDatabase(String baseDir);
    public static native boolean createOrOpenDynDatabase(String baseDir);
    public static native boolean saveDynDatabase(String baseDir);
    public static native boolean changeDynDictoryWord(String dictName, boolean state);
    /**
     * Returns the result as a LocalResultPage object, the same type that
     * PageRecognizeCallback.onPageRecognize receives.
     */
    public static native LocalResultPage GetContent();
    public static native boolean deleteLines(long[] lineids);
    public static native boolean addDynDatabaseWord(float[] points, String word);
    public static native int resetRecognize();
    public static native void setRecognizeBasePath(String basePath);
    public static native void setLogBasePath(String baseDir);
    public static native int  setRecognizingAfterLineAdd(int count);
    public static native void setResultLineBoxCoordinate(boolean set);
    public static native void setResultCharBoxCoordinate(boolean set);
    public static native void setResultWordBoxCoordinate(boolean set);
    public static native void setResultNeedCandidate(boolean set);
    public static native void setAutoInputByteMode(boolean set);
    /**
     * Takes the same PageRecognizeCallback type as setPageRecoCB and startRecognizeEngine.
     */
    public static native void setLineRecoCB(PageRecognizeCallback cb);
    public static native int setPageRecoCB(PageRecognizeCallback cb);
    public static native int setRecoConfig(int config);
    public static native void setAssetsManager(AssetManager assetMgr);
    public static native void setLayoutModel(int layoutModel);
    public static native void setRecognizeLanguage(int language);
    public static native void setRecognizModel(int model);
    public static native void setHwrResultCallback(CandidateCallback hwrResultCallback);
    public static native int saveRecoTempToFile(String fileName);
    public static native int loadRecoTempFromFile(String fileName);
    public static native int saveLogEnabled(int enable);
    public static native void PerformCompletionOnString(String str, AssociateCallback completionCallback);
    public static native int setWordSegTimeout(long timeoutMs);
    public static native int startRecognizeEngine(int enble0,int enble1,int enble2,PageRecognizeCallback pPageInfo);
    /**
     * Pairs with DeserializeRecoTemp, which takes the string back along with an int flag and a
     * resize ratio.
     */
    public static native String SerializeCurRecoTemp();
    public static native boolean DeserializeRecoTemp(String str,int enble0,float curResizeRatio);
    public static native int stopRecognizeEngine();
    public static native void setStartString(String str);
    public static native int updateRecognizeWord(int pos, String newChar);
    public static native void reLoad(String str);


}
