/*
 * Marker type that adds nothing to Closeable, so implementers supply close().
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import java.io.Closeable;

public interface Releasable extends Closeable {
}
