/*
 * The GL drawing surface of TileRenderer and the pencil renderers: an offscreen EGL context of a
 * fixed size with GlState's layers, where layer 1 holds the picture and layer 2 one stroke at a
 * time. Pixels come in through uploadRegion (or cacheBitmap + setRegion), strokes are stamped with
 * the point programs, and readPixels hands the result back in Bitmap row order. A draw call whose
 * flag is set draws into layer 2 and lays it over layer 1 at the alpha last set, so overlapping
 * dabs of a translucent stroke don't add up; otherwise it draws straight into layer 1.
 * Where EGL gives no context (no GPU), the uploaded pixels are kept in a Bitmap, nothing is
 * stamped, and readPixels returns them unchanged.
 */
package com.dordabex.paintview.pen.render.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.opengl.GLES30;

import com.dordabex.paintview.pen.render.opengl.programs.FramebufferQuadProgram;
import com.dordabex.paintview.pen.render.opengl.programs.GlState;
import com.dordabex.paintview.pen.render.opengl.programs.GradientPointProgram;
import com.dordabex.paintview.pen.render.opengl.programs.MultiTexturePointProgram;
import com.dordabex.paintview.pen.render.opengl.programs.MultiTexturePointProgram2;
import com.dordabex.paintview.pen.render.opengl.programs.PenPointShader;
import com.dordabex.paintview.pen.render.opengl.programs.PenTextureShader;
import com.dordabex.paintview.pen.render.opengl.programs.TextureDrawer;
import com.dordabex.paintview.pen.render.opengl.programs.TexturedPointProgram;
import com.dordabex.paintview.pen.render.opengl.utils.Codes;
import com.dordabex.paintview.pen.render.opengl.utils.EglHelper;
import com.dordabex.paintview.pen.render.opengl.utils.GlError;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLRenderCache extends GLRenderer {
    public static GLRenderCache instance;

    /** The shared cache of the given size; a cache of another size is released first. */
    public static synchronized GLRenderCache getInstance(int width, int height) {
        if (instance == null || instance.width != width || instance.height != height) {
            releaseAll();
            instance = new GLRenderCache(width, height);
        }
        return instance;
    }

    public static synchronized void releaseAll() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public final int width, height;
    public EglHelper eglHelper;
    public final boolean glReady;
    public GlState glState;
    /** Layer 1 without a GL context. */
    public Bitmap pixels;

    public final PenPointShader strokeProgram = new PenPointShader();
    public final GradientPointProgram segmentProgram = new GradientPointProgram();
    public final PenTextureShader markProgram = new PenTextureShader();
    public final TexturedPointProgram scaledMarkProgram = new TexturedPointProgram();
    public final MultiTexturePointProgram textureProgram = new MultiTexturePointProgram();
    public final MultiTexturePointProgram2 maskProgram = new MultiTexturePointProgram2();
    public final FramebufferQuadProgram copyProgram = new FramebufferQuadProgram();
    public final TextureDrawer layerDrawer = new TextureDrawer();

    public final Map<Bitmap, Integer> bitmapTextures = new HashMap<>();
    /** The key each bitmap was last cached under; a bitmap cached under a new key is uploaded again. */
    public final Map<Bitmap, Integer> bitmapKeys = new HashMap<>();
    public int cachedKey = -1;
    public Bitmap cachedBitmap;
    public int bitmapTexture;
    public float alpha = 1f;
    public float markAlpha = 1f;

    public GLRenderCache(int width, int height) {
        this.width = width;
        this.height = height;
        Codes.firstCode = width;
        Codes.secondCode = height;
        boolean ready;
        try {
            eglHelper = new EglHelper();
            ready = eglHelper.initialize(width, height) == GlError.OK;
        } catch (LinkageError e) {
            // No EGL library on this host, as with no GPU.
            ready = false;
        }
        glReady = ready;
        if (glReady) {
            GlState.setViewport(width, height);
            glState = new GlState(this);
            glState.initialize();
            strokeProgram.initProgram();
            segmentProgram.init();
            markProgram.initProgram();
            scaledMarkProgram.init();
            textureProgram.init();
            maskProgram.initProgram();
            copyProgram.initProgram();
            layerDrawer.init();
        } else {
            pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    public int layer() {
        return glState.texture1[0];
    }

    public int strokeLayer() {
        return glState.texture2[0];
    }

    public int textureOf(Bitmap bitmap) {
        Integer id = bitmapTextures.get(bitmap);
        if (id == null) {
            id = cacheTexture(bitmap);
            bitmapTextures.put(bitmap, id);
        }
        return id;
    }

    public List<Integer> texturesOf(List<Bitmap> bitmaps) {
        List<Integer> ids = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            ids.add(bitmap == null ? 0 : textureOf(bitmap));
        }
        return ids;
    }

    /** Deletes the bitmap textures; the layers stay. */
    public void releaseTextures() {
        if (glReady) {
            for (int id : bitmapTextures.values()) {
                GLES30.glDeleteTextures(1, new int[]{id}, 0);
            }
        }
        bitmapTextures.clear();
        bitmapKeys.clear();
        cachedKey = -1;
        cachedBitmap = null;
    }

    public void release() {
        if (glReady) {
            releaseTextures();
            GLES30.glDeleteTextures(3, new int[]{glState.texture1[0], glState.texture2[0], glState.texture3[0]}, 0);
            eglHelper.release();
        } else {
            pixels.recycle();
        }
    }

    /** Keeps bitmap as the picture that setRegion copies from, under key (uploaded once per key). */
    public void cacheBitmap(int key, Bitmap bitmap) {
        if (key != cachedKey || cachedBitmap != bitmap) {
            cachedKey = key;
            cachedBitmap = bitmap;
            if (glReady) {
                Integer oldKey = bitmapKeys.put(bitmap, key);
                Integer old = oldKey != null && oldKey != key ? bitmapTextures.remove(bitmap) : null;
                if (old != null) {
                    GLES30.glDeleteTextures(1, new int[]{old}, 0);
                }
                textureOf(bitmap);
            }
        }
    }

    /** Copies region of the cached bitmap into layer 1, at the same place. */
    public void setRegion(RectF region) {
        if (cachedBitmap != null) {
            copyInto(cachedBitmap, new RectF(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight()), region);
        }
    }

    /** Puts bitmap into layer 1 over region. */
    public void uploadRegion(Bitmap bitmap, RectF region) {
        copyInto(bitmap, region, region);
    }

    public void copyInto(Bitmap bitmap, RectF dest, RectF clip) {
        if (!glReady) {
            Canvas canvas = new Canvas(pixels);
            canvas.clipRect(clip);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, null, dest, null);
            return;
        }
        GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
        GLES30.glScissor((int) clip.left, height - (int) Math.ceil(clip.bottom), (int) Math.ceil(clip.width()), (int) Math.ceil(clip.height()));
        copyProgram.setRect(dest);
        copyProgram.setTextureId(textureOf(bitmap));
        copyProgram.draw(layer());
        GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
    }

    /** Limits the stroke drawing to region (drawing coordinates). */
    public void setClipRegion(RectF region) {
        if (glReady) {
            float left = (region.left + GlState.offsetX) * GlState.scaleX;
            float bottom = (region.bottom + GlState.offsetY) * GlState.scaleY;
            GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
            GLES30.glScissor((int) left, height - (int) Math.ceil(bottom),
                    (int) Math.ceil(region.width() * GlState.scaleX), (int) Math.ceil(region.height() * GlState.scaleY));
        }
    }

    /** Shift added to every drawn point. */
    public void setOffset(float x, float y) {
        GlState.offsetX = x;
        GlState.offsetY = y;
    }

    /** Scale applied to every drawn point after the offset. */
    public void setTranslation(float scaleX, float scaleY) {
        GlState.setScale(scaleX, scaleY);
    }

    /** The pixels of region in layer 1, as Bitmap.setPixels takes them. */
    public int[] readPixels(RectF region) {
        int w = (int) region.width();
        int h = (int) region.height();
        int[] result = new int[w * h];
        if (!glReady) {
            pixels.getPixels(result, 0, w, (int) region.left, (int) region.top, w, h);
            return result;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, layer());
        GLES30.glReadPixels((int) region.left, height - (int) region.top - h, w, h, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
        // GL rows run bottom-up; each pixel is R, G, B, A bytes.
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int i = ((h - 1 - row) * w + col) * 4;
                result[row * w + col] = Color.argb(buffer.get(i + 3) & 0xFF, buffer.get(i) & 0xFF,
                        buffer.get(i + 1) & 0xFF, buffer.get(i + 2) & 0xFF);
            }
        }
        return result;
    }

    /** Drops the per-stroke settings and the clip. */
    public void clearBuffers() {
        alpha = 1f;
        markAlpha = 1f;
        setOffset(0, 0);
        if (glReady) {
            GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
        }
    }

    public void clearFramebuffers() {
        if (!glReady) {
            pixels.eraseColor(Color.TRANSPARENT);
            return;
        }
        for (int layer : new int[]{layer(), strokeLayer()}) {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, layer);
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Opacity of the marks that drawBlendMark lays over the picture. */
    public void setScale(float scale) {
        this.markAlpha = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        if (glReady && bitmap != null) {
            bitmapTexture = textureOf(bitmap);
        }
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        if (glReady) {
            textureProgram.setTextures(texturesOf(bitmaps));
        }
    }

    public void setMaskBitmaps(List<Bitmap> bitmaps) {
        if (glReady) {
            maskProgram.setTextureIds(texturesOf(bitmaps));
        }
    }

    /** Colour of the drawMarkBlend(three buffers) points. */
    public void setMask(float[] color) {
        maskProgram.setColor(color);
    }

    /** Colour of the drawBuffers points. */
    public void setPoints(float[] color) {
        textureProgram.setColor(color);
    }

    /** Colour, size and angle of the bitmap marks. */
    public void setPointsRange(float[] color, float size, float angle) {
        markProgram.setParams(color, size, angle);
    }

    /** Colour and size of the drawBlendMark marks. */
    public void setPointsScaled(float[] color, float size) {
        scaledMarkProgram.setColorAndSize(color, size);
    }

    /** Sizes and colours of the drawBuffer points. */
    public void drawStroke(float baseWidth, float minSize, float sizeRange, float scale, int type, float[] color, float[] border, float[] fill) {
        strokeProgram.setParams(minSize, baseWidth, sizeRange, scale, type, color, border, fill);
    }

    /** Sizes and colours of the drawSprite points. */
    public void drawSegment(float baseWidth, float minSize, float sizeRange, float scale, int type, float[] color, float[] border, float[] fill) {
        segmentProgram.setParams(minSize, baseWidth, sizeRange, scale, type, color, border, fill);
    }

    /** The target of a draw call: layer 2, cleared, when overLayer is set, else layer 1. */
    public int target(boolean overLayer) {
        int target = overLayer ? strokeLayer() : layer();
        if (overLayer) {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, target);
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        }
        return target;
    }

    /** Lays layer 2 over layer 1 at the given opacity, when the draw went to layer 2. */
    public void finish(boolean overLayer, float opacity) {
        if (overLayer) {
            layerDrawer.updateRect(new RectF(0, 0, width, height));
            layerDrawer.setTextureId(strokeLayer());
            layerDrawer.setAlpha(opacity);
            layerDrawer.draw(false, false, layer());
        }
    }

    /** Points of x, y, pressure, as set by drawStroke. */
    public void drawBuffer(FloatBuffer points, int count, boolean overLayer) {
        if (glReady && count > 0) {
            strokeProgram.beginDraw(target(overLayer));
            strokeProgram.draw(false, points);
            finish(overLayer, alpha);
        }
    }

    /** Points of x, y, size, alpha, with an angle and a texture index each (setPoints, setBitmaps). */
    public void drawBuffers(FloatBuffer points, FloatBuffer textureIndexes, FloatBuffer angles, boolean overLayer) {
        if (glReady) {
            textureProgram.draw(false, target(overLayer), points, angles, textureIndexes);
            finish(overLayer, alpha);
        }
    }

    /** Points of x, y, size, alpha, with a texture index and an angle each (setMask, setMaskBitmaps). */
    public void drawMarkBlend(FloatBuffer points, FloatBuffer textureIndexes, FloatBuffer angles, boolean overLayer) {
        if (glReady) {
            maskProgram.draw(false, target(overLayer), points, angles, textureIndexes);
            finish(overLayer, alpha);
        }
    }

    /** Bitmap marks (setBitmap, setPointsRange). */
    public void drawMark(FloatBuffer points, boolean overLayer) {
        if (glReady) {
            markProgram.draw(false, target(overLayer), bitmapTexture, points);
            finish(overLayer, alpha);
        }
    }

    public void drawMask(FloatBuffer points, boolean overLayer) {
        drawMark(points, overLayer);
    }

    public void drawMarkBlend(FloatBuffer points, boolean overLayer) {
        drawMark(points, overLayer);
    }

    /** Points of x, y, pressure, 1 as set by drawSegment. */
    public void drawSprite(FloatBuffer points, boolean overLayer) {
        if (glReady) {
            segmentProgram.beginDraw(target(overLayer));
            segmentProgram.draw(false, points);
            finish(overLayer, alpha);
        }
    }

    /** Bitmap marks of x, y (setBitmap, setPointsScaled), laid over the picture at setScale's opacity. */
    public void drawBlendMark(FloatBuffer points, boolean overLayer) {
        if (glReady) {
            scaledMarkProgram.draw(true, strokeLayer(), bitmapTexture, points);
            finish(true, overLayer ? markAlpha * alpha : markAlpha);
        }
    }
}
