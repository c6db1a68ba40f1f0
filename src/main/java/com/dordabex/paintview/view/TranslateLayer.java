/*
 * A layer that pans its content by a drag. Each drag sets the offset to the pointer's travel since
 * begin plus the base committed by earlier drags. draw translates the canvas by that offset around
 * the base layer's drawing, and commit folds the current offset into the base so the next drag
 * continues from there. Every update reports the offset to the listener with type 4, scale 1 and
 * rotation 0.
 */
package com.dordabex.paintview.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.utils.LogUtil;

public class TranslateLayer extends BaseViewLayer {
    public float offsetX = 0;
    public float offsetY2 = 0;
    public float baseX = 0;
    public float baseY = 0;

    public TranslateLayer(ViewLayerDrawTask root, RectF rectF, Path path) {
        super(root, rectF, path);
    }

    @Override
    public Rect getContentRect() {
        Rect rect = new Rect((int) origin.x, (int) origin.y, (int) origin.x + bitmap.getWidth(), (int) origin.y + bitmap.getHeight());
        // Only the movement since the last commit is applied to the bitmap's rectangle.
        rect.offset((int) getDeltaX(), (int) getDeltaY());
        return rect;
    }

    @Override
    public void begin(float x, float y) {
        if (busy) {
            return;
        }
        busy = true;

        setStartPoint(x, y);
        setEndPoint(x, y);

        offsetX = getEndPoint().x - getStartPoint().x + baseX;
        offsetY2 = getEndPoint().y - getStartPoint().y + baseY;
        if (listener != null) {
            listener.onPathAdded(4, bounds, path, new PointF(offsetX, offsetY2), 1.0f, 0.0f);
        }
    }

    @Override
    public void draw(IInkCanvas canvas) {
        canvas.translate(offsetX, offsetY2);
        if (LogUtil.canLogD()) {
            LogUtil.d("DrawTask", "mOffsetX = " + offsetX + ",mOffsetY = " + offsetY2);
        }
        super.draw(canvas);
        // Undoing the translation restores the canvas for whatever draws after this layer.
        canvas.translate(-offsetX, -offsetY2);
    }

    @Override
    public void setListener(DrawCallback listener) {
        super.setListener(listener);
        if (this.listener != null) {
            this.listener.onPathAdded(4, bounds, path, new PointF(offsetX, offsetY2), 1.0f, 0.0f);
        }
    }

    public float getDeltaX() {
        return offsetX - baseX;
    }

    @Override
    public void move(float x, float y) {
        if (!busy) {
            // A move without a prior begin starts the gesture at this point, so its first offset
            // equals the base.
            begin(x, y);
        }

        setEndPoint(x, y);

        offsetX = getEndPoint().x - getStartPoint().x + baseX;
        offsetY2 = getEndPoint().y - getStartPoint().y + baseY;

        if (listener != null) {
            listener.onPathAdded(4, bounds, path, new PointF(offsetX, offsetY2), 1.0f, 0.0f);
        }
    }

    public float getDeltaY() {
        return offsetY2 - baseY;
    }

    @Override
    public void finish(float x, float y) {
        busy = false;
    }

    @Override
    public void commit() {
        // Example: with baseX 10, a drag from x 100 to 130 gives offsetX 40 and getDeltaX 30;
        // after commit, baseX is 40 and getDeltaX drops to 0.
        baseX = offsetX;
        baseY = offsetY2;
    }
}
