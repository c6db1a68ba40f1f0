/*
 * Relays candidate text to an optional RecognizeListener and routes errors through
 * StringUtils.reportError, ignoring both when no listener is set.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.text.CandidateCallback;

import outline.helper.text.util.StringUtils;

public class LocalCandidateCallback extends CandidateCallback {
    public RecognizeListener recognizeListener;

    @Override
    public void onCandidate(String candidate) {
        if(recognizeListener != null){
            recognizeListener.onCandidateChanged(candidate);
        }
    }

    @Override
    public void onError(String topicID) {
        // topicID is forwarded as the error text, the same way the association callback forwards
        // its message.
        if(recognizeListener != null) {
            StringUtils.reportError(topicID, recognizeListener);
        }
    }

    public void setRecognizeListener(RecognizeListener recognizeListener) {
        this.recognizeListener = recognizeListener;
    }
}
