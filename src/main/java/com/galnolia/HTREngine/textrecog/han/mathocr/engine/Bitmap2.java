/*
 * Holds an image's size and its pixel bytes; the constructor keeps the given array itself and
 * checks no lengths.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

/**
 * A one-byte-a-pixel image, row by row.
 */
public class Bitmap2 {
    public final int width;
    public final int height;
    public final byte[] pixels;

    public Bitmap2(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
