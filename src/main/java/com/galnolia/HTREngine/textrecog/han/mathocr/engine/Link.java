package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

/**
 * The two end nodes of a graph edge.
 */
public class Link<A, B> {
    public final A from;
    public final B to;

    public Link(A from, B to) {
        this.from = from;
        this.to = to;
    }
}
