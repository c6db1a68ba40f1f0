/*
 * Receives editor events that carry a raw native editor handle and relays them to an SDK
 * RecognizeListener, creating a fresh EditorNative around the handle for each event. EditorNative
 * registers an instance through LocalEditorNative.setRecognizeEngineListener and passes it its
 * current stroke path. onContentChanged uses that path to append the drawn point coordinates to
 * single-integer gesture labels. With no inner listener, every callback does nothing beyond
 * logging.
 */
package com.galnolia.HTREngine.impl_native;

import android.text.TextUtils;

import com.galnolia.HTREngine.sdk.RecognizeListener;
import com.galnolia.HTREngine.sdk.RecognizePath;
import com.galnolia.HTREngine.sdk.RecognizePoint;
import com.galnolia.HTREngine.utils.LogUtil;

import org.json.JSONObject;

public class LocalRecognizeListener {

    public static final String TAG = "LocalRecognizeListener";

    /**
     * The same object as the registering editor's currentPath, set by its stroke methods; null
     * until the first stroke.
     */
    public RecognizePath recognizePath;

    public RecognizeListener innerListener = null;

    public LocalRecognizeListener() {
        innerListener = null;
    }

    public LocalRecognizeListener(RecognizeListener listener) {
        this();
        innerListener = listener;
    }

    public void onAssociationalChanged(long handle,
                                       String content) {
        if (innerListener != null) {
            // A new wrapper is made per event, so the listener never gets the EditorNative
            // instance it registered with, only one that shares its handle.
            EditorNative editor = new EditorNative(handle);

            innerListener.onAssociationalChanged(editor, content);
        }
    }

    /**
     * 当前候选字
     * @param handle
     * @param content
     */
    public void onCandidateChanged(long handle,
                                   String content) {
        if (innerListener != null) {
            EditorNative editor = new EditorNative(handle);
            innerListener.onCandidateChanged(editor, content);
        }
    }

    public void onContentChanged(long handle,
                                 String content) {
        if (innerListener != null) {
            EditorNative editor= new EditorNative(handle);

            try {
                String originContent = content;
                // Malformed JSON or a non-numeric label is caught below, and the content is then
                // forwarded unchanged.
                JSONObject object = new JSONObject(originContent);
                String type = object.getString("type");

                //gesture类型，修改label字段，拼接上绘制的点信息
                LogUtil.d(TAG, "type is gesture "+ "gesture".equals(type));
                if ("gesture".equals(type)){
                    String string = object.getString("label");

                    // Same rewrite as EditorNative.getContent: label "7" with points (1.5,2.5) and
                    // (3.5,4.5) becomes "7,1.5,2.5,3.5,4.5", while "0" or a comma list is kept.
                    if (!TextUtils.isEmpty(string) && string.split(",").length == 1 && Integer.parseInt(string) != 0){
                        //拼接绘制的点信息
                        StringBuilder sbLabel = new StringBuilder();
                        sbLabel.append(string).append(",");
                        if (recognizePath != null){
                            for (int i = 0; i < recognizePath.getPoints().size(); i++){
                                RecognizePoint point = recognizePath.getPoints().get(i);
                                if (i < recognizePath.size() - 1){
                                    sbLabel.append(point.x).append(",").append(point.y).append(",");
                                } else {
                                    sbLabel.append(point.x).append(",").append(point.y);
                                }
                            }
                        }

                        String label = sbLabel.toString();
                        LogUtil.d(TAG, "label: " + label);

                        object.put("label", label);

                        // content is replaced only after the label is rebuilt, so a failure midway
                        // still forwards the original text.
                        content = object.toString();
                    }
                }

            } catch (Exception e){
                LogUtil.e(TAG, e.getMessage());
            }

            innerListener.onContentChanged(editor, content);
        }
    }


    public void onError(long handle,
                        int errCode,
                        String errMsg) {
        LogUtil.d(TAG, "onLoaded onError errorCode："+errCode+" ErrorMsg:"+errMsg);

        if (innerListener != null) {
            EditorNative editor= new EditorNative(handle);

            // The native error text becomes the message of a new Exception, and the code is passed
            // on as it is.
            innerListener.onError(editor, errCode, new Exception(errMsg));
        }
    }

    public void onLoaded(long handle){
        LogUtil.d(TAG, "onLoaded 加载完成");
        if (innerListener != null){
            EditorNative editor= new EditorNative(handle);
            innerListener.onLoaded(editor);
        }
    }

    public void setRecognizePath(RecognizePath recognizePath) {
        this.recognizePath = recognizePath;
    }
}
