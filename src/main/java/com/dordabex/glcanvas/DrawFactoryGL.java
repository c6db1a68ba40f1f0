/*
 * Supplies OpenGL-backed canvases, bitmaps and pen tools, while paints and text paints stay the
 * shared InkPaint and InkTextPaint types. The factory also holds the UI runner and a pen colour
 * interface for other code to fetch. InkBitmapGL and InkCanvasGL look up a factory through
 * DrawManager and post their GL work to that factory's runner. When this factory is the one
 * DrawManager returns, setUIRunner must be called before any GL bitmap or canvas is created, or
 * those constructors fail on a null runner.
 */
package com.dordabex.glcanvas;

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
import com.dordabex.glcanvas.drawTool.InkPenDrawToolGL;
import com.dordabex.paintview.interfaces.PenColorInterface;

import java.io.InputStream;

public class DrawFactoryGL implements IDrawFactory {

	public IUIRunner uiRunner=null;
	@Override
	public IInkPaint createPaint() {
		return new InkPaint();
	}

	@Override
	public IInkCanvas createCanvas() {
		return new InkCanvasGL();
	}
	public IInkCanvas createCanvas(int width, int height){
		return new InkCanvasGL(width,height);
	}
	
	@Override
	public IInkCanvas createCanvas(IInkBitmap bitmap) {
		return new InkCanvasGL(bitmap);
	}

	@Override
	public IInkBitmap createBitmap(IInkBitmap bitmap) {
		return new InkBitmapGL(bitmap);
	}

	@Override
	public IInkBitmap createBitmap(Bitmap bitmap) {
		return new InkBitmapGL(bitmap);
	}

	@Override
	public IInkBitmap createBitmap(InputStream stream) {
		return new InkBitmapGL(stream);
	}
	@Override
	public IInkBitmap createBitmap(IInkBitmap bitmap, int x, int y, int width, int height) {
		return new InkBitmapGL(bitmap, x, y, width, height);
	}
	
	@Override
	public IInkBitmap createBitmap(int width,int height) {
		return new InkBitmapGL(width,height);
	}
	
	@Override
	public IInkTextPaint createTextPaint() {
		return new InkTextPaint();
	}
	
	/**
	 * Always true, which tells callers that drawing through these objects must happen on the
	 * thread the UI runner serves.
	 */
	@Override
	public boolean getDrawInUIThreadOnly() {
		return true;
	}

	/**
	 * Pen tool construction is delegated entirely to InkPenDrawToolGL.createInstance with the
	 * arguments passed through unchanged.
	 */
	@Override
	public IInkPenDrawTool createPenDrawTool(int penType, int alpha,
											int color, final float minSize, final float sizeRange,
											final float scale, final boolean absoluteSize) {
		return InkPenDrawToolGL.createInstance(penType,alpha,color,minSize,sizeRange,scale,absoluteSize);
	}
	@Override
	public PenColorInterface getPenColorInterface() {
		return penColorInterface;
	}

	@Override
	public void setPenColorInterface(PenColorInterface colorInterface) {
		penColorInterface=colorInterface;
	}
	/**
	 * Stays null until setPenColorInterface is called, and getPenColorInterface returns whatever
	 * was last stored.
	 */
	public PenColorInterface penColorInterface;

	@Override
	public void setUIRunner(IUIRunner uiRunner) {
		this.uiRunner =uiRunner;

	}

	@Override
	public IUIRunner getUIRunner() {
		return uiRunner;
	}

}
