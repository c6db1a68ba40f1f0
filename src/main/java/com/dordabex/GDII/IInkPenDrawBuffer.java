/*
 * Holds the data a pen tool prepares for a stroke (prepareDrawBuffer) until drawStroke uses it.
 */
package com.dordabex.GDII;

public class IInkPenDrawBuffer<T> {
    public T buffer;
    public boolean recycled = false;

    public void setBuffer(T buffer) {
        this.buffer = buffer;
    }

    public T getBuffer() {
        return buffer;
    }

    public void recycle() {
        buffer = null;
        recycled = true;
    }

    public boolean isRecycle() {
        return recycled;
    }
}
