/*
 * Contract for brushes: stamp a list of points inside a clip rectangle, and swap in a new color
 * and target canvas.
 */
package com.dordabex.paintview.pen.render;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.dordabex.paintview.view.SerPoint;

import java.util.List;

public interface Renderer {
    void drawPoints(RectF rectF, List<SerPoint> points);
    void updateColor(int color, Canvas canvas);
}
