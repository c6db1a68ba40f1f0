/*
 * Draws strokes as textured points using a brush bitmap, with one point size per call and
 * per-point pressure reshaped by pressureCurve. configure creates one shared static instance,
 * loading the bitmap only then, and on every call refreshes its width calculator, sizes, colour,
 * alpha and enabled flag from a PenProp. Each draw method packs x, y and a quantised pressure
 * value per point into a FloatBuffer, sets bitmap, colour and size on the GLRenderCache, then
 * picks drawMark or drawMask by the configured colour. The methods differ in point source and in
 * how alpha and the FBO flag are chosen.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class BrushPenRenderer {
    public float minSize;
    public float sizeRange;
    public int color;
    public SimpleWidthCalculator pressureCalc;
    public float pressureScale;
    public float alpha;
    public boolean enabled;
    public Bitmap brushBitmap;
    /**
     * Upper clamp for pressureCurve and the factor it scales by; exactly twice minValue.
     */
    public float maxValue = 0.2360784f * 2.0f;
    /**
     * Lower clamp: pressureCurve never returns less than this value.
     */
    public float minValue = 0.2360784f;
    public static BrushPenRenderer instance;

    /**
     * The bitmap is loaded only when the instance is first created; later calls keep it and just
     * replace the calculator and pen settings.
     */
    public static BrushPenRenderer configure(PenProp prop, float scale, boolean enabled) {
        if (instance == null) {
            instance = new BrushPenRenderer();
            instance.brushBitmap = instance.loadBitmap(instance.getBrushPath());
        }
        instance.pressureCalc = new SimpleWidthCalculator(prop, scale);
        instance.sizeRange = prop.getMaxSize() - prop.getMinSize();
        instance.minSize = prop.getMinSize();
        instance.color = prop.getColor();
        instance.pressureScale = scale;
        instance.alpha = prop.getAlpha();
        instance.enabled = enabled;
        return instance;
    }

    // -------------------------------------------------------
    //  压力曲线
    // -------------------------------------------------------
    public float pressureCurve(float pressure) {
        // Squares pressure, scales by maxValue, then clamps into [minValue, maxValue]. Pressure
        // 0.8 gives 0.64 * 0.4721568 ≈ 0.3022, which is in range; 0.5 gives about 0.118 and is
        // raised to minValue; 1 or more gives maxValue; a negative value maps like its positive
        // counterpart because it is squared.
        double p = Math.pow(pressure, 2.0) * maxValue;
        return p < minValue ? minValue : (p > maxValue ? maxValue : (float) p);
    }

    // -------------------------------------------------------
    //  画笔贴图加载
    // -------------------------------------------------------
    public Bitmap loadBitmap(String path) {
        // Tries the asset twice and returns null if both attempts fail.
        Bitmap bmp = loadAsset(path);
        if (bmp == null) {
            bmp = loadAsset(path);
        }
        return bmp;
    }

    /**
     * The leading slash makes getResourceAsStream resolve this from the classpath root rather than
     * from this class's package.
     */
    public String getBrushPath() {
        return "/assets/brush_mark_4.png";
    }

    // -------------------------------------------------------
    //  单条路径渲染
    // -------------------------------------------------------
    public void drawPath(GLRenderCache ctx, SerPath path, RectF bounds, float scale, boolean addToFbo) {
        ctx.setOffset(0f, 0f);
        int size = path.getDrawPoints().size();
        // Three floats per point: x, y and quantised pressure; skipped points leave unwritten room
        // at the end.
        FloatBuffer vBuf = BufferUtil.createFloatBuffer(size * 3);
        FloatBuffer cBuf = BufferUtil.createFloatBuffer(size);
        vBuf.position(0);
        cBuf.position(0);

        ctx.setBitmap(brushBitmap);

        // Colour comes from the configured color field, not from the path; channels are read as
        // ARGB, with >>> keeping alpha in 0..255.
        int c = color;
        float r = (c >> 16 & 0xFF) / 255.0f;
        float g = (c >> 8 & 0xFF) / 255.0f;
        float b = (c & 0xFF) / 255.0f;
        float a = (c >>> 24) / 255.0f;

        // One size for the whole call: the calculator with both inputs 0, times the scale
        // argument; drawPoints leaves out this multiplication.
        float brushSize = instance.pressureCalc.computeSize(0f, 0f) * scale;

        // Iterates a snapshot copy, leaving out null points and points with status flag 1.
        ArrayList<SerPoint> pts = new ArrayList<>(path.getDrawPoints());
        for (SerPoint pt : pts) {
            if (pt == null) {
                continue;
            }
            if (pt.getStatusFlag() == 1) {
                continue;
            }

            vBuf.put(pt.x);
            vBuf.put(pt.y);
            float pr = 1.0f * pressureCurve(pt.pressure);
            // Quantises to steps of 1/255 by truncation: 0.3022 * 255 = 77.06, truncated to 77,
            // giving 77/255 ≈ 0.3020.
            vBuf.put((int) (pr * 255.0f) / 255.0f);
        }

        // Passes colour and brush size; the third argument is always 0 here.
        ctx.setPointsRange(new float[]{r, g, b, a}, brushSize, 0.0f);
        if (addToFbo) {
            ctx.setAlpha(alpha / 255.0f);
        }

        // A colour of -1 has every bit set, so r, g, b and a all come out as 1.0; only that value
        // goes to drawMask, every other colour to drawMark.
        if (this.color != -1) {
            ctx.drawMark(vBuf, addToFbo);
        } else {
            ctx.drawMask(vBuf, addToFbo);
        }

        // The offset is reset again after drawing, so later draws also start from zero.
        ctx.setOffset(0f, 0f);
        vBuf.clear();
        cBuf.clear();
    }

    // -------------------------------------------------------
    //  批量路径渲染
    // -------------------------------------------------------
    public void drawPaths(GLRenderCache ctx, List<SerPath> strokes, int from, int to, RectF bounds, float scale) {
        ctx.setOffset(0f, 0f);
        int size = 0;
        // Counts points over the inclusive range from..to so one buffer holds every stroke; all
        // strokes share the configured colour and one brush size.
        for (int i = from; i <= to; i++) {
            size += strokes.get(i).getDrawPoints().size();
        }

        FloatBuffer vBuf = BufferUtil.createFloatBuffer(size * 3);
        FloatBuffer cBuf = BufferUtil.createFloatBuffer(size);
        vBuf.position(0);
        cBuf.position(0);

        ctx.setBitmap(brushBitmap);

        int c = color;
        float r = (c >> 16 & 0xFF) / 255.0f;
        float g = (c >> 8 & 0xFF) / 255.0f;
        float b = (c & 0xFF) / 255.0f;
        float a = (c >>> 24) / 255.0f;

        float brushSize = instance.pressureCalc.computeSize(0f, 0f) * scale;

        for (int i = from; i <= to; i++) {
            SerPath path = strokes.get(i);
            ArrayList<SerPoint> pts = new ArrayList<>(path.getDrawPoints());

            for (SerPoint pt : pts) {
                if (pt != null) {
                    if (pt.getStatusFlag() == 1) {
                        continue;
                    }

                    vBuf.put(pt.x);
                    vBuf.put(pt.y);
                    float pr = 1.0f * pressureCurve(pt.pressure);
                    vBuf.put((int) (pr * 255.0f) / 255.0f);
                }
            }
        }

        ctx.setPointsRange(new float[]{r, g, b, a}, brushSize, 0.0f);
        // Alpha is gated by the global debug flag here, and the FBO flag passed below is always
        // false.
        if (PaintViewController.debugEnabled) {
            ctx.setAlpha(alpha / 255.0f);
        }

        if (this.color != -1) {
            ctx.drawMark(vBuf, false);
        } else {
            ctx.drawMask(vBuf, false);
        }

        ctx.setOffset(0f, 0f);
        vBuf.clear();
        cBuf.clear();
    }

    // -------------------------------------------------------
    //  点列渲染
    // -------------------------------------------------------
    public void drawPoints(GLRenderCache ctx, List<SerPoint> pts, RectF bounds, boolean addToFbo) {
        ctx.setOffset(0f, 0f);
        FloatBuffer vBuf = BufferUtil.createFloatBuffer(pts.size() * 3);
        vBuf.position(0);

        ctx.setBitmap(brushBitmap);

        int c = color;
        float r = (c >> 16 & 0xFF) / 255.0f;
        float g = (c >> 8 & 0xFF) / 255.0f;
        float b = (c & 0xFF) / 255.0f;
        float a = (c >>> 24) / 255.0f;

        // Not multiplied by a scale, unlike drawPath and drawPaths.
        float brushSize = instance.pressureCalc.computeSize(0f, 0f);

        for (SerPoint pt : pts) {
            if (pt != null) {
                if (pt.getStatusFlag() == 1) {
                    continue;
                }

                vBuf.put(pt.x);
                vBuf.put(pt.y);
                float pr = 1.0f * pressureCurve(pt.pressure);
                vBuf.put((int) (pr * 255.0f) / 255.0f);
            }
        }

        ctx.setPointsRange(new float[]{r, g, b, a}, brushSize, 0.0f);
        // Alpha follows the debug flag here too, while addToFbo is still passed through to
        // drawMark or drawMask.
        if (PaintViewController.debugEnabled) {
            ctx.setAlpha(alpha / 255.0f);
        }

        if (this.color != -1) {
            ctx.drawMark(vBuf, addToFbo);
        } else {
            ctx.drawMask(vBuf, addToFbo);
        }

        ctx.setOffset(0f, 0f);
        vBuf.clear();
    }

    /**
     * Returns null for a null or empty name or for a resource that cannot be found; otherwise
     * returns what BitmapFactory.decodeStream yields, which is null if the data cannot be decoded.
     */
    public final Bitmap loadAsset(String assetName) {
        if (assetName == null || assetName.equals("")) {
            return null;
        }
        return DrawToolFactory.loadBitmap(assetName);
    }
}
