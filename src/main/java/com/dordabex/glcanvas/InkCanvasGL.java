/*
 * Implements the canvas interface on top of the shared GLES30Draw engine, targeting either the
 * screen (framebuffer 0) or the framebuffer of the attached InkBitmapGL. Most operations wrap an
 * engine call in a Runnable posted to the UI runner of the factory that DrawManager returns.
 * Because gles30Draw is assigned inside such a task, calls that run directly, such as translate,
 * scale and rotate, do nothing until that task has executed. Draws and clips bind the current
 * bitmap's framebuffer, call the engine, then reset the binding to 0. save and restore only carry
 * the clip-enabled flag and clip rectangle, and many interface methods have empty bodies.
 */
package com.dordabex.glcanvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.GDII.IInkPaint;
import com.dordabex.GDII.IInkTextPaint;
import com.dordabex.glcanvas.glEngine.GLES30Draw;
import com.dordabex.paintview.widget.DrawManager;

import java.nio.FloatBuffer;

public class InkCanvasGL implements IInkCanvas {
	public GLES30Draw gles30Draw;
	public InkBitmapGL currentBitmap = null;
	public int canvasGLID = 0;
	/**
	 * A static counter shared by every instance: it is incremented on creation, decremented on
	 * recycle, and gives each canvas its canvasGLID. Starting at -1 makes the first canvas 0.
	 */
	public static int canvasCount = -1;
	public boolean clipEnabled = false;
	public boolean savedClipEnabled = false;
	public RectF clipRect = null;
	public FloatBuffer vertexBuffer = null;
	/**
	 * Compared against the requested rectangle in drawBitmapInRect. It starts as an empty RectF and
	 * is updated whenever the vertex buffer is rebuilt.
	 */
	public RectF lastClipRect = new RectF();

	public InkCanvasGL() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				gles30Draw = GLES30Draw.getInstance();
				canvasCount++;
				canvasGLID = canvasCount;
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	public InkCanvasGL(int width, int height) {
		this();
	}

	public InkCanvasGL(IInkBitmap bitmap) {
		this();
		// Both this() and setBitmap post tasks, so the engine is assigned before the bitmap is
		// bound provided the runner executes tasks in order.
		setBitmap(bitmap);
	}

	/**
	 * Returns 0, the screen, when no bitmap is attached. Otherwise it returns the bitmap's
	 * framebuffer id, which is also 0 for a bitmap that wraps an Android image.
	 */
	public static int getFramebufferId(InkCanvasGL canvas){
	    if(canvas.currentBitmap == null){
	        return 0;
        }

	    return canvas.currentBitmap.getGLFrameBufferID();
    }

	@Override
	public void setSize(final int width, final int height) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (null != gles30Draw) {
					gles30Draw.onSurfaceChange(width, height);
				} else {
					Log.e("InkCanvasGL",
							"can not setSize before on null object canvasGLID: "
									+ canvasGLID);
				}
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	public GLES30Draw getGles30Draw() {
	    return this.gles30Draw;
    }

	/**
	 * Returns -1 as a sentinel when the engine has not been assigned yet. Unlike most methods, it
	 * calls the engine directly on the calling thread.
	 */
	public int checkGLError() {
		if (null != gles30Draw) {
			return gles30Draw.checkError();
		} else {
			Log.e("InkCanvasGL",
					"can not checkError before on null object canvasGLID: "
							+ canvasGLID);
			return -1;
		}
	}

	@Override
	public void setMatrix(Matrix matrix) {

	}

	@Override
	public void translate(float dx, float dy) {
		if (null == gles30Draw) {
			return;
		}
		gles30Draw.translate(dx, dy);
	}

	@Override
	public void recycle() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				gles30Draw.recycle();
				if (null != currentBitmap && !currentBitmap.isRecycled()) {
					currentBitmap.recycle();
				}

					// Decrements the shared counter even when the engine or bitmap recycle above
					// fails to throw; canvasGLID values of existing canvases are not renumbered.
					canvasCount--;
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);

	}

	@Override
	public void drawColor(final int color) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				gles30Draw.drawColor(color);
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	@Override
	public void drawColor(final int color, final PorterDuff.Mode mode) {
		drawColor(color);
	}

	public final void drawBitmapInRect(final float left, final float top,
			final float width, final float height, final IInkBitmap bitmap) {

		RectF rect = new RectF(left, top, width, height);
		// The vertex buffer is rebuilt from the engine unless the rectangle equals lastClipRect.
		// Before any draw, an empty rectangle (0,0,0,0) equals it, vertexBuffer stays null, and
		// drawTexture returns without drawing.
		if (!lastClipRect.equals(rect)) {
			vertexBuffer = gles30Draw.getFloatBuffer(left, top, width, height);
			lastClipRect.set(rect);
		}
		drawTexture(bitmap, vertexBuffer);
	}

	public void drawTexture(@NonNull final IInkBitmap inkBitmap,
			@NonNull final FloatBuffer buffer) {
		// A null buffer ends the call silently, which covers the first-call case in
		// drawBitmapInRect.
		if (null == buffer) {
			return;
		}

		// The cast throws ClassCastException for any IInkBitmap that is not an InkBitmapGL.
		int textureID = ((InkBitmapGL) inkBitmap).getGLTextureID();
		// With no attached bitmap this draws to the screen; the binding is reset to 0 afterwards
		// so later engine calls default to the screen.
		gles30Draw.setFramebufferID(currentBitmap==null?0:currentBitmap.getGLFrameBufferID());
		gles30Draw.drawBufferTexture(textureID, buffer);
		gles30Draw.setFramebufferID(0);
	}

    public void drawPoint( @NonNull FloatBuffer vertexBuffer, @NonNull FloatBuffer pressureBuffer,
                           int color, @NonNull int size, @NonNull IInkBitmap inkBitmap) {

        if (!(inkBitmap instanceof InkBitmapGL)) {
            Log.e("InkCanvasGL", "Error: bitmap is not type of InkBitmapGL:" + inkBitmap + " canvasGLID:" + canvasGLID);
            return;
        }

        // The unsigned shift keeps alpha in 0..255. For 0x80FF0000 this gives a=128, r=255, g=0
        // and b=0, which become 0.502, 1.0, 0.0 and 0.0 stored in RGBA order below.
        int a=(color & 0xff000000) >>> 24;
        int r=(color & 0x00ff0000) >>> 16;
        int g=(color & 0x0000ff00) >>> 8;
        int b= (color & 0x000000ff);
        int textureID = ((InkBitmapGL)inkBitmap).getGLTextureID();

        if (gles30Draw == null) {
            return;
        }
        float[] color0=new float[4];
        color0[3]=((float)(a))/255.0f;
        color0[0]=((float)(r))/255.0f;
        color0[1]=((float)(g))/255.0f;
        color0[2]=((float)(b))/255.0f;

        gles30Draw.drawPoint(vertexBuffer, pressureBuffer,textureID,size,color0);

		// This only resets the engine's framebuffer to the screen; the call above does not set it
		// from currentBitmap first.
		gles30Draw.setFramebufferID(0);
	}

	public void prepareGLDraw() {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (gles30Draw == null) {
					return;
				}
				gles30Draw.clearBuffer();

			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);

	}

	/**
	 * Runs directly on the calling thread, not through the UI runner, and throws
	 * NullPointerException if the engine is still unassigned.
	 */
	public void reBindBuffer2Screen() {
		gles30Draw.bindFrameBuffer(0);
	}

	public void glPrepareDrawPoint(float brushSize) {
		gles30Draw.prepareDrawPoint(brushSize);
	}

	public void glPrepareDrawLineAndBindTexture(IInkBitmap drawBitmap) {
		int drawTextureID = ((InkBitmapGL) drawBitmap).getGLTextureID();
		gles30Draw.lineBindActiveTexture(drawTextureID);
	}

	/**
	 * Re-enables clipping with the last clip rectangle if clipping was on at the last save();
	 * otherwise it disables clipping.
	 */
	@Override
	public void restore() {
		if (savedClipEnabled) {
			enableClipRect(clipRect);
		} else {
			disableGLClip();
		}
	}

	@Override
	public void clipOutPath(Path path) {
	}

	@Override
	public void clipPath(Path path) {

	}

	@Override
	public void clipRect(final float left, final float top, final float right,
			final float bottom) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
                // The clip is applied to this canvas's target framebuffer and the binding is then
                // returned to the screen.
                gles30Draw.setFramebufferID(getFramebufferId(InkCanvasGL.this));
                gles30Draw.drawCilp(new RectF(left, top, right, bottom));
                gles30Draw.setFramebufferID(0);
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);

	}

	@Override
	public void clipRect(final RectF rect) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
                gles30Draw.setFramebufferID(getFramebufferId(InkCanvasGL.this));
                gles30Draw.drawCilp(rect);
                gles30Draw.setFramebufferID(0);
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	public void disableGLClip() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				gles30Draw.disableDrawCilp();
				clipEnabled = false;
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	/**
	 * clipRect and clipEnabled are updated inside the task, so save() called before the runner
	 * executes it still sees the previous state.
	 */
	public void enableClipRect(final RectF rect) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
					gles30Draw.enableDrawCilp(rect);
					clipRect = rect;
					clipEnabled = true;
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	@Override
	public void drawBitmap(@NonNull final IInkBitmap bitmap, float left, float top,
			final IInkPaint paint) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				int alpha = -1;
				if (paint != null) {
					alpha = paint.getAlpha();
				}

				// drawBitmapInRect hands its last two values to getFloatBuffer as width and height,
				// so left 10 with width 100 yields a rectangle from x=10 to x=110.
				drawBitmapInRect(left, top, bitmap.getWidth(),
						 bitmap.getHeight(), bitmap);
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	@Override
	public void drawBitmap(@NonNull IInkBitmap bitmap, @Nullable Rect src,
						   @NonNull RectF dst, IInkPaint paint) {

	}

	@Override
	public void drawBitmap(@NonNull IInkBitmap bitmap, Matrix matrix,
			IInkPaint paint) {

		drawBitmap(bitmap,2,5, paint);
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, IInkPaint paint) {

	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY,
			IInkPaint paint) {

	}

	@Override
	public void drawOval(RectF oval, IInkPaint paint) {

	}

	@Override
	public void drawPath(Path path, IInkPaint paint) {

	}

	@Override
	public int save() {
		// Only the clip flag is remembered and the return value is always 1. Nested saves
		// overwrite each other, and restoreToCount does nothing.
		savedClipEnabled = clipEnabled;
		return 1;
	}

	@Override
	public void scale(final float sx, final float sy) {
		if (gles30Draw == null) {
			return;
		}
		gles30Draw.scale(sx, sy);
	}
	
	@Override
	public void drawRoundBitmap(@NonNull IInkBitmap bitmap, float x, float y, @Nullable Rect rect, @NonNull RectF txtRect) {

	}

	@Override
	public void drawTextByLayout(Spanned source, RectF txtRect, IInkTextPaint paint) {

	}

	@Override
	public int saveLayer(RectF bounds, IInkPaint paint, int saveFlags) {
		return 0;
	}

	@Override
	public void drawRect( final float left, final float top, final float right, final float bottom, IInkPaint paint) {
		 drawRect(new RectF(left, top, right, bottom), paint);
	}
	
	@Override
	public void drawRect( final int left, final int top, final int right, final int bottom, IInkPaint paint) {
		drawRect(new Rect(left, top, right, bottom), paint);
	}
	
	@Override
	public void drawRect(Rect r, IInkPaint paint) {			
	}

	@Override
	public void drawRect(RectF r, IInkPaint paint) {
	}
	
	@Override
	public void drawText(@NonNull String text, float x, float y, IInkPaint paint) {
	}
	
	@Override
	public void restoreToCount(int saveCount) {			
	}

	/**
	 * Rotates about the origin by delegating with a pivot of (0, 0).
	 */
	@Override
	public void rotate(float degrees) {			
		this.rotate(degrees, 0, 0);
	}
	
	@Override
	public void rotate(float degrees, float px, float py) {			
		if (null == gles30Draw) {
			return;
		}
		gles30Draw.rotate(degrees, px, py);
	}

	@Override
	public void scale(float sx, float sy, float px, float py) {
	}
	
	@Override
	public void setBitmap(@Nullable final IInkBitmap bitmap) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The cast throws ClassCastException inside the task for a non-GL bitmap. A null
				// bitmap is allowed and selects the screen.
				currentBitmap = (InkBitmapGL) bitmap;
				int frameBufferId = 0;
				if(currentBitmap != null && currentBitmap.getGLFrameBufferID() != 0) {
					frameBufferId = currentBitmap.getGLFrameBufferID();
					// Only framebuffer-backed bitmaps resize the engine's surface. setSize posts a
					// further task, so the resize happens after this bind rather than before it.
					setSize(currentBitmap.getWidth(), currentBitmap.getHeight());
				}
				gles30Draw.bindFrameBuffer(frameBufferId);
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(task);
	}

	@Override
	public Canvas getCanvas() {
		return null;
	}
}
