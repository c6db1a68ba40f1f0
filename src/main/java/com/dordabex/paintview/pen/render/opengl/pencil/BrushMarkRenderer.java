/*
 * Renders strokes by stamping a brush texture at each kept point: every point becomes an x, y and
 * mapped-pressure triple, and the whole batch is drawn with one bitmap, colour, size and rotation
 * set on a GLRenderCache. obtain keeps a single static instance, loads the brush bitmap from the
 * classpath only when that instance is first created, and builds a fresh SimpleWidthCalculator
 * plus pen fields on every call. All draw methods share the same order: reset offset, bind the
 * bitmap, set colour, size and angle with setPointsRange, fill the buffer, then call drawMarkBlend
 * for any colour except opaque white, which goes through drawMask.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.brush.DrawToolFactory;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.utils.BufferUtil;
import com.dordabex.paintview.pen.stroke.SimpleWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class BrushMarkRenderer {

    /**
     * Shared instance; its brush bitmap is loaded once, while the pen fields are replaced on each
     * obtain.
     */
    public static BrushMarkRenderer instance = null;
    public float minWidth;
    public float sizeRange;
    public float penScale;
    public int penColor;
    /**
     * Filled from the same getter as rotateAngle; only rotateAngle is passed to setPointsRange.
     */
    public float rotateAngleDeg;
    public float alpha;
    public float rotateAngle;
    public boolean fading = false;
    /**
     * May be null when the resource could not be read on either attempt.
     */
    public Bitmap brushBitmap;
    /**
     * Rebuilt on each obtain; the draw methods call computeSize(0, 0) on it to get one base pen
     * size for the whole batch.
     */
    public SimpleWidthCalculator dynamics;
    /**
     * Lower clamp for mapPressure; maxFactor is set once at construction to twice this value and
     * is the upper clamp.
     */
    public float minFactor = 0.2360784f;
    public float maxFactor = minFactor * 2;
    public static BrushMarkRenderer obtain(PenProp penProp, float effectiveScale, boolean erase) {
        if (instance == null) {
            instance = new BrushMarkRenderer();
            instance.brushBitmap = instance.loadBitmap(instance.getBitmapPath());
        }
        instance.dynamics = new SimpleWidthCalculator(penProp, effectiveScale);
        instance.sizeRange = penProp.getMaxSize() - penProp.getMinSize();
        instance.minWidth = penProp.getMinSize();
        instance.penColor = penProp.getColor();
        instance.penScale = effectiveScale;
        instance.alpha = penProp.getAlpha();
        instance.rotateAngle = penProp.getRotateAngle();
        instance.rotateAngleDeg = penProp.getRotateAngle();
        instance.fading = erase;

        return instance;
    }

    /**
     * Squares the pressure and scales it by maxFactor, then clamps to minFactor..maxFactor.
     * Because maxFactor is twice minFactor, any pressure below about 0.707 hits the lower clamp:
     * 0.5 gives 0.25 * maxFactor, which is half of minFactor, so minFactor is returned, while 1.0
     * returns maxFactor.
     */
    public float mapPressure(float pressure) {
        double r = Math.pow(pressure,2) * maxFactor;
        if (r < minFactor) {
            return minFactor;
        }
        if (r > maxFactor) {
            return maxFactor;
        }
        return (float) r;
    }

    /**
     * Makes one retry when the first read returns null; the result is still null if both reads
     * fail.
     */
    public Bitmap loadBitmap(String brushPath) {
        Bitmap brushBitmap = readBitmap(brushPath);
        return brushBitmap != null ? brushBitmap : readBitmap(brushPath);
    }

    public String getBitmapPath() {
        // The leading slash makes getResourceAsStream resolve this from the classpath root.
        return "/assets/brush_mark_58.png";
    }

    /**
     * Draws one path; when boundRect is non-null and non-empty, only points inside
     * path.getCheckRectF(boundRect, true) are kept.
     */
    public void drawPath(GLRenderCache drawCanvas, SerPath path, RectF boundRect , float scale, boolean erase) {
        drawCanvas.setOffset(0,0);

        int pointsCount = path.getDrawPoints().size();
        drawCanvas.setBitmap(brushBitmap);
        float r = ((penColor >> 16) & 0xFF) / 255.0f; // r
        float g = ((penColor >> 8) & 0xFF) / 255.0f; // g
        float b = (penColor & 0xFF) / 255.0f; // b
        float a = (penColor >>> 24) / 255.0f;

        float[] result = new float[pointsCount * 3];
        int pointsNum = 0;
        // Here the base size is multiplied by scale; drawPointList uses the unscaled size.
        float penSize = instance.dynamics.computeSize(0, 0 ) * scale;
        ArrayList<SerPoint> pointList = new ArrayList<>(path.getDrawPoints());
        for (SerPoint point : pointList) {
            if(point!= null && point.getStatusFlag() != 1
                    && (boundRect == null || boundRect.isEmpty() || path.getCheckRectF(boundRect,true).contains(point.x,point.y))){
                result[pointsNum * 3 + 0] = point.x;
                result[pointsNum * 3 + 1] = point.y;
                result[pointsNum * 3 + 2] = mapPressure(point.pressure);
                pointsNum++;
            }
        }
        drawCanvas.setPointsRange(new float[]{r, g, b,a}/*color*/, penSize/*size*/, rotateAngle);
        FloatBuffer buffer  = BufferUtil.createFloatBuffer(pointsNum * 3);
        buffer.position(0);
        buffer.put(result,0,pointsNum * 3);
        // The pen alpha is applied only while the debug flag is set.
        if (PaintViewController.debugEnabled) {
            drawCanvas.setAlpha(alpha / 255f);
        }

        // Compares the full colour int, so white with any alpha other than fully opaque still goes
        // through drawMarkBlend.
        if (this.penColor != Color.WHITE) {
            drawCanvas.drawMarkBlend(buffer , erase);
        } else {
            drawCanvas.drawMask(buffer , erase);
        }
        drawCanvas.setOffset(0,0);
        buffer.clear();
    }


    /**
     * Merges every path from startIndex to endIndex inclusive into one batch with erase always
     * false; points are kept whenever they are non-null and not flagged 1.
     */
    public void drawPathRange(GLRenderCache drawCanvas, List<SerPath> list, int startIndex, int endIndex, RectF boundRect, float scale) {
        drawCanvas.setOffset(0,0);

        int sum = 0;
        // Counts all points, including ones the later loop skips, so sum is an upper bound for the
        // array size.
        for(int i = startIndex; i <= endIndex; i++){
            sum += list.get(i).getDrawPoints().size();
        }

        drawCanvas.setBitmap(brushBitmap);

        float r = ((penColor >> 16) & 0xFF) / 255.0f; // r
        float g = ((penColor >> 8) & 0xFF) / 255.0f; // g
        float b = (penColor & 0xFF) / 255.0f; // b
        float a = (penColor >>> 24) / 255.0f;

        float[] result = new float[sum * 3];

        int pointsNum = 0;
        float penSize = instance.dynamics.computeSize(0, 0) * scale;
        for(int i = startIndex; i <= endIndex; i++) {
            SerPath path = list.get(i);
            ArrayList<SerPoint> pointList = new ArrayList<>(path.getDrawPoints());
            for (SerPoint point : pointList) {
                if(point != null && point.getStatusFlag() != 1){
                    result[pointsNum * 3 + 0] = point.x;
                    result[pointsNum * 3 + 1] = point.y;
                    result[pointsNum * 3 + 2] = mapPressure(point.pressure);
                    pointsNum++;
                }
            }
        }

        drawCanvas.setPointsRange(new float[]{r, g, b,a}/*color*/, penSize/*size*/, rotateAngle);

        if (PaintViewController.debugEnabled) {
            drawCanvas.setAlpha(alpha / 255f);
        }
        FloatBuffer buffer  = BufferUtil.createFloatBuffer(pointsNum * 3);
        buffer.position(0);
        buffer.put(result,0 ,pointsNum * 3);

        if (this.penColor != Color.WHITE) {
            drawCanvas.drawMarkBlend(buffer , false);
        } else {
            drawCanvas.drawMask(buffer , false);
        }
        drawCanvas.setOffset(0,0);
        buffer.clear();
    }

    /**
     * Draws a loose point list at the unscaled base pen size, dropping null entries and points
     * flagged 1.
     */
    public void drawPointList(GLRenderCache drawCanvas, List<SerPoint> list, RectF boundRect, boolean erase) {
        drawCanvas.setOffset(0,0);

        int pointsCount = list.size();
        drawCanvas.setBitmap(brushBitmap);

        float r = ((penColor >> 16) & 0xFF) / 255.0f; // r
        float g = ((penColor >> 8) & 0xFF) / 255.0f; // g
        float b = (penColor & 0xFF) / 255.0f; // b
        float a = (penColor >>> 24) / 255.0f;

        float[] result = new float[pointsCount * 3];
        int pointsNum = 0;
        float penSize = instance.dynamics.computeSize(0, 0);

        for (SerPoint pp : list) {
            if(pp != null && pp.getStatusFlag() != 1){
                result[pointsNum * 3 + 0] = pp.x;
                result[pointsNum * 3 + 1] = pp.y;
                result[pointsNum * 3 + 2] = mapPressure(pp.pressure);
                pointsNum++;
            }
        }

        drawCanvas.setPointsRange(new float[]{r, g, b,a}/*color*/, penSize/*size*/, rotateAngle);
        if (PaintViewController.debugEnabled) {
            drawCanvas.setAlpha(alpha / 255f);
        }

        FloatBuffer buffer  = BufferUtil.createFloatBuffer(pointsNum * 3);
        buffer.position(0);
        buffer.put(result,0,pointsNum * 3);

        if (this.penColor != Color.WHITE) {
            drawCanvas.drawMarkBlend(buffer , erase);
        } else {
            drawCanvas.drawMask(buffer , erase);
        }

        drawCanvas.setOffset(0,0);
        buffer.clear();
    }

    /**
     * Returns null for a null or empty path, a missing resource, or data BitmapFactory cannot
     * decode.
     */
    public final Bitmap readBitmap(String imagePath){
        if (imagePath == null || imagePath.equals("")) {
            return null;
        }
        return DrawToolFactory.loadBitmap(imagePath);
    }
}
