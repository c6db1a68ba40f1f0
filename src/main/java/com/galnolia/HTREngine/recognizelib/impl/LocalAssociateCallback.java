/*
 * Relays association text to an optional RecognizeListener and hands errors to
 * StringUtils.reportError together with that listener; both are skipped while the listener is
 * null.
 */
package com.galnolia.HTREngine.recognizelib.impl;

import com.galnolia.HTREngine.recognizelib.sdk.RecognizeListener;
import com.galnolia.HTREngine.recognizelib.text.AssociateCallback;

import outline.helper.text.util.StringUtils;

public class LocalAssociateCallback extends AssociateCallback {
    public RecognizeListener recognizeListener;

    @Override
    public void onAssociate(String associational) {
        if(recognizeListener != null){
            recognizeListener.onAssociationalChanged(associational);
        }
    }

    @Override
    public void onError(String message) {
        if(recognizeListener != null) {
            // The message is passed on as received, with no Exception built here.
            StringUtils.reportError(message, recognizeListener);
        }
    }

    public void setRecognizeListener(RecognizeListener recognizeListener) {
        this.recognizeListener = recognizeListener;
    }
}
