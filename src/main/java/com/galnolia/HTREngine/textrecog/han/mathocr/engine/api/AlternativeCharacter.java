/*
 * Immutable pairing of a recognized character string with its confidence, giving the text either
 * with U+2423 marks turned into spaces or exactly as stored.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.api;

public class AlternativeCharacter {

    /**
     * 字符
     */
    public final String rawCharacter;

    /**
     * 置信度
     */
    public final double confidence;

    public AlternativeCharacter(String character, double confidence) {
        this.rawCharacter = character;
        this.confidence = confidence;
    }

    public String getCharacter() {
        // Replaces every U+2423, not just the first; getCharacterShowSpace and toString keep the
        // raw marks.
        return rawCharacter.replace("\u2423", " ");
    }

    public String getCharacterShowSpace() {
        return rawCharacter;
    }

    public double getConfidence() {
        return confidence;
    }
    
    @Override
    public String toString() {
        return "AlternativeCharacter{" + "character='" + rawCharacter + '\'' + ", confidence=" + confidence + '}';
    }
}
