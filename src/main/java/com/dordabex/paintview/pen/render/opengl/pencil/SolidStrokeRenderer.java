/*
 * Turns stroke points into packed x, y, pressure float triples and hands them to a GLRenderCache
 * for solid stroke drawing. obtain keeps one shared static instance and overwrites its size,
 * colour, scale, alpha and erase fields from a PenProp on every call, so obtain should run before
 * each draw call. Each draw method follows the same order: reset the cache offset, convert the
 * path's pen colour into color, border and fill arrays, set stroke parameters through drawStroke,
 * then submit the point buffer through drawBuffer.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.utils.BufferUtil;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class SolidStrokeRenderer {
    /**
     * Shared instance handed out by obtain; every obtain call rewrites its fields, so values from
     * an earlier pen do not survive.
     */
    public static SolidStrokeRenderer instance = null;
    /**
     * Passed as the first drawStroke argument; it starts at 0 and obtain does not change it.
     */
    public float baseWidth = 0f;
    public float minSize;
    /**
     * Maximum minus minimum pen size, e.g. sizes 2 to 10 give 8.
     */
    public float sizeRange;
    public float scale;
    public int penColor;
    public float alpha;
    public boolean fading = false;
    /**
     * Creates the instance on first use only, then copies the pen's current settings into it;
     * erase is stored in fading.
     */
    public static SolidStrokeRenderer obtain(PenProp penProp , float effectiveScale ,boolean erase) {
        if(instance == null){
            instance = new SolidStrokeRenderer();
        }
        instance.sizeRange = penProp.getMaxSize() - penProp.getMinSize();
        instance.minSize = penProp.getMinSize();
        instance.penColor = penProp.getColor();
        instance.scale = effectiveScale;
        instance.alpha = penProp.getAlpha();
        instance.fading = erase;
        return instance;
    }

    /**
     * Draws one path as a single batch with pen type 1 and scale multiplied by eraserScale; the
     * colour comes from the path, not from penColor.
     */
    public void drawPath(GLRenderCache drawCanvas, SerPath path, float eraserScale , boolean erase) {
        drawCanvas.setOffset(0,0);

        int pointsCount = path.getDrawPoints().size();
        float[] color = new float[4];
        float[] border = new float[4];
        float[] fill = new float[4];

        int alpha = path.getPenColor();
        int rgb = alpha & 0xFFFFFF; // Color without its original alpha
        // Red goes to slot 0 and the top byte (alpha) to slot 3, each divided by 255, e.g. a
        // top byte of 0xFF gives 1.0; border is an exact copy of color.
        color[0] = ((alpha >> 16) & 0xFF) / 255.0f;
        color[1] = ((alpha >> 8) & 0xFF) / 255.0f;
        color[2] = (alpha & 0xFF) / 255.0f;
        color[3] = (alpha >>> 24) / 255.0f;
        border[0] = color[0];
        border[1] = color[1];
        border[2] = color[2];
        border[3] = color[3];
        fill[0] = ((rgb >> 16) & 0xFF) / 255.0f; // r
        fill[1] = ((rgb >> 8) & 0xFF) / 255.0f; // g
        fill[2] = (rgb & 0xFF) / 255.0f; // b
        // Always 0, because the top byte was masked off rgb.
        fill[3] = (rgb >>> 24) / 255.0f;

        // Iterates a copy, so later changes to the path's own list do not affect this loop.
        ArrayList<SerPoint> points = new ArrayList<>(path.getDrawPoints());
        // Sized for every point, but points whose status flag is 1 are skipped, so only the first
        // pointsNum triples are filled and later used.
        float[] result = new float[pointsCount * 3];
        int pointsNum = 0;
        for (SerPoint point : points) {
            if (point.getStatusFlag() == 1)
                continue;
            result[pointsNum * 3 + 0] = point.x;
            result[pointsNum * 3 + 1] = point.y;
            result[pointsNum * 3 + 2] = point.pressure;
            pointsNum++;
        }

        drawCanvas.drawStroke(baseWidth, minSize, sizeRange, scale * eraserScale, 1, color, border, fill);
        // When erasing, the 0 to 255 alpha is scaled to 0 to 1, e.g. 128 becomes about 0.502.
        if (erase) {
            drawCanvas.setAlpha(this.alpha / 255f);
        }
        // Only the filled pointsNum triples are copied, so the unused tail of result is never
        // sent.
        FloatBuffer buffer  = BufferUtil.createFloatBuffer(pointsNum * 3);
        buffer.put(result,0,pointsNum * 3);
        drawCanvas.drawBuffer(buffer , pointsNum , erase);
        buffer.clear();
    }

    /**
     * Draws an arbitrary point list with the path's own pen type; null entries and points flagged
     * 1 are dropped. Minimum size and size range are divided by scale while scale is passed
     * unchanged, e.g. minSize 4 at scale 2 sends 2.
     */
    public void drawPointList(GLRenderCache drawCanvas, SerPath path, ArrayList<SerPoint> list, RectF boundRect, boolean erase) {
        long startTime = System.nanoTime();
        drawCanvas.setOffset(0,0);

        int pointsCount = list.size();
        float[] color = new float[4];
        float[] border = new float[4];
        float[] fill = new float[4];

        int alpha = path.getPenColor();
        int rgb = alpha;
        rgb &= 0xFFFFFF;
        color[0] = ((alpha >> 16) & 0xFF) / 255.0f;
        color[1] = ((alpha >> 8) & 0xFF) / 255.0f;
        color[2] = (alpha & 0xFF) / 255.0f;
        color[3] = (alpha >>> 24) / 255.0f;
        border[0] = color[0];
        border[1] = color[1];
        border[2] = color[2];
        border[3] = color[3];
        fill[0] = ((rgb >> 16) & 0xFF) / 255.0f; // r
        fill[1] = ((rgb >> 8) & 0xFF) / 255.0f; // g
        fill[2] = (rgb & 0xFF) / 255.0f; // b
        fill[3] = (rgb >>> 24) / 255.0f;

        int pointsNum = 0;
        float[] result = new float[pointsCount * 3];
        for (SerPoint pp : list) {
            if(pp!= null && pp.getStatusFlag() != 1){
                result[pointsNum * 3 + 0] = pp.x;
                result[pointsNum * 3 + 1] = pp.y;
                result[pointsNum * 3 + 2] = pp.pressure;
                pointsNum++;
            }
        }

        drawCanvas.drawStroke(baseWidth, minSize / scale, sizeRange / scale, scale, path.getInternalPenType() , color, border, fill);

        FloatBuffer buffer  = BufferUtil.createFloatBuffer(pointsNum * 3);
        buffer.put(result,0,pointsNum * 3);
        if (erase) {
            drawCanvas.setAlpha(this.alpha / 255f);
        }
        drawCanvas.drawBuffer(buffer , pointsNum , erase);
    }

    /**
     * Merges the paths from startIndex to endIndex inclusive into one buffer and one draw call,
     * always with erase false. Only the startIndex path's colour is used for the whole range.
     */
    public void drawPathRange(GLRenderCache drawCanvas, List<SerPath> list, int startIndex, int endIndex, float eraserScale) {
        drawCanvas.setOffset(0,0);

        int sum = 0;
        // Counts every point, including ones the second loop skips, so sum is an upper bound for
        // the array size.
        for(int i = startIndex; i <= endIndex; i++){
            sum += list.get(i).getDrawPoints().size();
        }

        float[] color = new float[4];
        float[] border = new float[4];
        float[] fill = new float[4];

        int alpha = list.get(startIndex).getPenColor();
        int rgb = alpha;
        rgb &= 0xFFFFFF;
        color[0] = ((alpha >> 16) & 0xFF) / 255.0f;
        color[1] = ((alpha >> 8) & 0xFF) / 255.0f;
        color[2] = (alpha & 0xFF) / 255.0f;
        color[3] = (alpha >>> 24) / 255.0f;
        border[0] = color[0];
        border[1] = color[1];
        border[2] = color[2];
        border[3] = color[3];
        fill[0] = ((rgb >> 16) & 0xFF) / 255.0f; // r
        fill[1] = ((rgb >> 8) & 0xFF) / 255.0f; // g
        fill[2] = (rgb & 0xFF) / 255.0f; // b
        fill[3] = (rgb >>> 24) / 255.0f;

        float[] result = new float[sum * 3];

        int pointsNum = 0;

        for(int i = startIndex; i <= endIndex; i++) {
            SerPath path = list.get(i);
            ArrayList<SerPoint> points = new ArrayList<>(path.getDrawPoints());
            for (SerPoint point : points) {
                if(point.getStatusFlag() == 1)
                    continue;
                result[pointsNum * 3 + 0] = point.x;
                result[pointsNum * 3 + 1] = point.y;
                result[pointsNum * 3 + 2] = point.pressure;
                pointsNum++;
            }
        }
        drawCanvas.drawStroke(baseWidth, minSize, sizeRange, scale * eraserScale, 1, color, border, fill);

        FloatBuffer buffer  = BufferUtil.createFloatBuffer(pointsNum * 3);
        buffer.put(result,0 ,pointsNum * 3);
        drawCanvas.drawBuffer(buffer , pointsNum, false);
        buffer.clear();
    }
}
