/*
 * Wraps two recognition engines, a LocalGalnoliaEngine and a LocalRecognizeEngine, behind the
 * KspRecognizeEngine API and forwards each call to one of them. The engine type in the Params
 * given to open or updateParams picks which one becomes current. Stroke input, recognition,
 * queries and hints then go only to that engine. Listener registration, the invalidate flag,
 * clearing and closing go to both, so switching engines keeps the same listener and close releases
 * both.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import android.content.Context;

import com.galnolia.HTREngine.recognizelib.customer.LocalGalnoliaEngine;
import com.galnolia.HTREngine.recognizelib.sdk.KspRecognizeEngine;
import com.galnolia.HTREngine.recognizelib.sdk.Params;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizePoint;
import com.galnolia.HTREngine.recognizelib.utils.LogUtil;

import java.util.List;

/**
 * 手写识别引擎双引擎实现
 *
 */
public class LocalRecognizeDualEngine extends KspRecognizeEngine implements LocalAuthenticateCallBack.EngineAuthorInterface {
    public static final String TAG = "LocalRecognizeDualEngine";
    public LocalGalnoliaEngine localGalnoliaEngine;
    public LocalRecognizeEngine localRecognizeEngine;
    /**
     * Engine that single-engine calls are forwarded to. Every constructor starts it as
     * localRecognizeEngine, so calls made before open or updateParams reach that engine; only open
     * and updateParams reassign it.
     */
    public KspRecognizeEngine currentRecoEngine = null;

    public LocalRecognizeDualEngine(Context context) {
        localGalnoliaEngine = new LocalGalnoliaEngine(context);
        // Only this no-argument constructor sets the invalidate flag on both engines; the
        // path-taking constructors leave each engine's own default.
        localGalnoliaEngine.setInvalidate(true);
        localRecognizeEngine = new LocalRecognizeEngine(context);
        localRecognizeEngine.setInvalidate(true);
        currentRecoEngine = localRecognizeEngine;
    }

    public LocalRecognizeDualEngine(Context context, String dataDirPath, String configFilePath) {
        this(context, dataDirPath, configFilePath, null);
    }

    /**
     * Both engines are built with the same data, config and log paths; the three-argument
     * constructor passes null for the log path.
     */
    public LocalRecognizeDualEngine(Context context, String dataDirPath, String configFilePath, String logDirPath) {
        localGalnoliaEngine = new LocalGalnoliaEngine(context, dataDirPath, configFilePath, logDirPath);
        localRecognizeEngine = new LocalRecognizeEngine(context, dataDirPath, configFilePath, logDirPath);
        currentRecoEngine = localRecognizeEngine;
    }

    public LocalRecognizeDualEngine(Context context, String dataDirPath, String configFilePath, String logDirPath, String storagePath) {
        localGalnoliaEngine = new LocalGalnoliaEngine(context, dataDirPath, configFilePath, logDirPath, storagePath);
        localRecognizeEngine = new LocalRecognizeEngine(context, dataDirPath, configFilePath, logDirPath, storagePath);
        currentRecoEngine = localRecognizeEngine;
    }

    @Override
    public void addPoint(float pointX, float pointY, long time, int type) {
        // Points go only to the current engine, so strokes added before a switch of engine type
        // are not forwarded to the other engine.
        currentRecoEngine.addPoint(pointX, pointY, time, type);
    }

    @Override
    public void addPoints(List<RecognizePoint> points) {
        currentRecoEngine.addPoints(points);
    }

    @Override
    public void clearContent() {
        // Clears both engines, not just the current one, so content is cleared whichever engine
        // was fed.
        localRecognizeEngine.clearContent();
        localGalnoliaEngine.clearContent();
    }

    @Override
    public void close() {
        // Closes both engines, including one that was never opened.
        localGalnoliaEngine.close();
        localRecognizeEngine.close();
    }

    @Override
    public void doAssociate(String string) {
        currentRecoEngine.doAssociate(string);
    }

    @Override
    public void doPageRecognize() {
        currentRecoEngine.doPageRecognize();
    }

    @Override
    public String getContent() {
        return  currentRecoEngine.getContent();
    }

    @Override
    public boolean isIdle() {
        return currentRecoEngine.isIdle();
    }

    @Override
    public boolean isOpen() {
        // Reports only the current engine's state; the other engine is opened and closed
        // separately.
        return currentRecoEngine.isOpen();
    }

    @Override
    public Params obtainParams() {
        return currentRecoEngine.obtainParams();
    }

    @Override
    public RecognizePoint obtainPoint(float pointX, float pointY, long time, int type) {

        // Builds a LocalRecognizePoint directly, the same for either engine, without consulting
        // currentRecoEngine.
        return new LocalRecognizePoint(pointX,pointY,time,type);
    }

    @Override
    public void open(Params params) {
        // Engine type 0 (ENG_TYPE_GALNOLIA) selects localGalnoliaEngine; any other value, such as 1,
        // opens localRecognizeEngine instead. In both branches the engine is opened before it
        // becomes current.
        if(params.getEngineType() == Params.ENG_TYPE_GALNOLIA){
            // The caller's Params object is changed here: localGalnoliaEngine is always opened in
            // MODE_M_ICR, whatever mode was requested.
            params.setMode(Params.MODE_M_ICR);
            localGalnoliaEngine.open(params);
            currentRecoEngine = localGalnoliaEngine;
        }else{
            localRecognizeEngine.open(params);
            currentRecoEngine = localRecognizeEngine;
        }
        if(LogUtil.canLogD()){
            String sb = new StringBuilder("opening,select engine type is ").append(params.getEngineType()).toString();
            LogUtil.d(TAG, sb);
        }
    }

    @Override
    public void setExpectedBaseline(float baseline) {
        currentRecoEngine.setExpectedBaseline(baseline);

    }

    @Override
    public void setExpectedLineHeight(float lineHeight) {

        currentRecoEngine.setExpectedLineHeight(lineHeight);

    }

    @Override
    public void setInvalidate(boolean isVerify) {
        localGalnoliaEngine.setInvalidate(isVerify);
        localRecognizeEngine.setInvalidate(isVerify);
    }

    @Override
    public void setPrecedingText(String precedingText) {
        currentRecoEngine.setPrecedingText(precedingText);
    }

    @Override
    public void setRecognizeEngineListener(RecognizeListener listener) {
        // Registered on both engines, so results keep reaching the same listener after open or
        // updateParams switches engines.
        localGalnoliaEngine.setRecognizeEngineListener(listener);
        localRecognizeEngine.setRecognizeEngineListener(listener);
    }

    @Override
    public void updateParams(Params params) {
        // Forces MODE_M_ICR for either engine type, unlike open, which forces it only for
        // ENG_TYPE_GALNOLIA.
        params.setMode(Params.MODE_M_ICR);

        // The current engine is switched before its open state is checked, so isOpen below tests
        // the newly selected engine.
        if(params.getEngineType() == Params.ENG_TYPE_GALNOLIA){

            currentRecoEngine = localGalnoliaEngine;

        }else{
            currentRecoEngine = localRecognizeEngine;
        }
        if(!currentRecoEngine.isOpen()){
            // open picks the engine again from the same type, so currentRecoEngine stays as just
            // set. For example, type 0 with a closed localGalnoliaEngine opens it in mode 2
            // (MODE_M_ICR).
            open(params);
        }else{
            currentRecoEngine.updateParams(params);
        }
        if(LogUtil.canLogD()){
            String sb = new StringBuilder("updateParams,select engine type is ").append(params.getEngineType()).toString();
            LogUtil.d(TAG, sb);
        }
    }

    @Override
    public void updateRecognizeWord(int idx, String word) {
        currentRecoEngine.updateRecognizeWord(idx,word);
    }

    @Override
    public void waitForIdle() {
        currentRecoEngine.waitForIdle();

    }

}
