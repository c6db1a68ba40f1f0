package com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer;

import java.util.Map;

/**
 * A character n-gram model over a table of n-gram counts (every order up to order, keyed by the
 * n-gram's text). Scores use stupid backoff: the count of the longest known n-gram ending the
 * text over the count of its context, times 0.4 for each order backed off; unseen characters get
 * 1 / (unigram total + vocabulary size).
 */
public class NgramModel {
    public static final double BACKOFF = 0.4;

    public final Map<String, Integer> ngramFrequencies;
    public final int vocabularySize;
    public final int order;
    public final long unigramTotal;

    public NgramModel(Map<String, Integer> ngramFrequencies, int vocabularySize, int order) {
        this.ngramFrequencies = ngramFrequencies;
        this.vocabularySize = vocabularySize;
        this.order = order;
        long total = 0;
        for (Map.Entry<String, Integer> entry : ngramFrequencies.entrySet()) {
            if (entry.getKey().codePointCount(0, entry.getKey().length()) == 1) {
                total += entry.getValue();
            }
        }
        this.unigramTotal = total;
    }

    public Map<String, Integer> getNgramFrequencies() {
        return ngramFrequencies;
    }

    /**
     * The probability of the text's last character given the characters before it.
     */
    public double getLanguageScore(String text) {
        int length = text.codePointCount(0, text.length());
        double factor = 1;
        for (int n = Math.min(order, length); n >= 1; n--) {
            String ngram = text.substring(text.offsetByCodePoints(0, length - n));
            Integer count = ngramFrequencies.get(ngram);
            if (count != null && count > 0) {
                long contextCount = unigramTotal;
                if (n > 1) {
                    Integer context = ngramFrequencies.get(ngram.substring(0, ngram.offsetByCodePoints(0, n - 1)));
                    contextCount = context == null ? 0 : context;
                }
                if (contextCount > 0) {
                    return factor * Math.min(1.0, count / (double) contextCount);
                }
            }
            factor *= BACKOFF;
        }
        return 1.0 / (unigramTotal + Math.max(1, vocabularySize));
    }
}
