/*
 * Empty marker interface that declares no methods for its implementers.
 */
package com.dordabex.paintview.interfaces;

public interface PaintMarker {
}
