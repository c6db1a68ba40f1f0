/*
 * Handwriting recognition used by the accessibility service: strokes go in, text comes back.
 */
package app.guide.recognize;

public interface RecognizeApi {
    void release();
}
