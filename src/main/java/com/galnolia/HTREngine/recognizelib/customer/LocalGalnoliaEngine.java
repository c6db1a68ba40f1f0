/*
 * Collects handwritten pen points into strokes and runs multi-line handwriting recognition on a
 * background thread, returning each result as a JSON string. Points come in through addPoint or
 * addPoints and are closed into Trace objects in traceList. A delayed MSG_WHAT_RECOGNIZE message
 * starts a loop on the HandlerThread: runRecognition snapshots the strokes, recognizes them, and
 * posts the JSON back to the same handler, which delivers it through
 * RecognizeListener.onContentChanged and starts the next pass. The loop stops when no new strokes
 * arrived since the last pass. When invalidate is true and a listener is set, most public methods
 * report onError and return early.
 */
package com.galnolia.HTREngine.recognizelib.customer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.dordabex.encryptionlib.EncryptionManager;
import com.galnolia.HTREngine.recognizelib.impl.LocalAuthenticateCallBack;
import com.galnolia.HTREngine.recognizelib.impl.LocalParams;
import com.galnolia.HTREngine.recognizelib.impl.LocalRecognizePoint;
import com.galnolia.HTREngine.recognizelib.sdk.KspRecognizeEngine;
import com.galnolia.HTREngine.recognizelib.sdk.Params;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.sdk.RecognizePoint;
import com.galnolia.HTREngine.recognizelib.utils.LanguageUtil;
import com.galnolia.HTREngine.recognizelib.utils.LogUtil;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.AlternativeCharacter;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.BoundBox;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Recognition;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Recognizer;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.TracePoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EngineAuthorInterface so that LocalAuthenticateCallBack, which is given this engine
 * in the licensed constructor, can record the check's outcome through setInvalidate.
 */
public class LocalGalnoliaEngine extends KspRecognizeEngine implements LocalAuthenticateCallBack.EngineAuthorInterface {
    public static final String TAG = "LocalGalnoliaEngine";
    public static final int PARAMS_RECOGNIZER_KEY = 4;
    public static final int PARAMS_RECOGNIZER_MODEL_COUNT = 2;
    public static final int PARAMS_RECOGNIZER_MAX_LENGTH = 64;
    public static final int MSG_WHAT_RECOGNIZE = 100;
    /**
     * Set by open and cleared by close; onLoaded fires only when this and authorFinished are both
     * true and invalidate is false.
     */
    public boolean opened = false;
    /**
     * True from the moment a pass is scheduled until runRecognition finds no new strokes; isIdle
     * combines it with pending messages. It is read and written from both the caller thread and
     * the handler thread.
     */
    public final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Counts completed strokes and is never reset; buildResultJson stamps every Char with the
     * current count, so all chars in one result share the same id string.
     */
    public long strokeID;
    public LocalParams params;

    public Recognizer recognizer;
    public EncryptionManager encryptionManager;

    /**
     * Completed strokes; every access that changes or copies it synchronizes on the list itself,
     * so the handler thread's snapshot never sees a half-added stroke.
     */
    public List<Trace> traceList;
    /**
     * Points of the stroke in progress, only touched inside addPoint under the traceList lock.
     */
    public List<TracePoint> tracePoints;

    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Latest recognizer output: runRecognition replaces it on the handler thread and getContent
     * reads it on the caller's thread.
     */
    public List<Recognition> result;
    public RecognizeListener recognizeListener;

    /**
     * When non-empty, runRecognition passes it to the recognizer as context for the strokes.
     */
    public String precedingText;
    /**
     * Stored by the setters; NaN until a caller sets a value.
     */
    public float expectedLineHeight = Float.NaN;
    public float expectedBaseline = Float.NaN;
    public long startRecognizeTimeMillis;
    public Recognizer.Config config = new Recognizer.Config();
    public Context appContext;
    /**
     * Stroke count at the last recognition pass; -1 lets the first pass run with even one stroke.
     * For example, after recognizing 3 strokes it holds 3, so a following pass that still sees 3
     * strokes ends the loop.
     */
    public int lastLineSize = -1;
    public AssetManager assetManager;
    public String dataModelPath;
    /**
     * Both fields are written by setInvalidate; authorFinished becomes true once any outcome
     * arrives, whichever way it goes.
     */
    public boolean invalidate;
    public boolean authorFinished;

    /**
     * No EncryptionManager is created here, so it stays null, invalidate stays false and
     * authorFinished stays false until setInvalidate is called; until then open and
     * setRecognizeEngineListener never fire onLoaded.
     */
    public LocalGalnoliaEngine(Context context) {
        initComponents(context);
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    public LocalGalnoliaEngine(Context context, String privateKey, String applicationName) {
        this(context, privateKey, applicationName, null);
    }

    public LocalGalnoliaEngine(Context context, String privateKey, String applicationName, String offlineKey) {
        this(context, privateKey, applicationName, offlineKey, null);
    }

    /**
     * Creates the EncryptionManager with the application context and turns offline licensing on
     * only when offlineKey is non-empty. It then starts the check; the outcome arrives later
     * through setInvalidate.
     */
    public LocalGalnoliaEngine(Context context, String privateKey, String applicationName, String offlineKey, String encryptedString) {
        initComponents(context.getApplicationContext());
        encryptionManager = EncryptionManager.createManager(privateKey, applicationName, appContext);
        if (!TextUtils.isEmpty(offlineKey)) {
            encryptionManager.setOfflineLicense(true, offlineKey);
        } else {
            encryptionManager.setOfflineLicense(false, offlineKey);
        }
        encryptionManager.encryption(new LocalAuthenticateCallBack(this));
    }


    /**
     * Must run before any other method, because it builds the handler, the lists and the
     * recognizer. All recognition passes run on the looper of this dedicated HandlerThread, so
     * calls to the recognizer from runRecognition never overlap each other.
     */
    public final void initComponents(Context context) {
        appContext = context.getApplicationContext();
        assetManager = context.getAssets();

        strokeID = 0;
        params = new LocalParams();
        recognizer = new Recognizer(assetManager, "/");
        traceList = new ArrayList<>();
        tracePoints = new ArrayList<>();
        result = new ArrayList<>();

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        // One message both delivers the previous pass's JSON, when obj is a String posted by
        // runRecognition, and always starts another pass. Empty messages from addPoint, addPoints,
        // doAssociate or doPageRecognize skip the delivery and only start a pass.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_WHAT_RECOGNIZE) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        LogUtil.d("TAG", "recognize_MODE_M_ICR time:" + (System.currentTimeMillis() - startRecognizeTimeMillis));
                        if (recognizeListener != null) {
                            recognizeListener.onContentChanged((String) msg.obj);
                        }
                    }
                    // Reset before each pass, so the next delivered result logs how long that pass
                    // took.
                    startRecognizeTimeMillis = System.currentTimeMillis();
                    runRecognition();
                }
            }
        };
    }

    /**
     * associateText is ignored. The call only queues an immediate pass when strokes exist, and
     * unlike doPageRecognize it neither clears queued passes nor sets isRunning.
     */
    @Override
    public void doAssociate(String associateText) {
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return;
        }
        if (!traceList.isEmpty()) {
            handler.sendEmptyMessage(MSG_WHAT_RECOGNIZE);
        }
    }

    /**
     * Drops any pending delayed pass and queues one to run now. isRunning is set first, so isIdle
     * reports busy until the loop finds no new strokes.
     */
    @Override
    public void doPageRecognize() {
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return;
        }
        if (!traceList.isEmpty()) {
            handler.removeMessages(MSG_WHAT_RECOGNIZE);
            isRunning.set(true);
            handler.sendEmptyMessage(MSG_WHAT_RECOGNIZE);
        }
    }

    @Override
    public String getContent() {
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return null;
        }
        return buildResultJson(result);
    }

    @Override
    public boolean isIdle() {
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return true;
        }
        // Idle means no pass is queued and the loop is not flagged running. addPoint and addPoints
        // also call this while holding the traceList lock, to decide whether to schedule a pass.
        return !handler.hasMessages(MSG_WHAT_RECOGNIZE) && !isRunning.get();
    }

    /**
     * The cast requires a LocalParams; any other Params subclass throws ClassCastException.
     * A failure in recognizer.init is reported through onError and leaves the engine not opened.
     */
    @Override
    public void open(Params newParams) {
        params = (LocalParams) newParams;
        String language = "zh_CN";
        if (newParams != null) {
            language = params.getConfigValue("Conf-Name");
            String dataDir = params.getDataDir();
            this.dataModelPath = dataDir;
            // absolute paths are read from the file system, anything else from the assets
            if (TextUtils.isEmpty(dataModelPath) || !dataModelPath.startsWith("/")) {
                recognizer.setResourceStore(assetManager, params.getDataDir());
            } else {
                recognizer.setResourceStore(new File(dataModelPath));
            }
        }
        try {
            String zhLanguage = LanguageUtil.getZhLanguage(language);
            recognizer.init(zhLanguage);
        } catch (Exception e) {
            if (recognizeListener != null) {
                recognizeListener.onError(e);
            }
            return;
        }
        // onLoaded fires here only when the check has already finished; otherwise setInvalidate
        // fires it later, because opened is true by then.
        if (recognizeListener != null) {
            if (invalidate) {
                recognizeListener.onError(new Exception(""));
            } else if (authorFinished) {
                recognizeListener.onLoaded();
            }
        }
        opened = true;
    }

    /**
     * Resets lastLineSize to -1 so the next stroke triggers a pass again. It also clears strokes,
     * recognizer state, the preceding-text context, queued passes and the last result, so
     * getContent then returns "".
     */
    @Override
    public void clearContent() {
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return;
        }
        lastLineSize = -1;
        synchronized (traceList) {
            traceList.clear();
        }

        try {
            recognizer.clearContent();
            recognizer.cancel();
        } catch (Exception ignored) {
        }

        precedingText = null;
        handler.removeMessages(MSG_WHAT_RECOGNIZE);
        isRunning.set(false);
        if (result != null) {
            result.clear();
        }
    }

    /**
     * Applies the same resource-store rule as open and re-initializes the recognizer with the new
     * language, reporting an init failure through onError. The invalidate check comes only after
     * the re-init.
     */
    @Override
    public void updateParams(Params params) {
        LocalParams newParams = (LocalParams) params;
        this.params = newParams;
        String dataDir = newParams.getDataDir();
        dataModelPath = dataDir;
        if (TextUtils.isEmpty(dataDir) || !dataDir.startsWith("/")) {
            recognizer.setResourceStore(assetManager, dataModelPath);
        } else {
            recognizer.setResourceStore(new File(dataModelPath));
        }
        try {
            String zhLanguage = LanguageUtil.getZhLanguage(newParams.getConfigValue("Conf-Name"));
            long start = System.currentTimeMillis();
            recognizer.init(zhLanguage);
            LogUtil.d(TAG, "updateParams time: " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            if (recognizeListener != null) {
                recognizeListener.onError(e);
            }
        }
        if (recognizeListener != null && invalidate) {
            recognizeListener.onError(new Exception("engine is invalidate"));
            return;
        }
        this.params.setConfigName(newParams.getConfigName());
    }

    /**
     * Quits the handler thread. open does not restart it, so messages sent to the handler after
     * close are no longer processed.
     */
    @Override
    public void close() {
        opened = false;
        try {
            recognizer.close();
        } catch (Exception ignored) {
        }
        precedingText = null;
        handlerThread.quit();
    }

    /**
     * Replays the current state to the new listener: an error if invalid, otherwise onLoaded only
     * when the engine is both opened and licensed.
     */
    @Override
    public void setRecognizeEngineListener(RecognizeListener recognizeListener) {
        this.recognizeListener = recognizeListener;
        if (invalidate) {
            if (this.recognizeListener != null && encryptionManager != null) {
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            }
        } else if (opened && authorFinished) {
            if (this.recognizeListener != null) {
                this.recognizeListener.onLoaded();
            }
        }
    }

    @Override
    public Params obtainParams() {
        return params.copy();
    }

    @Override
    public RecognizePoint obtainPoint(float x, float y, long eventTime, int action) {
        return new LocalRecognizePoint(x, y, eventTime, action);
    }

    /**
     * Coordinates are cast to int, so fractional positions are truncated; for example 12.9 becomes
     * 12.
     */
    @Override
    public void addPoint(float x, float y, long timeStamp, int action) {
        LogUtil.d(TAG, "addPoint action" + action);
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return;
        }
        LogUtil.d(TAG, "pointX:" + x + " pointY: " + y);

        // The same lock guards addPoints and the snapshot taken in runRecognition.
        synchronized (traceList) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    tracePoints.add(new TracePoint((int) x, (int) y));
                    break;
                case MotionEvent.ACTION_UP:
                    tracePoints.add(new TracePoint((int) x, (int) y));

                    break;
                case MotionEvent.ACTION_MOVE:
                    // action 2 closes the current stroke
                    tracePoints.add(new TracePoint((int) x, (int) y));
                    // A copy is needed because tracePoints is cleared and reused for the next
                    // stroke right after.
                    traceList.add(new Trace(new ArrayList<>(tracePoints)));
                    strokeID++;
                    tracePoints.clear();

                    // A pass is scheduled only when idle and the mode is not 3, after
                    // params.getDelayTime, so quick strokes are batched. With a 500 ms delay,
                    // strokes closed at 0 and 200 ms give one pass at 500 ms that sees both. The
                    // second stroke finds isIdle false and is only appended, and any stroke added
                    // while a pass runs is picked up by the loop's next pass.
                    if (isIdle() && params.getMode() != Params.MODE_ECR) {
                        isRunning.set(true);
                        handler.removeMessages(MSG_WHAT_RECOGNIZE);
                        handler.sendEmptyMessageDelayed(MSG_WHAT_RECOGNIZE, params.getDelayTime());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setPrecedingText(String precedingText) {
        this.precedingText = precedingText;
    }

    @Override
    public void setExpectedLineHeight(float expectedLineHeight) {
        this.expectedLineHeight = expectedLineHeight;
        recognizer.setExpectedLineHeight(expectedLineHeight);
    }

    @Override
    public void setExpectedBaseline(float expectedBaseline) {
        this.expectedBaseline = expectedBaseline;
        recognizer.setExpectedBaseline(expectedBaseline);
    }

    /**
     * Association is not supported: with a listener present this always reports an error, either
     * the invalid-state error or "not support associate".
     */
    @Override
    public void updateRecognizeWord(int line, String updateText) {
        if (recognizeListener != null) {
            if (invalidate) {
                if (encryptionManager != null)
                    recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            } else {
                recognizeListener.onError(new Exception("not support associate"));
            }
        }
    }

    /**
     * Blocks the calling thread by polling isIdle without sleeping until no pass is queued and
     * isRunning is false.
     */
    @Override
    public void waitForIdle() {
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return;
        }
        while (!isIdle()) {
        }
    }

    /**
     * Each list becomes one whole stroke; a null list, or one with 0 or 1 point, is ignored.
     * Coordinates are truncated to int as in addPoint.
     */
    @Override
    public void addPoints(List<RecognizePoint> recognizePoints) {
        LogUtil.d(TAG, "pointFS");
        if (recognizeListener != null && invalidate) {
            if (encryptionManager != null)
                recognizeListener.onError(new Exception("engine is invalidate" + " errorCode:" + encryptionManager.getStrInnerErrorCode() + " msg: " + encryptionManager.getStInnerErrorMsg()));
            return;
        }
        if (recognizePoints != null && recognizePoints.size() > 1) {
            LogUtil.d(TAG, "pointFS " + recognizePoints.size());
            ArrayList<TracePoint> tracePointList = new ArrayList<>();
            for (int i = 0; i < recognizePoints.size(); i++) {
                RecognizePoint item = recognizePoints.get(i);
                tracePointList.add(new TracePoint((int) item.getX(), (int) item.getY()));
            }
            synchronized (traceList) {
                traceList.add(new Trace(tracePointList));
                strokeID++;
                if (isIdle() && params.getMode() != Params.MODE_ECR) {
                    handler.removeMessages(MSG_WHAT_RECOGNIZE);
                    isRunning.set(true);
                    handler.sendEmptyMessageDelayed(MSG_WHAT_RECOGNIZE, params.getDelayTime());
                }
            }
        }
    }

    /**
     * Runs on the handler thread. Strokes added during a pass wait for the next pass, because the
     * list is copied under the lock. Every pass recognizes the whole stroke list, not just the new
     * strokes. For example, with lastLineSize 3 and 5 strokes it recognizes all 5, sets
     * lastLineSize to 5 and posts the result; the next pass sees 5, which is not more than 5, and
     * clears isRunning.
     */
    public final void runRecognition() {
        List<Trace> segment;
        int traceCount;
        synchronized (traceList) {
            segment = new ArrayList<>(traceList);
            traceCount = traceList.size();
        }
        if (!segment.isEmpty() && this.lastLineSize < traceCount) {
            try {
                // Set before recognizing, so a pass that throws is not retried for the same stroke
                // count.
                this.lastLineSize = traceCount;
                String language = params.getConfigValue("Conf-Name");
                language = LanguageUtil.getZhLanguage(language);
                // A fresh config is built on every pass: 4 candidates per character, the language
                // from Conf-Name mapped by LanguageUtil, no word list, and long-line degradation
                // on.
                Recognizer.Config config = new Recognizer.Config();
                config.setCharacterCandidateCount(4);
                config.setLanguage(language);
                config.setUseWordList(false);
                config.setDegradeLongLine(true);
                // Character-Set must be a JSON array of ints; for example "[1,2]" gives categories
                // {1, 2}. A malformed value is logged and skipped, and the pass goes on without
                // categories.
                String characterSet = params.getConfigValue("Character-Set");
                try {
                    if (!TextUtils.isEmpty(characterSet)) {
                        JSONArray jsonArrayCategory = new JSONArray(characterSet);
                        int[] nums = new int[jsonArrayCategory.length()];
                        for (int i = 0; i < jsonArrayCategory.length(); i++) {
                            nums[i] = jsonArrayCategory.getInt(i);
                        }
                        config.setCategories(nums);
                    }
                } catch (JSONException joe) {
                    LogUtil.e("doRecognize", "JSONException:" + joe);
                }


                // The overload that takes preceding text is used only when precedingText is
                // non-empty.
                result = TextUtils.isEmpty(precedingText) ?
                        recognizer.recognizeSegmentMultiline(segment, config) :
                        recognizer.recognizeSegmentMultiline(segment, precedingText, config);


            } catch (Exception e) {
                // If recognition throws, result keeps the previous pass's value, and that value is
                // still built and posted below.
                LogUtil.e("doRecognize", "recognizeSegmentMultiline error: " + e);
            }
            // The JSON goes in message.obj, so the next handleMessage delivers it and starts
            // another pass.
            String rsJson = buildResultJson(result);

            LogUtil.d(TAG, "doRecognize" + result + " EngType: " + params.getEngineType());
            Message message = Message.obtain();
            message.obj = rsJson;
            message.what = MSG_WHAT_RECOGNIZE;
            handler.sendMessage(message);
        } else {
            synchronized (traceList) {
                if (!traceList.isEmpty() && this.lastLineSize < traceList.size()) {
                    handler.sendEmptyMessage(MSG_WHAT_RECOGNIZE);
                } else {
                    isRunning.set(false);
                }
            }
        }
    }


    /**
     * Synchronized on the engine, so building from getContent on the caller thread and from a pass
     * on the handler thread never interleave. A null or empty list yields "", which the first
     * check returns.
     */
    public final synchronized String buildResultJson(List<Recognition> result) {
        String content = "";
        if (result == null || result.size() <= 0) {
            return content;
        }
        if (result.isEmpty()) {
            return null;
        }
        StringBuilder writtenText = new StringBuilder();
        List<JSONObject> chars = new ArrayList<>();
        List<JSONObject> words = new ArrayList<>();

        List<String> candidates = new ArrayList<>();
        List<Char> charsList = new ArrayList<>();
        try {
            // Only the first Recognition is read; any others in the list are left out of the JSON.
            Recognition recognition = result.get(0);

            // The top-level label is every token joined with no separator, newlines included.
            List<String> tokens = recognition.getTokens();
            for (String text : tokens) {
                writtenText.append(text);
            }
            // One Char per token that has alternatives, using the top alternative; the token index
            // k is stored as the char's word index.
            for (int k = 0; k < recognition.getTokenCount(); k++) {
                List<AlternativeCharacter> alternatives = recognition.getAlternative(k);
                if (!alternatives.isEmpty()) {
                    Char chr = new Char(removeCenterForMODE_M_ICR(alternatives.get(0).getCharacter()), String.valueOf(strokeID), k);
                    chr.setParams(params);
                    chr.addTraces(recognition.getTraces(k));
                    chars.add(chr.toJson());
                    charsList.add(chr);
                }

            }

            // Builds one Word per token. Its id is words.size() + 1, so ids run 1, 2, 3 and count
            // only tokens that have alternatives. In mode 2 a "\n" token becomes label "" and,
            // through the two-argument constructor, last-char -1.
            for (int k = 0; k < recognition.getTokenCount(); k++) {
                // The list is cleared for each token; candidates survive the clear because
                // setCandidates receives a copy.
                candidates.clear();
                List<AlternativeCharacter> alternatives = recognition.getAlternative(k);
                if (!alternatives.isEmpty()) {
                    String character = alternatives.get(0).getCharacter();
                    Word word = new Word(words.size() + 1, removeCenterForMODE_M_ICR(character));

                    word.setParams(params);
                    word.addTraces(recognition.getTraces(k));
                    // Candidates list every alternative in recognizer order, at most 4 given the
                    // config, each with mode-2 newline removal applied.
                    if (params.isResultNeedCandidate()) {
                        for (int i = 0; i < alternatives.size(); i++) {
                            AlternativeCharacter alternativeCharacter = alternatives.get(i);
                            String candidate = removeCenterForMODE_M_ICR(alternativeCharacter.getCharacter());
                            candidates.add(candidate);
                        }
                        word.setCandidates(new ArrayList<>(candidates));
                    }
                    words.add(word.toJson());
                }
            }


            // The fixed fields type 1, version "2" and id 1 are always written; words, chars and
            // line_box appear only when their params flags ask for them.
            JSONObject charResult = new JSONObject();
            charResult.put("type", 1);
            charResult.put("version", "2");


            charResult.put("id", 1);
            charResult.put("label", writtenText.toString());
            // Uses the same condition under which Char.toJson writes its word index, so the
            // char-to-word link appears only when words are present.
            if (params.isResultWordBoxCoordinate() || params.isResultNeedCandidate())
                charResult.put("words", new JSONArray(words));
            if (params.isResultCharBoxCoordinate()) {
                charResult.put("chars", new JSONArray(chars));
            }
            if (params.isResultLineBoxCoordinate()) {
                // The boxes are built from the cleaned Char labels, so in mode 2 no label equals
                // "\n" and the whole result forms a single line box.
                charResult.put("line_box", new JSONArray(buildLineBoxes(charsList)));
            }
            content = charResult.toString();
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            if (recognizeListener != null && invalidate) {
                recognizeListener.onError(new Exception(e));
            }
            return null;
        }
        return content;
    }

    /**
     * Gathers the traces of consecutive chars and closes a box at each "\n" char. For example,
     * labels a, \n, \n, b give three boxes, and the middle one is built from an empty trace list,
     * so it is all zeros. The final line gets a box only if it has traces.
     */
    public final List<JSONObject> buildLineBoxes(List<Char> chars) throws JSONException {
        List<JSONObject> ret = new ArrayList<>();
        List<Trace> traces = new ArrayList<>();
        for (Char chr : chars) {
            // a line break closes the current line box
            if (chr.label.equals("\n")) {
                BoundingBox bb = new BoundingBox(traces);
                ret.add(bb.toJson());
                traces.clear();
            } else {
                traces.addAll(chr.traces);
            }
        }
        if (traces.size() != 0) {
            BoundingBox bb = new BoundingBox(traces);
            ret.add(bb.toJson());
        }
        return ret;
    }

    /**
     * Axis-aligned extent of a set of traces, taken from Trace.getBoundBox; an empty list yields
     * x, y, width and height of 0.
     */
    public static class BoundingBox {
        public final float x;
        public final float y;
        public final float width;
        public final float height;

        public BoundingBox(List<Trace> traces) {
            BoundBox boundBox = Trace.getBoundBox(traces);

            if (traces.size() == 0) {
                x = 0;
                y = 0;
                width = 0;
                height = 0;
            } else {
                x = boundBox.getLeft();
                y = boundBox.getTop();
                width = boundBox.getWidth();
                height = boundBox.getHeight();
            }
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("x", x);
            json.put("y", y);
            json.put("width", width);
            json.put("height", height);

            return json;
        }

    }

    /**
     * Turns one trace into per-point lists with a fixed type and id: X holds each point's x, while
     * Y, F and T get 0 for every point.
     */
    public static class TraceItem {
        public final String type;
        public final List<Float> X;
        public final List<Float> Y;
        public final List<Float> F;
        public final List<Float> T;
        public final String id;
        public final String timestamp;

        public TraceItem(Trace trace) {
            type = "stroke";
            X = new ArrayList<>();
            Y = new ArrayList<>();
            F = new ArrayList<>();
            T = new ArrayList<>();
            id = "1";
            timestamp = "";
            for (TracePoint point : trace.getPoints()) {
                X.add((float) point.getX());
                Y.add(0f);
                F.add(0f);
                T.add(0f);
            }
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("type", 1);
            json.put("id", 1);
            json.put("timestamp", timestamp);
            json.put("X", new JSONArray(X));
            json.put("Y", new JSONArray(Y));
            json.put("F", new JSONArray(F));
            json.put("T", new JSONArray(T));

            return json;
        }

    }

    /**
     * setParams must be called before toJson, because toJson reads the params flags to decide
     * whether to add the bounding box and candidates.
     */
    public static class Word {
        public final String label;
        public final long id;
        public final int firstChar;
        public final int lastChar;
        public LocalParams params;
        public final List<String> candidates = new ArrayList<>();
        public final List<Trace> traces = new ArrayList<>();

        /**
         * The range covers the whole text: "ab" gives first-char 0 and last-char 1, and "" gives 0
         * and -1.
         */
        public Word(long id, String text) {
            this(id, text, 0, text.length() - 1);
        }

        public Word(long id, String text, int firstChar, int lastChar) {
            label = text;
            this.id = id;
            this.firstChar = firstChar;
            this.lastChar = lastChar;
        }

        public void addTraces(List<Trace> traces) {
            this.traces.addAll(traces);
        }

        public void setCandidates(List<String> candidates) {
            this.candidates.clear();
            this.candidates.addAll(candidates);
        }

        public void setParams(LocalParams params) {
            this.params = params;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            List<JSONObject> traceList = new ArrayList<>();
            for (Trace trace : traces) {
                traceList.add(new TraceItem(trace).toJson());
            }

            json.put("label", label);
            json.put("id", id);
            json.put("first-char", firstChar);
            json.put("last-char", lastChar);
            if (params.isResultWordBoxCoordinate()) {
                BoundingBox boundingBox = new BoundingBox(traces);
                json.put("bounding-box", boundingBox.toJson());
            }
            if (params.isResultNeedCandidate()) {
                json.put("candidates", new JSONArray(candidates));
            }
            return json;
        }

    }

    /**
     * The id field holds the stroke-count string, but toJson writes a constant 1 as id. setParams
     * must be called before toJson.
     */
    public static class Char {
        public final String label;
        public final String id;
        public final int word;
        public LocalParams params;
        public final List<Trace> traces = new ArrayList<>();

        public Char(String text, String id, int wordIndex) {
            label = text;
            this.id = id;
            word = wordIndex;
        }

        public void addTraces(List<Trace> traces) {
            this.traces.addAll(traces);
        }

        public void setParams(LocalParams params) {
            this.params = params;
        }


        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            List<JSONObject> traceList = new ArrayList<>();
            for (Trace trace : traces) {
                traceList.add(new TraceItem(trace).toJson());
            }
            json.put("label", label);
            json.put("id", 1);

            if (params.isResultWordBoxCoordinate() || params.isResultNeedCandidate())
                json.put("word", word);
            if (params.isResultCharBoxCoordinate()) {
                BoundingBox boundingBox = new BoundingBox(traces);
                json.put("bounding-box", boundingBox.toJson());
            }
            return json;
        }

    }


    /**
     * Records that the check has finished, whatever the result. onLoaded is fired only if open
     * already ran; otherwise open or setRecognizeEngineListener fires it later.
     */
    @Override
    public void setInvalidate(boolean invalidate) {
        authorFinished = true;
        this.invalidate = invalidate;
        if (recognizeListener != null) {
            if (this.invalidate) {
                recognizeListener.onError(new Exception("engine is invalidate"));
            } else if (opened) {
                recognizeListener.onLoaded();
            }
        }
    }

    /**
     * Null or empty input gives "". In mode 2 every newline is removed, so "a\nb" becomes "ab";
     * other modes return the text unchanged.
     */
    public String removeCenterForMODE_M_ICR(String text) {
        if (TextUtils.isEmpty(text)) return "";
        if (params.getMode() == Params.MODE_M_ICR) {
            if (text.contains("\n")) {
                return text.replaceAll("\n", "");
            }
        }
        return text;

    }
}
