/*
 * Wraps either a decoded Android bitmap uploaded as a GL texture, or an empty framebuffer object
 * of a given size that can be drawn into. Every GL call runs inside a Runnable posted to the UI
 * runner of the factory that DrawManager returns. Because of this, textureId and framebufferId
 * stay 0 until the runner executes the task. Bitmap-backed instances have framebufferId 0, while
 * size-only instances have a null bitmap. recycle deletes the GL objects through the runner and
 * recycles the Android bitmap straight away on the calling thread.
 */
package com.dordabex.glcanvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.glcanvas.glEngine.FramebufferObject;
import com.dordabex.glcanvas.glEngine.VertexUtil;
import com.dordabex.paintview.widget.DrawManager;

import java.io.InputStream;

public class InkBitmapGL implements IInkBitmap {
	public Bitmap bitmap;
	public int w, h;
	public int textureId=0; ///< GLuint for OpenGL
	public int framebufferId=0; ///< GLuint for OpenGL
	public FramebufferObject framebufferObject;

	public InkBitmapGL(Bitmap bitmap) {
		// w and h are read on the calling thread so that getWidth and getHeight are valid even
		// before the texture task has run.
		this.bitmap = Bitmap.createBitmap(bitmap);
		w = this.bitmap.getWidth();
		h = this.bitmap.getHeight();
		framebufferId=0;
		Runnable createTextureTask = new Runnable() {
			@Override
			public void run() {
				textureId = VertexUtil
						.createTexture(InkBitmapGL.this.bitmap);
				Log.d("draw_bitmap_gl_impl", "width is " + w + "height is " + h);
				Log.d("InkBitmapGL","createTextureWithTextureID:"+textureId) ;
			}
		};
		// Throws NullPointerException if DrawManager has no factory or that factory has no UI
		// runner set.
		DrawManager.getDrawFactory().getUIRunner().run(createTextureTask);
	}

	public InkBitmapGL(IInkBitmap inkBitmap, int x, int y, int w, int h) {
		// The region is cut with Bitmap.createBitmap, which throws IllegalArgumentException when
		// x+w or y+h exceeds the source size.
		this(Bitmap.createBitmap(inkBitmap.getBitmap(), x, y, w, h));
	}

	public InkBitmapGL(IInkBitmap inkBitmap) {
		this(inkBitmap.getBitmap());
	}

	public InkBitmapGL(InputStream inputStream) {
		this(BitmapFactory.decodeStream(inputStream));
	}

	/**
	 * The bitmap field stays null here, so getBitmap returns null and only the GL ids describe the
	 * content once the task runs.
	 */
	public InkBitmapGL(int w, int h) {
		this.w = w;
		this.h = h;

		Runnable createFBOTask = new Runnable() {
			@Override
			public void run() {
				framebufferObject = new FramebufferObject(InkBitmapGL.this.w, InkBitmapGL.this.h);
				textureId = framebufferObject.getFboTextureId();
				framebufferId = framebufferObject.getFramebufferId();
				Log.d("InkBitmapGL","createFBOWithID:"+ framebufferId
						+" textureID:"+textureId
						+" w:"+InkBitmapGL.this.w+" h"+InkBitmapGL.this.h
						) ;
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(createFBOTask);
	}

	@Override
	public Bitmap getBitmap() {
		if (null != bitmap) {
			return bitmap;
		}
		return null;
	}

	@Override
	public int getHeight() {
		return h;
	}

	@Override
	public int getWidth() {
		return w;
	}

	public void setTextureID(int texID) {
		textureId = texID;
	}

	public int getGLTextureID() {
		return textureId;
	}

	public int getGLFrameBufferID() {
		return framebufferId;
	}

	public FramebufferObject getFramebufferObject() {
		return framebufferObject;
	}

	@Override
	public boolean isRecycled() {
		// True only when either id is positive and both sizes are 0. After recycle's task has run,
		// w and h are 0 but the ids keep their old values.
		return (((textureId > 0) || (framebufferId >0))&&(w==0)&&(h==0));
	}

	@Override
	public void recycle() {
		Runnable recycleTask = new Runnable() {
			@Override
			public void run() {
				if (textureId > 0) {
					int[] textures = new int[] { textureId };
					GLES20.glDeleteTextures(1, textures, 0);
				}

				if (framebufferId > 0) {
					int[] frameBuffers = new int[] { framebufferId };
					GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
				}
				// The sizes are zeroed inside the task, so they only change once the runner
				// executes it.
				w=0;
				h=0;
				Log.e("InkBitmapGL","Texture recycle with textureID:"+textureId+" framebufferID:"+framebufferId) ;
			}
		};
		DrawManager.getDrawFactory().getUIRunner().run(recycleTask);
		// Runs immediately rather than inside the task, so the Android bitmap may be recycled
		// before the GL texture is deleted.
		if (null != bitmap) {
			bitmap.recycle();
		}
	}

}
