/*
 * Wraps one native handwriting editor, identified by a long handle, and forwards each Editor
 * operation to the static LocalEditorNative bindings. A handle of zero marks the editor as
 * unusable, so guarded methods skip the native call and return null, false, an empty string or -1.
 * Stroke input arrives as lists of RecognizePoint, which are split into parallel primitive arrays
 * for the native side. The last stroke is copied into the inherited currentPath. That path is
 * shared with the LocalRecognizeListener installed by setRecognizeEngineListener, so gesture
 * results, whether pulled with getContent or pushed through the listener, can be extended with the
 * drawn point coordinates.
 */
package com.galnolia.HTREngine.impl_native;

import android.text.TextUtils;

import com.galnolia.HTREngine.impl_native.Local.LocalEditorNative;
import com.galnolia.HTREngine.sdk.Params;
import com.galnolia.HTREngine.sdk.RecognizeListener;
import com.galnolia.HTREngine.sdk.RecognizePoint;
import com.galnolia.HTREngine.sdk.ResultCode;
import com.galnolia.HTREngine.sdk.editor.Editor;
import com.galnolia.HTREngine.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditorNative extends Editor {

    public static final String TAG = "EditorNative";
    /**
     * Native editor handle taken from the constructor; isValid treats only zero as invalid.
     */
    public long lHandler = 0;

    /**
     * The native side never sees this listener directly; it receives localRecognizeListener, which
     * wraps it.
     */
    public RecognizeListener listener = null;
    /**
     * Null until setRecognizeEngineListener runs; the stroke methods check it before sharing
     * currentPath with it.
     */
    public LocalRecognizeListener localRecognizeListener;

    public EditorNative(long handler) {
        lHandler = handler;
    }

    @Override
    public int[] addPoints(List<RecognizePoint> points) {
        // When the editor is invalid or the list is empty, the remembered stroke is cleared and
        // its id set to -1, so a later gesture label gets no stale coordinates.
        if (!isValid() || points.size()<=0){
            currentPath.getPoints().clear();
            currentPath.setStrokeId(-1);

            return null;
        }

        // Index i in each of the parallel arrays describes points.get(i), and all four have the
        // same length.
        int nLength = points.size();
        double []x = new double[nLength];
        double []y = new double[nLength];
        double []t = new double[nLength];
        // Only addPoints sends action codes; addStrokePoints and syncRecognize send coordinates
        // and time only.
        int []a = new int[nLength];

        for (int i=0;i<nLength;i++){
            x[i] = points.get(i).x;
            y[i] = points.get(i).y;
            t[i] = points.get(i).t;
            a[i] = points.get(i).action;
        }
        int[] addPoints;
        addPoints = LocalEditorNative.addPoints(lHandler, x, y, t, a);

        // The list is copied, so later changes to the caller's list do not alter the remembered
        // stroke. The id is fixed at 1 here, while addStrokePoints stores the id returned by the
        // native side.
        currentPath.setPoints(new ArrayList<RecognizePoint>(points));
        currentPath.setStrokeId(1);

        if (localRecognizeListener != null){
            // Hands over the same currentPath object, so the listener sees later updates to it
            // without being called again.
            localRecognizeListener.setRecognizePath(currentPath);
        }

        return addPoints;
    }

    @Override
    public synchronized int  addStrokePoints(List<RecognizePoint> points) {
        int strokeId = -1;
        // Also accepts a null list, returning -1 without any native call.
        if (!isValid() || points == null || points.size()<=0) {
            currentPath.setStrokeId(strokeId);
            currentPath.getPoints().clear();

            return strokeId;
        }

        int nLength = points.size();
        double[] x = new double[nLength];
        double[] y = new double[nLength];
        double[] t = new double[nLength];
        // null points are skipped and leave zeros in the arrays
        for (int i = 0; i < nLength; i++) {
            RecognizePoint point = points.get(i);
            if (point != null) {
                x[i] = point.x;
                y[i] = point.y;
                t[i] = point.t;
            }
        }

        // The id returned by the native call is both stored on currentPath and returned to the
        // caller.
        strokeId = LocalEditorNative.addStrokePoints(lHandler, x, y, t);

        currentPath.setStrokeId(strokeId);
        currentPath.setPoints(new ArrayList<RecognizePoint>(points));

        if (localRecognizeListener != null){
            localRecognizeListener.setRecognizePath(currentPath);
        }

        return strokeId;
    }

    /**
     * Calculate an expression
     * @return String, final result
     */
    @Override
    public String calculate(String inputExpression) {
        LogUtil.d(TAG, "calculate:"+ inputExpression);

        // The result comes straight from the native call, with no isValid check.
        return  LocalEditorNative.calculate(lHandler, inputExpression);
    }

    /**
     * clear current content
     */
    @Override
    public void clearContent() {
        LogUtil.d(TAG, "clearContent");
        if (isValid()){
            // The local stroke copy is cleared along with the native content, so a gesture label
            // built afterwards cannot reuse the old points.
            currentPath.clear();
            LocalEditorNative.clearContent(lHandler);
        }
    }

    /**
     * close editor
     */
    @Override
    public void close() {
        LogUtil.d(TAG, "close");
        if (isValid()){
            // lHandler is left as it is, so isValid still reports true after closing.
            LocalEditorNative.close(lHandler);
        }
    }

    /**
     * Delete ink points
     * @param strokeId strokeid
     * @return true success、false failed
     */
    @Override
    public boolean deleteStrokePoints(int strokeId) {
        if (isValid()){
            int nError = LocalEditorNative.deleteStrokePoints(lHandler, strokeId);
            // Any native code other than ResultCode.CODE_OK, or an invalid editor, yields false.
            if (nError == ResultCode.CODE_OK){
                return true;
            }
        }

        return false;
    }

    /**
     * Associative recognition
     */
    @Override
    public void doAssociate(String label_type) {
        LogUtil.d(TAG, "doAssociate");
        if (isValid()){
            LocalEditorNative.doAssociate(lHandler, label_type);
        }
    }

    /**
     * Recognize current page
     * @param flag true Synchronous recognition，false Asynchronous recognition
     */
    @Override
    public void doPageRecognize(boolean flag) {
        LogUtil.d(TAG, "doPageRecognize sync:"+flag);
        if (isValid()){
            LocalEditorNative.doPageRecognize(lHandler, flag);
        }
    }


    /**
     * pause
     */
    @Override
    public void editorPause() {
        if (isValid()){
            LocalEditorNative.editorPause(lHandler);
        }
    }

    /**
     * Get all contents on the current page,contain ink recognition results and ink points
     * @return String
     */
    @Override
    public String getContent() {
        if (isValid()){
            StringBuilder content = new StringBuilder();

            // The native content is JSON text; only a gesture whose label is a single non-zero
            // integer is rewritten.
            String originContent = LocalEditorNative.getContent(lHandler);

            try {
                JSONObject object = new JSONObject(originContent);
                String type = object.getString("type");

                //gesture类型，修改label字段，拼接上绘制的点信息
                LogUtil.d(TAG, "type is gesture "+ "gesture".equals(type));
                if ("gesture".equals(type)){
                    String string = object.getString("label");

                    // Example: label "3" with remembered points (10.5,20.5) and (30.5,40.5)
                    // becomes "3,10.5,20.5,30.5,40.5". Label "0" or "3,5" is left alone, and a
                    // non-numeric label throws NumberFormatException, which the catch turns into
                    // returning the native text unchanged.
                    if (!TextUtils.isEmpty(string) && string.split(",").length == 1 && Integer.parseInt(string) != 0){
                        //拼接绘制的点信息
                        content.append(string).append(",");
                        if (currentPath != null){
                            for (int i = 0; i < currentPath.getPoints().size(); i++){
                                RecognizePoint point = currentPath.getPoints().get(i);
                                // The last point gets no trailing comma; with no remembered points
                                // the label ends up as "3,".
                                if (i < currentPath.size() - 1){
                                    content.append(point.x).append(",").append(point.y).append(",");
                                } else {
                                    content.append(point.x).append(",").append(point.y);
                                }
                            }
                        }

                        String label = content.toString();
                        LogUtil.d(TAG, "label: " + label);

                        object.put("label", label);
                        // originContent is replaced only after a successful rewrite, so any
                        // exception leaves the native text as it was returned.
                        originContent = object.toString();
                    }
                }

            } catch (Exception e){
                LogUtil.e(TAG, e.getMessage());
            }

            return originContent;
        } else {
            // An invalid editor yields an empty string rather than null.
            return "";
        }
    }

    /**
     * Math engine version
     * @return String
     */
    @Override
    public String getMathEngineVersion() {
        LogUtil.d(TAG, "getMathEngineVersion");
        return LocalEditorNative.getMathEngineVersion(lHandler);
    }

    /**
     * Save incremental recognition data
     * @param strFilePath  path
     * @return true on success, false otherwise
     */
    @Override
    public boolean incRecDoSave(String strFilePath) {
        if (isValid()){
            int nError = LocalEditorNative.incRecDoSave(lHandler, strFilePath);
            if (nError == ResultCode.CODE_OK){
                return true;
            }
        }
        return false;
    }

    /**
     * Load incremental recognition data
     * @param strFilePath path
     * @return String
     */
    @Override
    public String incRecLoadByPath(String strFilePath) {
        if (isValid()){
            String result = LocalEditorNative.incRecLoadByPath(lHandler, strFilePath);
            return result;
        }
        return "";
    }

    /**
     * If the Engine is disabled
     * @return  true Engine is disabled；false Engine isn't disabled
     */
    @Override
    public boolean isClosed() {
        LogUtil.d(TAG, "isClosed");
        if (isValid()){
            boolean isClosed = LocalEditorNative.isClosed(lHandler);
            LogUtil.d(TAG, "Engine is close: " + isClosed);
            return isClosed;
        }
        return false;
    }

    /**
     * if it is empty
     */
    @Override
    public boolean isEmpty() {
        LogUtil.d(TAG, "isEmpty");
        // An invalid editor reports false here, just as it does from isClosed and isIdle.
        if (isValid()){
            LogUtil.d(TAG, "Engine is empty: " + LocalEditorNative.isEmpty(lHandler));
            return LocalEditorNative.isEmpty(lHandler);
        }
        return false;
    }

    /**
     * if it is idle
     * @return  true idle state，false busy state
     */
    @Override
    public boolean isIdle() {
        LogUtil.d(TAG, "isIdle");
        if (isValid()){
            return LocalEditorNative.isIdle(lHandler);
        }
        return false;
    }

    public boolean isValid() {
        LogUtil.d(TAG, "isValid: " + lHandler);
        return lHandler != 0;
    }

    /**
     * Convert LaTeX into MathML
     * @param latex            LaTeX
     * @return String          MathML
     */
    @Override
    public String latexToMathML(String latex) {
        LogUtil.d(TAG, "latexToMathML:" + latex);
        return LocalEditorNative.latexToMathML(lHandler, latex);
    }

    @Override
    public String latexToOfficeMathML(String latex) {
        LogUtil.d(TAG, "latexToOfficeMathML:" + latex);
        return LocalEditorNative.latexToOfficeMathML(lHandler, latex);
    }


    /**
     * get current Param
     */
    @Override
    public Params obtainParams() {
        long handler = 0;
        if (isValid()){
            // The native params handle is wrapped in a new ParamsNative; an invalid editor or a
            // zero handle gives null.
            handler = LocalEditorNative.obtainParams(lHandler);
        }

        if (handler != 0){
            return new ParamsNative(handler);
        }
        return null;
    }

    /**
     * 构建笔迹点
     */
    @Override
    public RecognizePoint obtainPoint(float x, float y, long t, int action) {
        // Builds the point locally without touching the native editor, so it works even when the
        // editor is invalid.
        return new RecognizePoint(x, y, t, action);
    }

    /**
     * open Editor
     */
    @Override
    public boolean open(Params params) {
        LogUtil.d(TAG, "open 打开编辑器 isValid :"+ isValid());

        if (!isValid()){
            return false;
        }
        // params must be a ParamsNative, since the cast throws ClassCastException otherwise; only
        // its native handle is passed on.
        int nResult = LocalEditorNative.open(lHandler, ((ParamsNative)params).getHandler());
        if (nResult == ResultCode.CODE_OK){
            return true;
        }

        return false;
    }

    /**
     * handle picture
     */
    @Override
    public String pictureProcess(String latex) {
        if (isValid()){
            String result = LocalEditorNative.pictureProcess(lHandler, latex);
            return result;
        }
        return "";
    }


    /**
     * Set the character set and add the characters to be recognized into the input array
     */
    @Override
    public void setCharacterSet(String[] characters) {
        if (isValid()){
            LocalEditorNative.setCharacterSet(lHandler, characters);
        }
    }

    /**
     * Set listener
     */
    @Override
    public void setRecognizeEngineListener(RecognizeListener listener) {
        this.listener = listener;

        // Every call creates a new wrapper that replaces any previous one, and the new wrapper has
        // no remembered path until the next addPoints or addStrokePoints.
        localRecognizeListener = new LocalRecognizeListener(listener);

        // The native editor holds the wrapper, which forwards its callbacks to listener.
        LocalEditorNative.setRecognizeEngineListener(lHandler, localRecognizeListener);
    }

    /**
     * Synchronous recognition of single writing information
     * @param points the stroke points (x, y and time)
     * @return String
     */
    @Override
    public String syncRecognize(List<RecognizePoint> points) {
        LogUtil.d(TAG, "syncRecognize");
        if (!isValid() || points == null || points.size()<=0) {
            return "";
        }

        int nLength = points.size();
        double[] x = new double[nLength];
        double[] y = new double[nLength];
        double[] t = new double[nLength];

        // As in addStrokePoints, null entries leave zeros. This call neither updates currentPath
        // nor notifies the listener.
        for (int i = 0; i < nLength; i++) {
            RecognizePoint point = points.get(i);
            if (point != null) {
                x[i] = point.x;
                y[i] = point.y;
                t[i] = point.t;
            }
        }

        String result = LocalEditorNative.syncRecognize(lHandler, x, y, t);

        return result;
    }

    /**
     * update params
     */
    @Override
    public boolean updateParams(Params params) {
        if (!isValid()){
            return false;
        }

        // Has the same ParamsNative requirement as open.
        int nResult = LocalEditorNative.updateParams(lHandler, ((ParamsNative)params).getHandler());
        if (nResult == ResultCode.CODE_OK){
            return true;
        }

        return false;
    }


    /**
     * 更新识别文本
     */
    @Override
    public void updateRecognizeWord(int offset, String text) {
        if (isValid()){
            LocalEditorNative.updateRecognizeWord(lHandler, offset, text);
        }
    }

    /**
     * wait for Engine idle
     */
    @Override
    public void waitForIdle() {
        LogUtil.d(TAG, "waitForIdle");
        if (isValid()){
            LocalEditorNative.waitForIdle(lHandler);
        }
    }

    public long getHandler() {
        return  lHandler;
    }
}
