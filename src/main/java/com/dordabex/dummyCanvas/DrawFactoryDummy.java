/*
 * Factory that gives the drawing engine objects which produce no output: canvases, bitmaps and pen
 * tools come from the dummy classes, whose methods do nothing, while paints and text paints are
 * the regular InkPaint and InkTextPaint. The UI runner and the pen-colour interface are only
 * stored and handed back.
 */
package com.dordabex.dummyCanvas;

import android.graphics.Bitmap;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkPenDrawTool;
import com.dordabex.GDII.IInkTextPaint;
import com.dordabex.GDII.IUIRunner;
import com.dordabex.InkPaint;
import com.dordabex.InkTextPaint;
import com.dordabex.paintview.interfaces.PenColorInterface;

import java.io.InputStream;

/**
 * 空实现的绘制工厂
 */
public class DrawFactoryDummy implements IDrawFactory {
    public IUIRunner uiRunner;
    public PenColorInterface penColorInterface;
    public DrawFactoryDummy(){
    }
    @Override
    public IInkCanvas createCanvas() {
        return new InkCanvasDummy();
    }

    @Override
    public IInkCanvas createCanvas(IInkBitmap bitmap) {
        return new InkCanvasDummy(bitmap);
    }

    @Override
    public IInkPaint createPaint() {
        return new InkPaint();
    }

    @Override
    public IInkTextPaint createTextPaint() {
        return new InkTextPaint();
    }

    @Override
    public IInkBitmap createBitmap(int width, int height) {
        return new InkBitmapDummy(width, height);
    }

    @Override
    public IInkBitmap createBitmap(Bitmap bitmap) {
        return new InkBitmapDummy(bitmap);
    }

    @Override
    public IInkBitmap createBitmap(InputStream inputStream) {
        return new InkBitmapDummy(inputStream);
    }

    @Override
    public IInkBitmap createBitmap(IInkBitmap bitmap) {
        return new InkBitmapDummy(bitmap);
    }

    @Override
    public IInkPenDrawTool createPenDrawTool(int penType, int alpha, int color, float minSize, float sizeRange, float scale, boolean absoluteSize) {
        return IInkPenDrawToolDummy.createInstance(penType, alpha, color, minSize, sizeRange, scale, absoluteSize);
    }

    @Override
    public boolean getDrawInUIThreadOnly() {
        // Reports that drawing is not restricted to the UI thread, which fits canvases that never
        // touch a view.
        return false;
    }

    @Override
    public IInkBitmap createBitmap(IInkBitmap bitmap, int x, int y, int width, int height) {
        // The source is cast to InkBitmapDummy, so passing any other IInkBitmap implementation
        // throws ClassCastException; the dummy constructor ignores the region arguments.
        return new InkBitmapDummy((InkBitmapDummy) bitmap, x, y, width, height);
    }

    @Override
    public IUIRunner getUIRunner() {
        // Returns null until setUIRunner has been called.
        return uiRunner;
    }

    @Override
    public void setUIRunner(IUIRunner uiRunner) {
        this.uiRunner = uiRunner;
    }

    @Override
    public PenColorInterface getPenColorInterface() {
        // Returns null until setPenColorInterface has been called.
        return penColorInterface;
    }

    @Override
    public void setPenColorInterface(PenColorInterface penColorInterface) {
        this.penColorInterface = penColorInterface;
    }
}
