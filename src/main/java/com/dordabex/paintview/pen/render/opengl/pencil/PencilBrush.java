/*
 * Renders pencil strokes as textured point sprites through a GLRenderCache, using one shared brush
 * that configure sets up from a PenProp before any draw method is called. Each draw method walks
 * SerPoints and keeps only those without status flag 1 that fall inside the path's check rectangle
 * when a non-empty dirty region is given. For each kept point it packs position, size from the
 * pressure curve and pressure-derived alpha into a float buffer, plus one texture slot and one
 * rotation per point. These buffers, the colour and the bitmap set go to the cache in a single
 * draw call. Six small and six large textures are decoded once from classpath resources and shared
 * by all uses.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.utils.BufferUtil;
import com.dordabex.paintview.pen.stroke.CurveWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PencilBrush {
    /**
     * Shared brush returned by configure; every configure call overwrites its per-pen fields, so
     * the draw methods reflect the most recent configuration.
     */
    public static PencilBrush instance;
    public static int textureCount = 6; // 实际纹理数：6个
    /**
     * Both texture sets are static and filled by loadTextures; slots whose resource fails to
     * decode stay null.
     */
    public static final Bitmap smallTextures[] = new Bitmap[textureCount];
    public static final Bitmap bigTextures[] = new Bitmap[textureCount];
    /**
     * Points at smallTextures or bigTextures, chosen in configure; getTextures reads its first six
     * entries.
     */
    public Bitmap textures[];
    public static final String smallTexturePaths[] = {
            "/assets/penceil3/P01.png", "/assets/penceil3/P02.png",
            "/assets/penceil3/P03.png", "/assets/penceil3/P04.png",
            "/assets/penceil3/P05.png", "/assets/penceil3/P06.png",};
    public static final String bigTexturePaths[] = {
            "/assets/penceilBig/P01.png", "/assets/penceilBig/P02.png",
            "/assets/penceilBig/P03.png", "/assets/penceilBig/P04.png",
            "/assets/penceilBig/P05.png", "/assets/penceilBig/P06.png",};
    /**
     * Cleared only when every bitmap in both sets decodes, so a partial load leaves it true.
     */
    public static boolean texturesNotLoaded = true; // for lazy textures loading

    public float pi;
    /**
     * Lower and upper bounds for pressureToAlpha's result.
     */
    public float minAlpha;
    public float maxAlpha;

    // Pressure curve mapper
    public CurveWidthCalculator pressureCurve;

    /**
     * Difference between the pen's maximum and minimum size, copied from the PenProp in configure.
     */
    public float sizeRange;
    public float minSize;

    public int color;
    public float size;
    public float alpha;
    public float baseWidth;
    public float scale;

    public boolean isFixed;
    public PencilBrush() {
        new Matrix();
        this.pi = 3.1416597F;
        this.minAlpha = 0.433725F;
        this.maxAlpha = 1.0F;
    }

    /**
     * Builds the shared instance on first use and, under a lock with a second check of the flag,
     * loads both texture sets at most once. Every call then replaces the pressure curve and copies
     * colour, alpha and sizes from penProp. The texture set is chosen from the curve's size at
     * pressure 1 and tilt 1: for example 11.2 rounds up to 12, which selects the big set, while
     * 11.0 stays with the small set.
     */
    public static PencilBrush configure(PenProp penProp, float size, boolean lastStepIsOnly) {
        if (instance == null) {
            instance = new PencilBrush();
            if (texturesNotLoaded) {
                synchronized (PencilBrush.class) {
                    if(texturesNotLoaded) {
                        if( instance.loadTextures(smallTextures, smallTexturePaths) &  instance.loadTextures(bigTextures, bigTexturePaths)) {
                            texturesNotLoaded = false;
                        }
                    }
                }
            }
        }
        instance.pressureCurve = new CurveWidthCalculator(penProp, size);

        float sizeFactor = instance.pressureCurve.computeSize(1,1);
        int intSize = (int) Math.ceil(sizeFactor);
        if(intSize<12) {
            instance.textures = smallTextures;
        } else {
            instance.textures = bigTextures;
        }
        instance.sizeRange = penProp.getMaxSize() - penProp.getMinSize();
        instance.minSize = penProp.getMinSize();
        instance.color = penProp.getColor();
        instance.size =  size;
        instance.alpha = penProp.getAlpha();
        // Whether the last step is the only one, as passed by the caller.
        instance.isFixed = lastStepIsOnly;
        return instance;
    }

    /**
     * Squares the pressure, scales by maxAlpha and clamps to [minAlpha, maxAlpha]. For example 0.5
     * gives 0.25, raised to 0.433725; 0.8 gives 0.64; and 1.2 gives 1.44, capped at 1.0.
     */
    public float pressureToAlpha(float pressure) {
        double calculatedAlpha = Math.pow(pressure, 2) * (double) this.maxAlpha;
        if (calculatedAlpha < (double) this.minAlpha) {
            calculatedAlpha = this.minAlpha;
        }
        return (float) (calculatedAlpha > (double) this.maxAlpha ? this.maxAlpha : calculatedAlpha);
    }

    /**
     * Scales the offset from (a, b) to p by 314 on each axis, takes the length and wraps it into
     * 0..359. For example an offset of (3, 4) scales to (942, 1256), whose length is 1570, and
     * 1570 mod 360 is 130. The result is never negative because the square root is truncated to a
     * long before the modulo.
     */
    public final int scaledDistance(float a, float b, PointF p) {
        float dx = p.x - a;
        float dy = p.y - b;
        double scaledX = dx * 3.14F * 100.0F;
        double scaledY = dy * 3.14F * 100.0F;
        return (int) ((long) Math.sqrt(scaledY * scaledY + scaledX * scaledX) % 360L);
    }

    /**
     * Maps a rotation to one of six texture slots in groups of three degrees: 130 / 3 = 43 and 43
     * % 6 = 1. Math.abs keeps negative inputs in 0..5.
     */
    public int textureIndex(int textureRotation) {
        return Math.abs(textureRotation / 3 % 6);
    }

    /**
     * Tries the decode a second time when the first attempt returns null; the result may still be
     * null.
     */
    public Bitmap loadTexture(String assetPath) {
        Bitmap bitmap = decodeAsset(assetPath);
        if (bitmap == null) {
            bitmap = decodeAsset(assetPath);
        }
        return bitmap;
    }

    /**
     * Returns a new list of the first six bitmaps of the current set, so textures must hold at
     * least six entries, which may be null.
     */
    public List<Bitmap> getTextures() {
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < 6; ++i) {
            list.add(this.textures[i]);
        }
        return list;
    }

    /**
     * Draws one whole path. The arrays are sized for every draw point, but index counts only the
     * points kept, and only the first index entries are uploaded. Rotation is measured from the
     * path's downPoint, or from its first draw point when downPoint is null, so that case needs a
     * non-empty point list. Sizes are multiplied by debug_max_square.
     */
    public void drawPath(GLRenderCache renderCache, SerPath path, RectF allDirtyRegion, float debug_max_square, boolean isHit) {
        int pointCount = path.getDrawPoints().size();

        // The ARGB colour is unpacked into red, green, blue and alpha, each scaled to 0..1.
        float red = ((this.color >> 16 & 255)) / 255.0F;
        float green = ((this.color >> 8 & 255)) / 255.0F;
        float blue = ((this.color & 255)) / 255.0F;
        float alpha = ((this.color >>> 24)) / 255.0F;

        List<SerPoint> points = new ArrayList<>(path.getDrawPoints());
        float x = -1, y = -1;
        if (path.downPoint == null) {
            x = path.getDrawPoints().get(0).x;
            y = path.getDrawPoints().get(0).y;
        } else {
            x = path.downPoint.x;
            y = path.downPoint.y;
        }

        float[] data = new float[pointCount * 4];
        float[] pixelData = new float[pointCount];
        float[] angleData = new float[pointCount];

        int index = 0;
        float x1, y1, width, orientation, pressure;
        int angleX;
        float alphaValue;
        int textureIndex;
        try {
            renderCache.setOffset(0, 0);
            int length = points.size();
             renderCache.setBitmaps(getTextures());

            RectF bigDrawRect = path.getCheckRectF(allDirtyRegion, true);

            this.pressureCurve.getSizeFactor();
            for (int i = 0; i < length; ++i) {
                SerPoint point = points.get(i);
                // Points with status flag 1 are always skipped. Clipping to bigDrawRect applies
                // only when allDirtyRegion is non-null and non-empty.
                if (point.getStatusFlag() == 1 || allDirtyRegion != null && !allDirtyRegion.isEmpty() && !bigDrawRect.contains(point.x, point.y)) {
                    continue;
                }

                orientation = point.orientation;
                x1 = point.x;
                y1 = point.y;
                width = this.pressureCurve.computeSize(point.pressure, point.tilt) * debug_max_square;
                pressure = point.pressure;

                angleX = this.scaledDistance(x1, y1, new PointF(x, y));
                alphaValue = this.pressureToAlpha(pressure);
                textureIndex = this.textureIndex(angleX);

                data[index * 4] = x1;
                data[index * 4 + 1] = y1;
                data[index * 4 + 2] = width;
                data[index * 4 + 3] = alphaValue;

                // Texture slots are stored one-based, giving values 1..6; slot 1 from the example
                // above is stored as 2.0.
                pixelData[index] = textureIndex + 1.0F;
                // The rotation is stored negated, so a distance of 130 is sent as -130.
                angleData[index] = -angleX;
                ++index;
            }
        } catch (Exception e) {
            // stop collecting points on error, draw what was collected
        }

        renderCache.setPoints(new float[]{red, green, blue, alpha});
        int n = index * 4;
        // The buffers are sized to the kept points, not to the full arrays, so skipped points
        // never reach the draw call.
        FloatBuffer verticesBuffer = BufferUtil.createFloatBuffer(n);
        FloatBuffer pointBuffer = BufferUtil.createFloatBuffer(index);
        FloatBuffer angleBuffer = BufferUtil.createFloatBuffer(index);

        ((Buffer) verticesBuffer).position(0);
        ((Buffer) pointBuffer).position(0);
        ((Buffer) angleBuffer).position(0);

        verticesBuffer.put(data, 0, n);
        pointBuffer.put(pixelData, 0, index);
        angleBuffer.put(angleData, 0, index);

        // In hit mode the brush alpha, divided by 255, is passed to the cache in addition to the
        // colour's own alpha.
        if (isHit) {
            alpha = this.alpha / 255.0F;
            renderCache.setAlpha(alpha);
        }

        renderCache.drawBuffers(verticesBuffer, pointBuffer, angleBuffer, isHit);

        ((Buffer) verticesBuffer).clear();
        ((Buffer) pointBuffer).clear();
        ((Buffer) angleBuffer).clear();
    }


    /**
     * Draws only the given points, using the path just for its rotation anchor and check
     * rectangle. allDirtyRegion is dereferenced without a null check, so it must be non-null.
     * Sizes come straight from the pressure curve with no extra factor, and null entries are
     * skipped.
     */
    public void drawPoints(GLRenderCache renderCache, SerPath path, ArrayList<SerPoint> points, RectF allDirtyRegion, boolean isHit) {
        // Copies of both lists are taken, so the loop is not affected if the caller changes the
        // originals.
        List<SerPoint> drawPoints = new ArrayList<>(path.getDrawPoints());
        ArrayList<SerPoint> points1 = new ArrayList<>(points);

        int maxPointSize = points1.size();
        renderCache.setOffset(0, 0);
        int length = points1.size();
        
        renderCache.setBitmaps(getTextures());

        float red = ((this.color & 255)) / 255.0F;
        float green = ((this.color >> 8 & 255)) / 255.0F;
        float blue = ((this.color >> 16 & 255)) / 255.0F;
        float alpha = ((this.color >>> 24)) / 255.0F;

        RectF bigDrawRect = path.getCheckRectF(allDirtyRegion, true);

        this.pressureCurve.getSizeFactor();
        float x = -1, y = -1;
        if (path.downPoint == null) {
            x = drawPoints.get(0).x;
            y = drawPoints.get(0).y;
        } else {
            x = path.downPoint.x;
            y = path.downPoint.y;
        }

        float[] data = new float[maxPointSize * 4];
        float[] pixelData = new float[maxPointSize];
        float[] angleData = new float[maxPointSize];

        int index = 0;
        float x1, y1, width, orientation, tilt, pressure;
        int angleX;
        float alphaValue;
        int textureIndex;

        //循环传入的坐标点
        for (int i = 0; i < length; ++i) {
            SerPoint point = points1.get(i);
            if (point == null
                    || (point.getStatusFlag() == 1)
                    || !(allDirtyRegion.isEmpty()) && !bigDrawRect.contains(point.x, point.y)) {
                continue;
            }

            orientation = point.orientation;
            x1 = point.x;
            y1 = point.y;
            pressure = point.pressure;
            tilt = point.tilt;

            width = this.pressureCurve.computeSize(pressure, tilt);
            angleX = this.scaledDistance(x1, y1, new PointF(x, y));
            alphaValue = this.pressureToAlpha(pressure);
            textureIndex = this.textureIndex(angleX);
            // Derives scale from baseWidth and the height of the first texture, which therefore
            // must be loaded.
            this.scale = baseWidth / textures[0].getHeight();
            data[index * 4] = x1;
            data[index * 4 + 1] = y1;
            data[index * 4 + 2] = width;
            data[index * 4 + 3] = alphaValue;

            pixelData[index] = textureIndex + 1.0F;
            angleData[index] = (-angleX);
            ++index;
        }

        renderCache.setPoints(new float[]{red, green, blue, alpha});

        int n = index * 4;
        FloatBuffer verticesBuffer = BufferUtil.createFloatBuffer(n);
        FloatBuffer pointBuffer = BufferUtil.createFloatBuffer(index);
        FloatBuffer angleBuffer = BufferUtil.createFloatBuffer(index);

        ((Buffer) verticesBuffer).position(0);
        ((Buffer) pointBuffer).position(0);
        ((Buffer) angleBuffer).position(0);

        verticesBuffer.put(data, 0, n);
        pointBuffer.put(pixelData, 0, index);
        angleBuffer.put(angleData, 0, index);

        if (isHit) {
            alpha = this.alpha / 255.0F;
            renderCache.setAlpha(alpha);
        }

        renderCache.drawBuffers(verticesBuffer, pointBuffer, angleBuffer, isHit);
        ((Buffer) verticesBuffer).clear();
        ((Buffer) pointBuffer).clear();
        ((Buffer) angleBuffer).clear();
    }

    /**
     * Merges the paths from startIndex to endIndex, both inclusive, into one buffer set and one
     * draw call. The first loop sums their point counts so a single set of arrays can hold every
     * point. Each path keeps its own rotation anchor and check rectangle.
     */
    public void drawPaths(GLRenderCache renderCache, List<SerPath> paths, int startIndex, int endIndex, RectF debug_all_min_rectf, float debug_max_square) {
        // 计算总点数
        int maxPointSize = 0;
        for (int p = startIndex; p <= endIndex; p++){
            maxPointSize += paths.get(p).getDrawPoints().size();
        }

        float red = ((this.color & 255)) / 255.0F;
        float green = ((this.color >> 8 & 255)) / 255.0F;
        float blue = ((this.color >> 16 & 255)) / 255.0F;
        float alpha = ((this.color >>> 24)) / 255.0F;

        float[] data = new float[maxPointSize * 4];
        float[] pixelData = new float[maxPointSize];
        float[] angleData = new float[maxPointSize];

        int index = 0;
        // 遍历路径列表
        for (int i = startIndex; i <= endIndex; i++){
            SerPath path = paths.get(i);
            List<SerPoint> drawPoints = new ArrayList<>(paths.get(i).getDrawPoints());

            float x = -1, y = -1;
            if (path.downPoint == null) {
                x = path.getDrawPoints().get(0).x;
                y = path.getDrawPoints().get(0).y;
            } else {
                x = path.downPoint.x;
                y = path.downPoint.y;
            }

            float x1, y1, width, orientation, pressure;
            int angleX;
            float alphaValue;
            int textureIndex;
            try {
                renderCache.setOffset(0, 0);
                int length = drawPoints.size();
                // The bitmaps are set again for each path, which leaves the same six textures in
                // place every time.
                renderCache.setBitmaps(getTextures());

                RectF bigDrawRect = path.getCheckRectF(debug_all_min_rectf, true);

                this.pressureCurve.getSizeFactor();
                //遍历path的点
               for (int j = 0; j < length; ++j) {
                    SerPoint point = drawPoints.get(j);
                    if (point.getStatusFlag() == 1 || debug_all_min_rectf != null && !debug_all_min_rectf.isEmpty() && !bigDrawRect.contains(point.x, point.y)) {
                        continue;
                    }
                    orientation = point.orientation;
                    x1 = point.x;
                    y1 = point.y;
                    width = this.pressureCurve.computeSize(point.pressure, point.tilt) * debug_max_square;
                    pressure = point.pressure;
                    angleX = this.scaledDistance(x1, y1, new PointF(x, y));
                    alphaValue = this.pressureToAlpha(pressure);
                    textureIndex = this.textureIndex(angleX);
                    data[index * 4] = x1;
                    data[index * 4 + 1] = y1;
                    data[index * 4 + 2] = width;
                    data[index * 4 + 3] = alphaValue;
                    pixelData[index] = textureIndex + 1.0F;
                    angleData[index] = -angleX;
                    ++index;
                }
            } catch (Exception e) {
                // skip the rest of this path on error
            }
        }

        renderCache.setPoints(new float[]{red, green, blue, alpha});

        // The brush alpha is applied only when the controller's debug flag is set; the draw call
        // that follows always uses non-hit mode.
        if (PaintViewController.debugEnabled) {
            alpha = this.alpha / 255.0F;
            renderCache.setAlpha(alpha);
        }

        int n = index * 4;
        FloatBuffer verticesBuffer = BufferUtil.createFloatBuffer(n);
        FloatBuffer pointBuffer = BufferUtil.createFloatBuffer(index);
        FloatBuffer angleBuffer = BufferUtil.createFloatBuffer(index);

        ((Buffer) verticesBuffer).position(0);
        ((Buffer) pointBuffer).position(0);
        ((Buffer) angleBuffer).position(0);

        verticesBuffer.put(data, 0, n);
        pointBuffer.put(pixelData, 0, index);
        angleBuffer.put(angleData, 0, index);
        renderCache.drawBuffers(verticesBuffer, pointBuffer, angleBuffer, false);
        ((Buffer) verticesBuffer).clear();
        ((Buffer) pointBuffer).clear();
        ((Buffer) angleBuffer).clear();
    }

    // 纹理加载
    public final boolean loadTextures(Bitmap[] bitmaps, String[] paths) {
        // Every slot is attempted even after a failure, so one missing resource does not stop the
        // others from loading. paths must be at least as long as bitmaps.
        boolean allLoad = true;
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = loadTexture(paths[i]);
            if(bitmaps[i] == null) {
                allLoad = false;
            }
        }
        return allLoad;
    }

    /**
     * Resolves the path as a classpath resource. It returns null for a null
     * or empty path, a missing resource, or data that BitmapFactory cannot decode.
     */
    public final Bitmap decodeAsset(String assetPath) {
        if (assetPath == null || assetPath.equals("")) {
            return null;
        }
        return DrawToolFactory.loadBitmap(assetPath);
    }
}
