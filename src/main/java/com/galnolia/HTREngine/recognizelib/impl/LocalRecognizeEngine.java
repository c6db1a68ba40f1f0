/*
 * The text engine for configurations whose Family is not "SJK": it drives the native
 * ksp-recognize-lib through text.Recognize. Nothing touches the native library before open, so
 * the engine can be built, cleared and closed while it is never opened. Results reach the
 * listener through the page, candidate and association callbacks. Like LocalGalnoliaEngine it
 * runs the licence check when given credentials and, while invalid, reports an error instead of
 * working.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dordabex.encryptionlib.EncryptionManager;
import com.galnolia.HTREngine.recognizelib.sdk.KspRecognizeEngine;
import com.galnolia.HTREngine.recognizelib.sdk.Params;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizePoint;
import com.galnolia.HTREngine.recognizelib.text.Recognize;
import com.galnolia.HTREngine.recognizelib.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LocalRecognizeEngine extends KspRecognizeEngine implements LocalAuthenticateCallBack.EngineAuthorInterface {
    public static final String TAG = "LocalRecognizeEngine";

    /**
     * The application context, so the engine keeps no reference to the context it was built from;
     * open takes the asset manager from it.
     */
    public final Context appContext;
    /**
     * Starts as a default LocalParams, so obtainParams has something to copy before open; open and
     * updateParams replace it with their argument.
     */
    public LocalParams params = new LocalParams();
    public EncryptionManager encryptionManager;
    public RecognizeListener recognizeListener;
    public final LocalPageRecognizeCallback pageCallback = new LocalPageRecognizeCallback();
    public final LocalCandidateCallback candidateCallback = new LocalCandidateCallback();
    public final LocalAssociateCallback associateCallback = new LocalAssociateCallback();
    /**
     * Set only from the native start result in open and cleared by close; outside open, the native
     * calls run only while it is true.
     */
    public boolean opened;
    /**
     * Written only by setInvalidate and read only by refused; it starts false, so an engine built
     * without credentials is never refused.
     */
    public boolean invalidate;
    /**
     * Id for the next stroke: addPoint moves on after each ACTION_UP, addPoints after each call,
     * and clearContent starts again at 0.
     */
    public long lineId;
    public float expectedBaseline = Float.NaN;
    public float expectedLineHeight = Float.NaN;

    public LocalRecognizeEngine(Context context) {
        appContext = context.getApplicationContext();
    }

    public LocalRecognizeEngine(Context context, String appId, String appKey, String offlineKey) {
        this(context, appId, appKey, offlineKey, null);
    }

    public LocalRecognizeEngine(Context context, String appId, String appKey, String offlineKey, String storagePath) {
        this(context);
        // The licence check starts at construction with a LocalAuthenticateCallBack built on this
        // engine; a null or empty offlineKey turns the offline licence off.
        encryptionManager = EncryptionManager.createManager(appId, appKey, appContext);
        encryptionManager.setOfflineLicense(!TextUtils.isEmpty(offlineKey), offlineKey);
        encryptionManager.encryption(new LocalAuthenticateCallBack(this));
    }

    /**
     * True (and reported to the listener) while the licence check has refused the engine.
     */
    public final boolean refused() {
        // Reports on every call, so a refused engine fed a stroke point by point gets one onError
        // for each point.
        if (invalidate && recognizeListener != null) {
            recognizeListener.onError(new Exception("engine is invalidate"));
        }
        return invalidate;
    }

    public final String engineConfig(LocalParams localParams) {
        JSONObject config = localParams.languageUtil.readConfigJson(localParams.getDataDir(), localParams.getConfigName());
        // A missing config yields "{}", so the native start and reload still receive valid JSON.
        return config == null ? "{}" : config.toString();
    }

    @Override
    public void open(Params openParams) {
        // Any Params that is not a LocalParams throws ClassCastException here. The params are
        // stored before the refusal check, so obtainParams reflects them even when the engine does
        // not open.
        params = (LocalParams) openParams;
        if (refused()) {
            return;
        }
        Recognize.setAssetsManager(appContext.getAssets());
        Recognize.setRecognizeBasePath(params.getDataDir());
        if (!TextUtils.isEmpty(params.getLogDir())) {
            Recognize.setLogBasePath(params.getLogDir());
        }
        Recognize.setResultNeedCandidate(params.isResultNeedCandidate());
        Recognize.setResultLineBoxCoordinate(params.isResultLineBoxCoordinate());
        Recognize.setResultCharBoxCoordinate(params.isResultCharBoxCoordinate());
        Recognize.setResultWordBoxCoordinate(params.isResultWordBoxCoordinate());
        Recognize.setWordSegTimeout(params.getWordSplitTimeLot());
        Recognize.setPageRecoCB(pageCallback);
        Recognize.setHwrResultCallback(candidateCallback);
        // Only a return code of 0 counts as opened; any other code turns every guarded method into
        // a no-op.
        opened = Recognize.startEngineWithJson(engineConfig(params)) == 0;
        // A listener set after open misses both onLoaded and this error.
        if (recognizeListener != null) {
            if (opened) {
                recognizeListener.onLoaded();
            } else {
                recognizeListener.onError(new Exception("open failed"));
            }
        }
    }

    @Override
    public void updateParams(Params newParams) {
        params = (LocalParams) newParams;
        // Before open, the new params are only held, and open replaces them with its own argument
        // anyway.
        if (!refused() && opened) {
            Recognize.reLoad(engineConfig(params));
        }
    }

    @Override
    public void addPoint(float pointX, float pointY, long time, int action) {
        if (refused() || !opened) {
            return;
        }
        // Recognize takes the action before the time, the reverse of this method's parameters.
        Recognize.AddRecognizePoint(pointX, pointY, action, time, lineId);
        if (action == RecognizePoint.ACTION_UP) {
            lineId++;
        }
    }

    @Override
    public void addPoints(List<RecognizePoint> points) {
        if (refused() || !opened || points == null || points.isEmpty()) {
            return;
        }
        // Interleaves the coordinates, so points (1, 2) and (3, 4) become [1, 2, 3, 4]; their
        // times and actions are dropped, and the whole list becomes one line.
        float[] xy = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            xy[2 * i] = points.get(i).getX();
            xy[2 * i + 1] = points.get(i).getY();
        }
        Recognize.AddRecognizeLine(xy, lineId++);
    }

    @Override
    public void clearContent() {
        // opened is tested first, so a closed engine returns quietly without refused reporting an
        // error.
        if (opened && !refused()) {
            Recognize.resetRecognize();
            lineId = 0;
        }
    }

    @Override
    public void close() {
        // Not gated by refused, so an opened engine can always be stopped; a second call does
        // nothing because opened is already false.
        if (opened) {
            Recognize.stopRecognizeEngine();
            opened = false;
        }
    }

    @Override
    public void doAssociate(String text) {
        if (opened && !refused()) {
            Recognize.PerformCompletionOnString(text, associateCallback);
        }
    }

    @Override
    public void doPageRecognize() {
        if (opened && !refused()) {
            Recognize.doRecognize();
        }
    }

    @Override
    public String getContent() {
        // Returns null when closed or refused, but an empty string when there is no page or its
        // JSON fails, so callers must tell the two apart.
        if (!opened || refused()) {
            return null;
        }
        LocalResultPage page = Recognize.GetContent();
        try {
            return page == null ? "" : page.toJsonObject().toString();
        } catch (JSONException e) {
            LogUtil.e(TAG, "getContent " + e);
            return "";
        }
    }

    @Override
    public boolean isIdle() {
        // A closed engine counts as idle; otherwise the answer is WaitForIdle's result.
        return !opened || Recognize.WaitForIdle();
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public Params obtainParams() {
        return params.copy();
    }

    @Override
    public RecognizePoint obtainPoint(float pointX, float pointY, long time, int action) {
        return new LocalRecognizePoint(pointX, pointY, time, action);
    }

    @Override
    public void setExpectedBaseline(float baseLine) {
        expectedBaseline = baseLine;
    }

    @Override
    public void setExpectedLineHeight(float textLineHeight) {
        expectedLineHeight = textLineHeight;
    }

    @Override
    public void setPrecedingText(String str) {
        if (opened && !refused()) {
            Recognize.setStartString(str);
        }
    }

    @Override
    public void setRecognizeEngineListener(RecognizeListener listener) {
        // The same listener goes to all three callbacks, so page, candidate and association
        // results all reach it, and a later call replaces it in all four places.
        recognizeListener = listener;
        pageCallback.setRecognizeListener(listener);
        candidateCallback.setRecognizeListener(listener);
        associateCallback.setRecognizeListener(listener);
    }

    @Override
    public void updateRecognizeWord(int idx, String word) {
        if (opened && !refused()) {
            Recognize.updateRecognizeWord(idx, word);
        }
    }

    @Override
    public void waitForIdle() {
        if (opened && !refused()) {
            Recognize.WaitForIdle();
        }
    }

    @Override
    public void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
    }
}
