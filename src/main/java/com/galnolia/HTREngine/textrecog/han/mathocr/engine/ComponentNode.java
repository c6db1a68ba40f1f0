package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;

/**
 * A piece of a stroke skeleton: its points, its weight (stroke width) and its size in pixels.
 */
public class ComponentNode {
    public final Trace trace;
    public int weight;
    public int size;

    public ComponentNode(Trace trace) {
        this.trace = trace;
        this.size = trace.getPoints().size();
    }

    /**
     * Sets the weight that the stroke mergers average.
     */
    public void setLimit(int limit) {
        this.weight = limit;
    }
}
