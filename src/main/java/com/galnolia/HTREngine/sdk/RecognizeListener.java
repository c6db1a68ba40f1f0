package com.galnolia.HTREngine.sdk;

import com.galnolia.HTREngine.sdk.editor.Editor;

/**
 * Editor events: errors, the end of loading, and changed association, candidate and content
 * results (JSON text).
 */
public interface RecognizeListener {

    void onError(Editor editor, int errorCode, Exception e);

    void onLoaded(Editor editor);

    void onAssociationalChanged(Editor editor, String content);

    void onCandidateChanged(Editor editor, String content);

    void onContentChanged(Editor editor, String content);
}
