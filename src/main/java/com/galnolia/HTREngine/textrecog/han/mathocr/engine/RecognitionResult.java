/*
 * Bundles an overall confidence with per-position lists of scored alternatives, per-position lists
 * of trace segments, and the token table the alternatives index into.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import java.util.List;

public class RecognitionResult {
    public final double confidence;

    public final List<List<Alternative>> alternatives;

    public final List<List<TraceSegment>> segments;

    public final String[] tokens;


    public RecognitionResult(final List<List<Alternative>> alternatives, List<List<TraceSegment>> segments, double confidence, String[] tokens) {
        this.confidence = confidence;
        this.alternatives = alternatives;
        this.segments = segments;
        this.tokens = tokens;
    }

    @Override
    public String toString() {
        // Output starts with a newline, then the confidence and a colon, then one line per
        // position, for example 0.9: followed by x (0.8) y (0.1) with a trailing space.
        StringBuilder builder = new StringBuilder();

        builder.append('\n');
        builder.append(confidence);
        builder.append(':');

        for (List<Alternative> list : alternatives) {
            builder.append('\n');
            for (Alternative alternative : list) {
                // Every tokenIndex must lie inside tokens, or this throws
                // ArrayIndexOutOfBoundsException.
                builder.append(tokens[alternative.tokenIndex]);
                builder.append(" (");
                builder.append(alternative.confidence);
                builder.append(")");
                builder.append(' ');
            }
        }

        return builder.toString();
    }
}
