/*
 * Float tensor with a shape and a flat FloatBuffer in row-major order, built over a heap array, a
 * direct native-order buffer or a given buffer. getBuffer rewinds the buffer before handing it
 * out, and add sums another tensor into this one element by element.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Tensor {

    public final int[] shape;
    public final FloatBuffer buffer;

    public Tensor(FloatBuffer buffer, int... shape) {
        this.shape = shape;
        this.buffer = buffer;
    }

    public Tensor(boolean isDirect, int... shape) {
        this.shape = shape;
        // Four bytes per float, so shape {2,3,4} gives 24 elements and 96 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(elementCount(shape) * 4);
        buffer.order(ByteOrder.nativeOrder());
        this.buffer = buffer.asFloatBuffer();
    }

    public Tensor(float[] array, int... shape) {
        this.shape = shape;
        this.buffer = FloatBuffer.wrap(array);
    }

    public Tensor(int... shape) {
        this.shape = shape;
        float[] array = new float[elementCount(shape)];
        this.buffer = FloatBuffer.wrap(array);
    }

    public static int elementCount(int... shape) {
        // The product uses int arithmetic, and an empty shape counts as one element.
        int count = 1;
        for (int dim : shape) {
            count *= dim;
        }
        return count;
    }

    public int[] getShape() {
        return shape;
    }

    public float at(int i, int j, int k) {
        // Assumes three dimensions: with shape {2,3,4}, at(1,2,3) reads index (1*3+2)*4+3 = 23.
        return buffer.get((i * shape[1] + j) * shape[2] + k);
    }

    public FloatBuffer getBuffer() {
        ((Buffer) buffer).rewind();
        return buffer;
    }

    public void add(Tensor that) {
        FloatBuffer w0 = this.getBuffer();
        FloatBuffer w1 = that.getBuffer();

        // Both branches loop to this tensor's limit, so that must have at least as many elements.
        // Indexing is absolute and ignores the buffer position.
        if (w0.hasArray() && w1.hasArray()) {
            float[] a0 = w0.array();
            float[] a1 = w1.array();

            int limit = w0.limit();
            for (int i = 0; i < limit; i++) {
                a0[i] += a1[i];
            }
        } else {
            int limit = w0.limit();
            for (int i = 0; i < limit; i++) {
                float v0 = w0.get(i);
                float v1 = w1.get(i);
                w0.put(i, v0 + v1);
            }
        }
    }

}
