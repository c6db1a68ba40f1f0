/*
 * One scored choice for a recognized position: tokenIndex points into a token table, which
 * RecognitionResult.toString uses to fetch the text, and confidence is its score.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

public class Alternative {

    public final int tokenIndex;

    public final double confidence;

    public Alternative(int tokenIndex, double confidence) {
        this.tokenIndex = tokenIndex;
        this.confidence = confidence;
    }

    public int getTokenIndex() {
        return tokenIndex;
    }

    @Override
    public String toString() {
        return "Alternative{" + "tokenIndex=" + tokenIndex + ", confidence=" + confidence + '}';
    }
}
