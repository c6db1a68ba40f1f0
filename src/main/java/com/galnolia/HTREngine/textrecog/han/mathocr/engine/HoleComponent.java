package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Trace;

/**
 * A junction or end region of a stroke skeleton: the node that skeleton edges join.
 */
public class HoleComponent extends ComponentNode {
    public HoleComponent(Trace trace) {
        super(trace);
    }
}
