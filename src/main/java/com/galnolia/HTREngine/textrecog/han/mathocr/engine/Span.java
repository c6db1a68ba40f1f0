/*
 * Immutable integer range from start to end, ordered by start alone but compared for equality and
 * hashing on both ends.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

public class Span implements Comparable {

    public final int start;
    public final int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int length() {
        // The result is negative when end is before start, because the constructor does not check
        // the order.
        return end - start;
    }

    @Override
    public int compareTo(final Object o) {
        Span span = (Span) o;
        // End never breaks ties, so 2:5 and 2:9 compare as 0 while equals treats them as
        // different.
        return Integer.compare(start, span.start);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Span) {
            Span span = (Span) o;
            return span.start == start && span.end == end;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + this.start;
        hash = 59 * hash + this.end;
        return hash;
    }

    @Override
    public String toString() {
        return start + ":" + end;
    }
}
