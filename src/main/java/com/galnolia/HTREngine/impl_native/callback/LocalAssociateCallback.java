/*
 * Forwards association results and errors from the editor to an optional RecognizeListener, and
 * does nothing while no listener is set.
 */
package com.galnolia.HTREngine.impl_native.callback;

import com.galnolia.HTREngine.sdk.AssociateCallback;
import com.galnolia.HTREngine.sdk.RecognizeListener;
import com.galnolia.HTREngine.sdk.editor.Editor;

public class LocalAssociateCallback extends AssociateCallback {
    public RecognizeListener recognizeListener;

    @Override
    public void onAssociate(Editor editor, String associational) {
        if(recognizeListener != null){
            recognizeListener.onAssociationalChanged(editor,associational);
        }
    }

    @Override
    public void onError(Editor editor, int errorCode, String errorMessage) {
        if(recognizeListener != null){
            // The listener's onError expects an Exception, so the message is wrapped in a new one
            // that is passed along, not thrown.
            Exception exception = new Exception(errorMessage);
            recognizeListener.onError(editor, errorCode, exception);
        }
    }

    public void setRecognizeListener(RecognizeListener recognizeListener) {
        this.recognizeListener = recognizeListener;
    }
}
