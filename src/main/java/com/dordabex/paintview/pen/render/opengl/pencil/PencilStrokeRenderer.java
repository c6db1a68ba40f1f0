/*
 * Builds a pencil-like stroke for an OpenGL renderer by expanding every input point into a
 * jittered 4 by 8 cloud of textured sprites. getInstance configures one shared renderer from a
 * brush and loads two sets of ten grain textures once. drawPath, drawPathPoints and drawPaths then
 * walk stroke points, skip flagged or clipped ones, and fill parallel arrays of position, depth,
 * width, size index and angle. Jitter comes from a sine-based noise seeded by each sprite's offset
 * from the stroke's down point, so the same stroke always reproduces the same grain. Because brush
 * state lives in instance fields, getInstance must run with the right brush before any draw call.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.utils.BufferUtil;
import com.dordabex.paintview.pen.stroke.SineWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;
import shared.util.math.grid.GridMath;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PencilStrokeRenderer {
    /**
     * Shared renderer returned by getInstance; it is created lazily outside any lock, and every
     * getInstance call overwrites its brush fields.
     */
    public static PencilStrokeRenderer instance = null;
    /**
     * Float approximation of π used to convert between radians and degrees in the draw methods.
     */
    public float pi = 3.1415927F;
    /**
     * Rebuilt by each getInstance call from the brush and scale; it supplies the per-point sprite
     * size through computeSize and a size factor through getSizeFactor.
     */
    public SineWidthCalculator pressureModel;
    public float size;//笔刷大小
    public float sizeRange;
    public float minSize;
    /**
     * Floor returned by pressureToWidth when the pressure's 0.6 power times widthScale falls below
     * it.
     */
    public float minWidth = 0.453725F;//最小压力
    public float widthScale = 1.0f;//缩放倍数
    public int color;//笔刷颜色
    public float scale;//缩放比例
    public float alpha;//透明度
    /**
     * Sizes the two static texture arrays, while getBitmaps and the path arrays each assume
     * exactly ten entries.
     */
    public static int textureCount = 10;
    /**
     * Written as the third float of every vertex and recomputed per point, so after a draw it
     * holds the last drawn point's value.
     */
    public float depth;
    /**
     * Point orientation in degrees, recomputed per point in drawPath and drawPathPoints and added
     * into each sprite's angle.
     */
    public float orientationDeg;
    public boolean clipEnabled;
    /**
     * Brush rotation in degrees, added to each point's orientation in drawPath and drawPaths.
     */
    public float rotateAngle;

    /**
     * Filled once by getInstance; every entry must decode before texture loading counts as done.
     */
    public static final Bitmap[] pencilBitmaps = new Bitmap[textureCount];
    public static final Bitmap[] tiltBitmaps = new Bitmap[textureCount];
    /**
     * Set to tiltBitmaps by getInstance; getBitmaps and the height lookups read it, so it must
     * hold at least ten entries before drawing.
     */
    public Bitmap[] bitmaps = null;
    /**
     * The leading slash makes Class.getResourceAsStream resolve each path from the classpath root;
     * entry n is decoded into slot n of the matching bitmap array.
     */
    public static final String[] pencilPaths = {"/assets/penceil4/P01.png", "/assets/penceil4/P02.png", "/assets/penceil4/P03.png", "/assets/penceil4/P04.png", "/assets/penceil4/P05.png", "/assets/penceil4/P06.png", "/assets/penceil4/P07.png", "/assets/penceil4/P08.png", "/assets/penceil4/P09.png", "/assets/penceil4/P10.png"};
    public static final String[] tiltPaths = {"/assets/pencilTiltBig/P01.png", "/assets/pencilTiltBig/P02.png", "/assets/pencilTiltBig/P03.png", "/assets/pencilTiltBig/P04.png", "/assets/pencilTiltBig/P05.png", "/assets/pencilTiltBig/P06.png", "/assets/pencilTiltBig/P07.png", "/assets/pencilTiltBig/P08.png", "/assets/pencilTiltBig/P09.png",  "/assets/pencilTiltBig/P10.png"};
    
    /**
     * Draws every draw point of one path as a single batch; scale scales the sprite depth,
     * and overLayer picks the brush alpha over the color's top byte and is passed on to
     * drawMarkBlend.
     */
    public void drawPath(GLRenderCache drawCanvas, SerPath path, RectF boundRect, float scale, boolean overLayer) {
        int p = path.getDrawPoints().size();
        int penColor = this.color;
        // The mask receives the color's red, green and blue, with the top byte as alpha
        // unless overLayer selects the brush alpha.
        float red = (penColor >> 16 & 0xFF) / 255.0F;
        float green = (penColor >> 8 & 0xFF) / 255.0F;
        float blue = (penColor & 0xFF) / 255.0F;
        float alpha =  (penColor >>> 24) / 255.0F;
        ArrayList points = new ArrayList(path.getDrawPoints());
        // Noise seeds and texture phase are measured from the path's down point, or from its first
        // draw point when no down point is set.
        float downX = (path.downPoint == null) ? (((SerPoint) points.get(0)).x) : path.downPoint.x;
        float downY = (path.downPoint == null) ? (((SerPoint) points.get(0)).y) : path.downPoint.y;
        // Each point yields 4 rows times 8 columns = 32 sprites with four vertex floats plus one
        // size index and one angle each; a 10-point path reserves 320 sprites.
        float[] vertices = new float[p * 4 * 32];
        float[] sizeIndex = new float[p * 8 * 4];
        float[] sizeAngle = new float[p * 8 * 4];
        int i = 0;
        // Any exception inside, such as a missing bitmap, ends the loop; sprites already written
        // are kept and drawn below.
        try {
            drawCanvas.setOffset(0.0F, 0.0F);
            int s = points.size();
            drawCanvas.setMaskBitmaps(getBitmaps());
            this.pressureModel.getSizeFactor();
            // Reading the height throws here if the first bitmap is missing, so in that case
            // nothing is written.
            int bitmapHeight = this.bitmaps[0].getHeight();
            RectF renderRect = path.getCheckRectF(boundRect, true);
            for (int b1 = 0; b1 < s; ++b1) {
                SerPoint serPoint = (SerPoint) points.get(b1);
                // Points with status flag 1 are skipped, and when a non-empty clip rect is given,
                // so are points outside the rect that getCheckRectF derives from it.
                if (serPoint.getStatusFlag() == 1 ||
                        boundRect != null && !boundRect.isEmpty() &&
                        !renderRect.contains(serPoint.x, serPoint.y)) {
                    continue;
                }
                float x = serPoint.x;
                float y = serPoint.y;
                this.orientationDeg = serPoint.orientation * 180.0F / pi;
                // Example: a point 1 unit right of the down point gives sqrt((π*100)^2) ≈ 314.16,
                // truncated to 314; then 314 / 3 = 104 and 104 % 10 = 4, so sizeIndex becomes 5.
                // Indices always fall between 1 and 10.
                float distance = distanceDegrees(x, y, downX, downY);
                int i2 = Math.abs((int) distance / 3 % 10);
                float f16 = this.pressureModel.computeSize(serPoint.pressure, serPoint.tilt);
                float f17 = pressureToWidth(serPoint.pressure);
                // One eighth of the computed size serves as both the grid spacing and the jitter
                // amplitude for this point's sprites.
                float cellSize = f16 / 8;

                // The bitmap height cancels out, so depth equals cellSize times 1.5 times scale up
                // to float rounding.
                this.depth = cellSize / bitmapHeight * 1.5F * bitmapHeight * scale;
                float orientation = serPoint.orientation;
                // The brush rotation is converted from degrees to radians and added to the point's
                // orientation, which is already in radians.
                float cos = (float) Math.cos((this.rotateAngle / 180) * pi + orientation);
                float sin = (float) Math.sin((this.rotateAngle / 180) * pi + orientation);
                for (int b2 = 0; b2 < 4; ++b2) {
                    // Rows come from gridCoordinate with 2.0 around y and columns with 4.0 around
                    // x, both spaced by cellSize.
                    float f22 = GridMath.gridCoordinate(2.0F, b2, cellSize, y);
                    for (int b3 = 0; b3 < 8; ++b3) {
                        float f23 = GridMath.gridCoordinate(4.0F, b3, cellSize, x);
                        // The seed mixes the cell indices with the cell's offset from the down
                        // point, truncated toward zero to one decimal place, so identical input
                        // always gives identical jitter.
                        float f24 = b2 * b3 * 313.0F + ((int) ((f22 - downY) * 10.0F) / 10.0F + (int) ((f23 - downX) * 10.0F) / 10.0F);
                        // noise always returns a value in [0, 1).
                        float f25 = noise(f24);
                        // The first cell keeps its noise at or below 0.5, so its jitter is never
                        // positive.
                        if (b2 == 0 && b3 == 0 && f25 > 0.5D)
                            f25 -= 0.5F;
                        double d2 = f17;
                        // If the last cell's noise is under 0.5, it is pinned to 0.5, which gives
                        // zero jitter, and its width drops to about 0.7 of the pressure width.
                        if (b2 == 3 && b3 == 7 && f25 < 0.5D) {
                            d2 *= 0.699999988079071D;
                            f25 = 0.5F;
                        }
                        // Jitter in [-0.5, 0.5) times cellSize is added equally to x and y; the offset
                        // from the point is then rotated and moved back onto the point.
                        float f26 = f25 - 0.5F;
                        float f27 = f23 + f26 * cellSize - x;
                        float f28 = f22 + f26 * cellSize - y;
                        float f31 = f27 * cos - f28 * sin + x;
                        float f32 = f27 * sin + f28 * cos + y;
                        vertices[i * 4 + 0] = f31;
                        vertices[i * 4 + 1] = f32;
                        vertices[i * 4 + 2] = this.depth;
                        // Width ramps across the columns: column 0 gets 0.2 of d2 and column 7
                        // gets 0.9 of it.
                        vertices[i * 4 + 3] = (float) ((1.0D - (8 - b3) * 0.8D / 8) * d2);
                        sizeIndex[i] = (1 + i2);
                        // The angle is the negated sum of the distance value and the orientation
                        // in degrees.
                        sizeAngle[i] = -(distance + this.orientationDeg);
                        ++i;
                    }
                }
            } 
        } catch (Exception e) {
            // stop at the first failure and draw what was collected so far
        } 
        // Buffers are sized to the sprites actually written, which is fewer than reserved when
        // points were skipped or the loop stopped early.
        FloatBuffer fb1 = BufferUtil.createFloatBuffer(i * 4);
        FloatBuffer fb2 = BufferUtil.createFloatBuffer(i);
        FloatBuffer fb3 = BufferUtil.createFloatBuffer(i);
        fb1.position(0);
        fb2.position(0);
        fb3.position(0);
        fb1.put(vertices, 0, i * 4);
        fb2.put(sizeIndex, 0, i);
        fb3.put(sizeAngle, 0, i);
        if (overLayer) {
            drawCanvas.setMask(new float[] { red, green, blue, this.alpha / 255.0F });
        }else {
            drawCanvas.setMask(new float[] { red, green, blue, alpha });
        }
        // One draw call covers the whole path; the clear calls afterwards only reset each buffer's
        // position and limit.
        drawCanvas.drawMarkBlend(fb1, fb2, fb3,overLayer);
        fb1.clear();
        fb2.clear();
        fb3.clear();
    }

    /**
     * Draws a given list of points that belong to a path, and returns early while textures are
     * pending, on an empty list, or when the first point has no owning path. The grid matches
     * drawPath, but the distance is divided by the size factor, only the point orientation rotates
     * sprites, and depth has no scale factor.
     */
    public void drawPathPoints(GLRenderCache drawCanvas, SerPath path, ArrayList<SerPoint> pointList, RectF boundRect, boolean overLayer) {
        if (texturesPending == true) {
            return;
        }
        if (pointList.size() == 0) {
            return;
        }
        if (((SerPoint)pointList.get(0)).serPath == null) {
            return;
        }

        ArrayList points = new ArrayList<SerPoint>(pointList);
        int p = points.size();
        int penColor = this.color;
        float red = (penColor >> 16 & 0xFF) / 255.0F;
        float green = (penColor >> 8 & 0xFF) / 255.0F;
        float blue = (penColor & 0xFF) / 255.0F;
        float alpha =  (penColor >>> 24) / 255.0F;
        float[] vertices = new float[p * 4 * 32];
        float[] sizeIndex = new float[p * 8 * 4];
        float[] sizeAngle = new float[p * 8 * 4];
        int i = 0;
        try {
            drawCanvas.setOffset(0.0F, 0.0F);
            drawCanvas.setMaskBitmaps(getBitmaps());
            PointF downPoint = path.downPoint;
            // Without a down point, the path's first draw point is used, or the first given point
            // if the path has none yet; a new PointF is filled so the path is not changed.
            if (downPoint == null) {
                downPoint = new PointF();
                List<SerPoint> drawPoints = path.getDrawPoints();
                if (drawPoints.size() == 0) {
                    downPoint.x = (((SerPoint) points.get(0)).x);
                    downPoint.y = (((SerPoint) points.get(0)).y);
                }else {
                    downPoint.x = (((SerPoint) drawPoints.get(0)).x);
                    downPoint.y = (((SerPoint) drawPoints.get(0)).y);
                }
            }
            float downX = downPoint.x;
            float downY = downPoint.y;
            float sizeFactor = this.pressureModel.getSizeFactor();
            RectF renderRect = path.getCheckRectF(boundRect, true);
            SerPoint serPoint = null;
            for (int b1 = 0; b1 < p; ++b1) {
                serPoint = (SerPoint) points.get(b1);
                if (serPoint == null) {
                    continue;
                }
                if (serPoint.getStatusFlag() == 1 ||
                        boundRect != null && !boundRect.isEmpty() &&
                        !renderRect.contains(serPoint.x, serPoint.y)) {
                    continue;
                }
                float x = serPoint.x;
                float y = serPoint.y;
                this.orientationDeg = serPoint.orientation * 180.0F / pi;
                // All coordinates are divided by getSizeFactor first; with a factor of 2, an
                // offset of 2 units gives the same 314 that 1 unit gives with a factor of 1.
                float distance = distanceDegrees(x / sizeFactor, y / sizeFactor, downX / sizeFactor, downY / sizeFactor);
                int i2 = Math.abs((int) distance / 3 % 10);
                this.bitmaps[0].getWidth();
                int bitmapHeight = this.bitmaps[0].getHeight();
                float f16 = this.pressureModel.computeSize(serPoint.pressure, serPoint.tilt);
                float f17 = pressureToWidth(serPoint.pressure);
                float cellSize = f16 / 8;
                // Height cancels here too, leaving cellSize times 1.5 up to rounding.
                this.depth = cellSize / bitmapHeight * 1.5F * bitmapHeight;
                // (int)(8 * 0.5) = 4 rows, matching the 4 by 8 grid of drawPath.
                int rowCount = (int) (8 * 0.5D);
                // The rotation uses the point's orientation alone; rotateAngle does not enter
                // here.
                float cos = (float) Math.cos(serPoint.orientation);
                float sin = (float) Math.sin(serPoint.orientation);
                for (int b2 = 0; b2 < rowCount; ++b2) {
                    float f22 = GridMath.gridCoordinate(8 * 0.25F, b2, cellSize, y);
                    for (int b3 = 0; b3 < 8; ++b3) {
                        float f23 = GridMath.gridCoordinate(8 * 0.5F, b3, cellSize, x);
                        float f24 = b2 * b3 * 313.0F + ((int) ((f22 - downY) * 10.0F) / 10.0F + (int) ((f23 - downX) * 10.0F) / 10.0F);
                        float f25 = noise(f24);
                        if (b2 == 0 && b3 == 0 && f25 > 0.5D) {
                            f25 -= 0.5F;
                        }
                        double d2 = f17;
                        if (b2 == rowCount - 1 && b3 == 7 && f25 < 0.5D) {
                            d2 *= 0.699999988079071D;
                            f25 = 0.5F;
                        }
                        // (f25 * 2 - 1) * 0.5 equals f25 - 0.5, the same jitter range as drawPath.
                        float f26 = (f25 * 2.0F - 1.0F) * 0.5F;
                        float f27 = f23 + f26 * cellSize - x;
                        float f28 = f22 + f26 * cellSize - y;
                        float f31 = f27 * cos - f28 * sin + x;
                        float f32 = f27 * sin + f28 * cos + y;
                        vertices[i * 4 + 0] = f31;
                        vertices[i * 4 + 1] = f32;
                        vertices[i * 4 + 2] = this.depth;
                        vertices[i * 4 + 3] = (float) ((1.0D - (8 - b3) * 0.8D / 8) * d2);
                        sizeIndex[i] = (1 + i2);
                        sizeAngle[i] = -(distance + this.orientationDeg);
                        ++i;
                    }
                }
            }
        } catch (Exception e) {
            // stop at the first failure and draw what was collected so far
        }
        FloatBuffer fb1 = BufferUtil.createFloatBuffer(i * 4);
        FloatBuffer fb2 = BufferUtil.createFloatBuffer(i);
        FloatBuffer fb3 = BufferUtil.createFloatBuffer(i);
        fb1.position(0);
        fb2.position(0);
        fb3.position(0);
        fb1.put(vertices, 0, i * 4);
        fb2.put(sizeIndex, 0, i);
        fb3.put(sizeAngle, 0, i);
        if (overLayer) {
            drawCanvas.setMask(new float[] { red, green, blue, this.alpha / 255.0F });
        }else {
            drawCanvas.setMask(new float[] { red, green, blue, alpha });
        }
        drawCanvas.drawMarkBlend(fb1, fb2, fb3,overLayer);
        fb1.clear();
        fb2.clear();
        fb3.clear();
    }

    /**
     * Returns the shared renderer after loading the textures once and copying the brush settings
     * into it. scale scales the size and feeds the pressure model, and clipEnabled is stored
     * as clipEnabled.
     */
    public static PencilStrokeRenderer getInstance(PenProp penProp, float scale, boolean clipEnabled) {
        if (instance == null)
            instance = new PencilStrokeRenderer();
      
        // Textures load under the class lock with a second check, so only one thread decodes them.
        // If either set fails to decode fully, the flag stays true, the next call retries, and
        // drawPathPoints draws nothing in the meantime.
        if (texturesPending) {
            synchronized (PencilStrokeRenderer.class) {
                if (texturesPending && instance.loadBitmaps(pencilBitmaps, pencilPaths) && instance.loadBitmaps(tiltBitmaps, tiltPaths))
                    texturesPending = false;
            }
        }
        // All drawing uses the tilt set.
        instance.bitmaps = tiltBitmaps;
        // Each call overwrites every brush field on the shared instance, so the latest getInstance
        // call decides how later draws look.
        instance.pressureModel = new SineWidthCalculator(penProp, scale);
        instance.size = penProp.getSize() * scale;
        instance.sizeRange = penProp.getMaxSize() - penProp.getMinSize();
        instance.minSize = penProp.getMinSize();
        instance.color = penProp.getColor();
        instance.scale = scale;
        instance.alpha = penProp.getAlpha();
        instance.clipEnabled = clipEnabled;
        instance.rotateAngle = penProp.getRotateAngle();
        return instance;
    }

    /**
     * Fractional part via floor, always in [0, 1), also for negative input: fract(-0.25) = 0.75.
     */
    public double fract(double value) {
        return value - Math.floor(value);
    }

     /**
      * Example: pressure 0.5 gives 0.5^0.6 ≈ 0.66, which is kept; 0.2 gives about 0.38 and 0 gives
      * 0, and both are raised to minWidth. For negative pressure Math.pow returns NaN, which fails
      * the comparison and is returned as is.
      */
     public float pressureToWidth(float pressure) {
        float f = (float) ( Math.pow(pressure, 0.6D) * this.widthScale);
        return (f < this.minWidth) ? this.minWidth : f;
    }

    /**
     * Scales the distance between the two points by π*100, truncates it and reduces it modulo 360,
     * so the result lies in 0 to 359; an offset of (3, 4) gives 5 * 314.16 ≈ 1570.8, then 1570 %
     * 360 = 130.
     */
    public final int distanceDegrees(float x1, float y1, float x2, float y2) {
        double dx = (x2 - x1) * Math.PI * 100.0D;
        double dy = (y2 - y1) * Math.PI * 100.0D;
        return (int) ( (long)Math.sqrt(dx * dx + dy * dy) % 360L );
    }

    /**
     * Decodes up to twice and returns null only if both attempts fail.
     */
    public Bitmap getBitmap(String assetPath) {
        Bitmap bitmap = decodeAsset(assetPath);
        if (bitmap == null)
            bitmap = decodeAsset(assetPath);
        return bitmap;
    }

    /**
     * Returns a new list of the first ten entries of bitmaps, and throws if that array is shorter.
     */
    public List<Bitmap> getBitmaps() {
        ArrayList<Bitmap> arrayList = new ArrayList();
        for (byte b = 0; b < 10; b++)
            arrayList.add(this.bitmaps[b]);
        return arrayList;
    }

    /**
     * Draws the paths from index startIndex through endIndex inclusive as one batch, with each
     * path measured from its own down point; the blend flag is always true.
     */
    public void drawPaths(GLRenderCache drawCanvas, List<SerPath> list, int startIndex, int endIndex, RectF boundRect, float scale) {
        System.currentTimeMillis();
        int p = 0;
        int b = startIndex;
        // The draw points of every path in range are summed first so one set of arrays can hold
        // every sprite.
        while (b <= endIndex) {
            p += list.get(b).getDrawPoints().size();
            b++;
        }
        int penColor = this.color;
        float red = (penColor >> 16 & 0xFF) / 255.0F;
        float green = (penColor >> 8 & 0xFF) / 255.0F;
        float blue = (penColor & 0xFF) / 255.0F;
        float alpha =  (penColor >>> 24) / 255.0F;
        drawCanvas.setMaskBitmaps(getBitmaps());
        int b1 = 0;
        float[] vertices = new float[p * 4 * 32];
        float[] sizeIndex = new float[p * 8 * 4];
        float[] sizeAngle = new float[p * 8 * 4];
        for (int b3 = startIndex; b3 <= endIndex; b3++) {
            SerPath serPath = list.get(b3);
            ArrayList points = new ArrayList(list.get(b3).getDrawPoints());
            float downX = (list.get(b3).downPoint == null) ? (list.get(b3).getDrawPoints().get(0).x) : list.get(b3).downPoint.x;

            float downY = (list.get(b3).downPoint == null) ? (list.get(b3).getDrawPoints().get(0).y) : list.get(b3).downPoint.y;
            // A failure inside skips only the rest of this path; sprites already written stay, and
            // later paths continue writing at b1.
            try {
                drawCanvas.setOffset(0.0F, 0.0F);
                int s = points.size();
                float sizeFactor = this.pressureModel.getSizeFactor();
                int bitmapHeight = this.bitmaps[0].getHeight();
                RectF renderRect = serPath.getCheckRectF(boundRect, true);
                for (int b4 = 0; b4 < s; ++b4) {
                    SerPoint serPoint = (SerPoint) points.get(b4);
                    if (serPoint.getStatusFlag() == 1 ||
                            boundRect != null && !boundRect.isEmpty() &&
                            !renderRect.contains(serPoint.x, serPoint.y)) {
                        continue;
                    }
                    float x = serPoint.x;
                    float y = serPoint.y;
                    // The distance is computed inline, divided by the size factor and not reduced
                    // modulo 360. For distance = 314.16: /3 = 104.72, % 10 = 4.72, cast to 4, so the
                    // size index is 5.
                    double dx = (downX - x) / sizeFactor * pi * 100.0F;
                    double dy = (downY - y) / sizeFactor * pi * 100.0F;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    int i2 = (int) Math.abs(distance / 3.0F % 10);
                    float f15 = this.pressureModel.computeSize(serPoint.pressure, serPoint.tilt);
                    float f16 = pressureToWidth(serPoint.pressure);
                    float cellSize = f15 / 8;
      
                    this.depth = cellSize / bitmapHeight * 1.5F * bitmapHeight * scale;
                    float orientation = serPoint.orientation;
                    float cos = (float) Math.cos((this.rotateAngle / 180) * pi + orientation);
                    float sin = (float) Math.sin((this.rotateAngle / 180) * pi + orientation);
                    for (int b5 = 0; b5 < 4; ++b5) {
                        float f21 = GridMath.gridCoordinate(2.0F, b5, cellSize, y);
                        for (int b6 = 0; b6 < 8; ++b6) {
                            float f22 = GridMath.gridCoordinate(4.0F, b6, cellSize, x);
                            float f23 = b5 * b6 * 313.0F + ((int) ((f21 - downY) * 10.0F) / 10.0F + (int) ((f22 - downX) * 10.0F) / 10.0F);
                            float f24 = noise(f23);
                            if (b5 == 0 && b6 == 0 && f24 > 0.5D)
                                f24 -= 0.5F;
                            double d3 = f16;
                            if (b5 == 3 && b6 == 7 && f24 < 0.5D) {
                                d3 *= 0.699999988079071D;
                                f24 = 0.5F;
                            }
                            float f26 = f24 - 0.5F;
                            float f27 = f22 + f26 * cellSize - x;
                            float f28 = f21 + f26 * cellSize - y;
                            float f31 = f27 * cos - f28 * sin + x;
                            float f32 = f27 * sin + f28 * cos + y;
                            vertices[b1 * 4 + 0] = f31;
                            vertices[b1 * 4 + 1] = f32;
                            vertices[b1 * 4 + 2] = this.depth;
                            vertices[b1 * 4 + 3] = (float) ((1.0D - (8 - b6) * 0.8D / 8) * d3);
                            sizeIndex[b1] = (1 + i2);
                            sizeAngle[b1] = -(distance + orientation * 180.0F / pi);
                            b1++;
                        }
                    }
                }
            } catch (Exception e) {
                // skip the rest of this path and go on with the next one
            }
        }
        FloatBuffer fb1 = BufferUtil.createFloatBuffer(b1 * 4);
        FloatBuffer fb2 = BufferUtil.createFloatBuffer(b1);
        FloatBuffer fb3 = BufferUtil.createFloatBuffer(b1);
        fb1.position(0);
        fb2.position(0);
        fb3.position(0);
        fb1.put(vertices, 0, b1 * 4);
        fb2.put(sizeIndex, 0, b1);
        fb3.put(sizeAngle, 0, b1);
        // The alpha source here follows PaintViewController.debugEnabled rather than a parameter.
        if (PaintViewController.debugEnabled) {
            drawCanvas.setMask(new float[] { red, green, blue, this.alpha / 255.0F });
        }else {
            drawCanvas.setMask(new float[] { red, green, blue, alpha });
        }
        drawCanvas.drawMarkBlend(fb1, fb2, fb3,true);
        fb1.clear();
        fb2.clear();
        fb3.clear();
    }

    /**
     * Decodes every path into the matching slot and keeps going after a failure; it returns false
     * if any slot ends up null. The path array must be at least as long as the bitmap array.
     */
    public final boolean loadBitmaps(Bitmap[] targets, String[] assetPaths) {
        boolean allLoaded = true;
        for (byte b = 0; b < targets.length; b++) {
            targets[b] = getBitmap(assetPaths[b]);
            if (targets[b] == null)
                allLoaded = false; 
        } 
        return allLoaded;
    }

    /**
     * Takes the fractional part of sin(x) scaled by a fixed constant, giving a value in [0, 1)
     * that depends only on x.
     */
    public float noise(float seed)         {
        return (float) fract(Math.sin(seed) * 43758.5453123D);
    }

    /**
     * Returns null for a null or empty path or a missing resource; otherwise it returns
     * BitmapFactory.decodeStream's result, which is null when the data cannot be decoded.
     */
    public final Bitmap decodeAsset(String assetPath) {
        if (assetPath == null || assetPath.equals("")) {
            return null;
        }
        return DrawToolFactory.loadBitmap(assetPath);
    }

    static {
        // Static initializers run in source order, and the field below has no initializer, so this
        // value stands until getInstance loads the textures; adding an initializer to that
        // declaration would overwrite it.
        texturesPending = true;
    }

    /**
     * Cleared only by getInstance once both texture sets have decoded; drawPathPoints reads it to
     * skip drawing until then.
     */
    public static boolean texturesPending;
}
