/*
 * Receives a ScaleInfo each time it is told about a scale change.
 */
package com.dordabex.paintview.interfaces;

import com.dordabex.paintview.widget.ScaleInfo;

public interface ScaleListener {
    void onScaleChanged(ScaleInfo scaleInfo);
}
