/*
 * Converts page recognition results into content updates for an optional RecognizeListener. A raw
 * result string is forwarded as is, while a LocalResultPage is serialized to indented JSON first;
 * write and progress events are ignored.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.text.PageRecognizeCallback;

import org.json.JSONException;

public class LocalPageRecognizeCallback implements PageRecognizeCallback {
    public RecognizeListener recognizeListener;
    @Override
    public void onPageRecognize(int pageId, int iErrorCode, String pageResult) {
        if(recognizeListener != null){
            recognizeListener.onContentChanged(pageResult);
        }
    }

    @Override
    public void onPageRecognize(LocalResultPage page) {
        if(recognizeListener == null || page == null){
            return;
        }
        try {
            // toString(2) indents nested levels by two spaces.
            String content = page.toJsonObject().toString(2);
            recognizeListener.onContentChanged(content);
        } catch (JSONException ex) {
            // If serialization fails, the listener still gets a content update: an empty JSON
            // object.
            recognizeListener.onContentChanged("{}");
        }
    }

    @Override
    public void onWriteRecognize(int pageId, String content) {

    }

    @Override
    public void onRecognizeProgress(int pageId, int iProgress) {

    }

    public void setRecognizeListener(RecognizeListener recognizeListener) {
        this.recognizeListener = recognizeListener;
    }
}
