/*
 * Hands the PathInfo to a listener so it can set up recognition.
 */
package com.dordabex.paintview.interfaces;

import com.dordabex.paintview.view.PathInfo;

public interface RecognizeInitListener {
    void initRecognize(PathInfo pathInfo);
}
