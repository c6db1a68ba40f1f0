/*
 * Turns stroke points into a flat float array of vertices and hands it, with colour and size
 * settings, to a GLRenderCache for sprite drawing. configure creates or reuses one shared static
 * instance, replaces its pressure calculator and copies size, colour, alpha and the enabled flag
 * from a PenProp. It must run before any draw method, because each draw reads
 * instance.pressureMapper. The three draw methods differ only in where their points come from (one
 * path, a loose point list, or an inclusive range of paths) and in how alpha and the FBO flag are
 * chosen.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.pen.render.opengl.utils.BufferUtil;
import com.dordabex.paintview.pen.stroke.PressureWidthCalculator;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.PaintViewController;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class LinePenRenderer {
    /**
     * Passed as the first width argument to drawSegment; configure never assigns it, so it stays 0
     * unless a caller sets it directly.
     */
    public float baseWidth;
    /**
     * Pen max size minus min size, so a pen from 2 to 10 gives 8.
     */
    public float sizeRange;
    public float minSize;
    public int color;
    public PressureWidthCalculator pressureMapper;
    public float width;
    /**
     * Pen alpha from the PenProp; the draw methods divide it by 255, so it is expected in 0..255
     * (128 gives about 0.502).
     */
    public float alpha;
    public boolean enabled;
    /**
     * Single shared renderer; configure fills it in place, so every holder of the reference sees
     * the latest pen settings.
     */
    public static LinePenRenderer instance;

    /**
     * Creates the shared instance only on the first call; every later call overwrites all settings
     * on that same object, including a new PressureWidthCalculator built from prop and width.
     */
    public static LinePenRenderer configure(PenProp prop, float width, boolean enabled) {
        if (instance == null) {
            instance = new LinePenRenderer();
        }
        instance.pressureMapper = new PressureWidthCalculator(prop, width);
        instance.sizeRange = prop.getMaxSize() - prop.getMinSize();
        instance.minSize = prop.getMinSize();
        instance.color = prop.getColor();
        instance.width = width;
        instance.alpha = prop.getAlpha();
        instance.enabled = enabled;
        return instance;
    }

    // -------------------------------------------------------
    //  单条路径渲染
    // -------------------------------------------------------
    public void drawPath(GLRenderCache ctx, SerPath path, float avgWidth, boolean addToFbo) {
        ctx.setOffset(0, 0);
        int total = path.getDrawPoints().size();

        float[] colorA = new float[4];
        float[] colorB = new float[4];
        float[] colorC = new float[4];

        // Colour comes from the path itself, not from the configured color field.
        int c = path.getPenColor();
        int rgb = c & 0xFFFFFF;
        // The ARGB channels go to [0] red, [1] green, [2] blue and [3] alpha; >>> keeps the top
        // byte unsigned, so 0x80FF0000 gives {1, 0, 0, 0.502}.
        colorA[0] = (c >> 16 & 0xFF) / 255.0f;
        colorA[1] = (c >> 8 & 0xFF) / 255.0f;
        colorA[2] = (c & 0xFF) / 255.0f;
        colorA[3] = (c >>> 24) / 255.0f;

        // colorB is an identical copy of colorA.
        colorB[0] = colorA[0];
        colorB[1] = colorA[1];
        colorB[2] = colorA[2];
        colorB[3] = colorA[3];

        // colorC repeats the channels from rgb, whose top byte is masked off, so colorC[3] is
        // always 0.
        colorC[0] = (rgb >> 16 & 0xFF) / 255.0f;
        colorC[1] = (rgb >> 8 & 0xFF) / 255.0f;
        colorC[2] = (rgb & 0xFF) / 255.0f;
        colorC[3] = (rgb >>> 24) / 255.0f;

        // Sized for every point at four floats each; skipped points leave the tail unused and only
        // the first idx floats are copied out. With 3 points of which one has status flag 1, raw
        // holds 12 floats and idx ends at 8, which is two vertices.
        float[] raw = new float[total * 4];
        int idx = 0;
        ArrayList<SerPoint> copy = new ArrayList<>(path.getDrawPoints());

        // Iterates a snapshot copy rather than the path's own list, leaving out points with status
        // flag 1.
        for (SerPoint pt : copy) {
            if (pt.getStatusFlag() == 1) {
                continue;
            }
            raw[idx++] = pt.x;
            raw[idx++] = pt.y;
            raw[idx++] = pt.pressure;
            // The fourth component is a constant 1.0 for every vertex.
            raw[idx++] = 1.0f;
        }

        // Reads the calculator through the static instance with both inputs 0, so one size serves
        // the whole stroke while per-point pressure travels in the vertex data.
        float size = instance.pressureMapper.computeSize(0f, 0f);
        // Uses the caller's avgWidth; drawPoints passes the configured width in this slot instead.
        ctx.drawSegment(baseWidth, size, sizeRange, avgWidth, 2, colorA, colorB, colorC);

        // The buffer holds exactly idx floats, so filtered points take no space.
        FloatBuffer buf = BufferUtil.createFloatBuffer(idx);
        buf.put(raw, 0, idx);

        // Pen alpha is applied only when drawing into the FBO.
        if (addToFbo) {
            ctx.setAlpha(alpha / 255.0f);
        }
        ctx.drawSprite(buf, addToFbo);
        buf.clear();
    }

    // -------------------------------------------------------
    //  点列渲染
    // -------------------------------------------------------
    public void drawPoints(GLRenderCache ctx, SerPath stroke, ArrayList<SerPoint> pts,
                           RectF area, boolean addToFbo) {
        ctx.setOffset(0, 0);
        int total = pts.size();

        float[] colorA = new float[4];
        float[] colorB = new float[4];
        float[] colorC = new float[4];

        int c = stroke.getPenColor();
        int rgb = c & 0xFFFFFF;
        colorA[0] = (c >> 16 & 0xFF) / 255.0f;
        colorA[1] = (c >> 8 & 0xFF) / 255.0f;
        colorA[2] = (c & 0xFF) / 255.0f;
        colorA[3] = (c >>> 24) / 255.0f;

        colorB[0] = colorA[0];
        colorB[1] = colorA[1];
        colorB[2] = colorA[2];
        colorB[3] = colorA[3];

        colorC[0] = (rgb >> 16 & 0xFF) / 255.0f;
        colorC[1] = (rgb >> 8 & 0xFF) / 255.0f;
        colorC[2] = (rgb & 0xFF) / 255.0f;
        colorC[3] = (rgb >>> 24) / 255.0f;

        float[] raw = new float[total * 4];
        int idx = 0;

        // Unlike drawPath, null entries are skipped as well, and the list is iterated directly
        // without a copy.
        for (SerPoint pt : pts) {
            if (pt == null || pt.getStatusFlag() == 1) {
                continue;
            }
            raw[idx++] = pt.x;
            raw[idx++] = pt.y;
            raw[idx++] = pt.pressure;
            raw[idx++] = 1.0f;
        }

        float size = instance.pressureMapper.computeSize(0f, 0f);
        // Uses the width stored by configure, where drawPath and drawPaths take it from the
        // caller.
        ctx.drawSegment(baseWidth, size, sizeRange, this.width, 2, colorA, colorB, colorC);

        FloatBuffer buf = BufferUtil.createFloatBuffer(idx);
        buf.put(raw, 0, idx);

        if (addToFbo) {
            ctx.setAlpha(alpha / 255.0f);
        }
        ctx.drawSprite(buf, addToFbo);
        buf.clear();
    }

    // -------------------------------------------------------
    //  批量路径渲染
    // -------------------------------------------------------
    public void drawPaths(GLRenderCache ctx, List<SerPath> strokes, int from, int to, float avgWidth) {
        ctx.setOffset(0, 0);
        // Counts points over the inclusive range from..to so one array covers every stroke; from
        // must still be a valid index, because its colour is read below.
        int total = 0;
        for (int i = from; i <= to; i++) {
            total += strokes.get(i).getDrawPoints().size();
        }

        float[] colorA = new float[4];
        float[] colorB = new float[4];
        float[] colorC = new float[4];

        // Only the first stroke's colour is read, so every stroke in the range is drawn in that
        // colour.
        int c = strokes.get(from).getPenColor();
        int rgb = c & 0xFFFFFF;
        colorA[0] = (c >> 16 & 0xFF) / 255.0f;
        colorA[1] = (c >> 8 & 0xFF) / 255.0f;
        colorA[2] = (c & 0xFF) / 255.0f;
        colorA[3] = (c >>> 24) / 255.0f;

        colorB[0] = colorA[0];
        colorB[1] = colorA[1];
        colorB[2] = colorA[2];
        colorB[3] = colorA[3];

        colorC[0] = (rgb >> 16 & 0xFF) / 255.0f;
        colorC[1] = (rgb >> 8 & 0xFF) / 255.0f;
        colorC[2] = (rgb & 0xFF) / 255.0f;
        colorC[3] = (rgb >>> 24) / 255.0f;

        float[] raw = new float[total * 4];
        int idx = 0;

        for (int i = from; i <= to; i++) {
            SerPath path = strokes.get(i);
            ArrayList<SerPoint> copy = new ArrayList<>(path.getDrawPoints());

            for (SerPoint pt : copy) {
                if (pt.getStatusFlag() == 1) {
                    continue;
                }
                raw[idx++] = pt.x;
                raw[idx++] = pt.y;
                raw[idx++] = pt.pressure;
                raw[idx++] = 1.0f;
            }
        }

        float size = instance.pressureMapper.computeSize(0f, 0f);
        ctx.drawSegment(baseWidth, size, sizeRange, avgWidth, 2, colorA, colorB, colorC);

        // Alpha here depends on the global debug flag rather than an FBO argument, and drawSprite
        // below is always called with false.
        if (PaintViewController.debugEnabled) {
            ctx.setAlpha(alpha / 255.0f);
        }

        FloatBuffer buf = BufferUtil.createFloatBuffer(idx);
        buf.put(raw, 0, idx);
        ctx.drawSprite(buf, false);
        buf.clear();
    }
}
