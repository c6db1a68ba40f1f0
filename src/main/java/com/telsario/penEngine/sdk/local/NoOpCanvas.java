/*
 * Satisfies CanvasInterface without acting on anything. Scaling, scale updates, reset and listener
 * registration are all ignored.
 */
package com.telsario.penEngine.sdk.local;

import com.telsario.penEngine.sdk.canvas.CanvasInfo;
import com.telsario.penEngine.sdk.canvas.CanvasInterface;
import com.telsario.penEngine.sdk.canvas.CanvasListener;

public class NoOpCanvas implements CanvasInterface {
    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void updateScale() {

    }

    @Override
    public void doScale(float scaleMultiple, float px, float py) {

    }

    @Override
    public void setCanvasModelListener(CanvasListener canvasModelListener) {

    }

    @Override
    public void reset() {

    }

    @Override
    public CanvasInfo getCanvasInfo() {
        // Always null, so callers must handle a missing CanvasInfo.
        return null;
    }
}
