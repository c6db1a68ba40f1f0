/*
 * Routes drawing to one of seven renderers by an integer pen type, keeping each renderer in a
 * static field. initRenderers must run for a pen type before anything of that type is drawn, since
 * the draw methods call straight into the field and an unset field throws NullPointerException.
 * Three entry points cover a single path, a loose point list and an inclusive range of paths; the
 * range version reads the type from its first stroke only.
 */
package com.dordabex.paintview.pen.render.opengl.pencil;

import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.pen.render.opengl.GLRenderCache;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class PenRenderDispatcher {
    /**
     * All of these stay null until initRenderers assigns them.
     */
    public static SolidStrokeRenderer solidRenderer;
    public static BrushMarkRenderer dotRenderer;
    public static LinePenRenderer linePenRenderer;
    public static PencilStrokeRenderer markerRenderer;
    public static BrushPenRenderer brushRenderer;
    public static PathMarkRenderer textureRenderer;
    public static PencilBrush glowRenderer;


    /**
     * Types 5, 6 and any unlisted value draw nothing; for type 2, scale arrives in LinePenRenderer
     * as its avgWidth argument.
     */
    public static void drawByType(int type, GLRenderCache ctx, SerPath path, RectF bounds,
                                  float scale, boolean addToFbo) {
        if (type == 1) {
            solidRenderer.drawPath(ctx, path, scale, addToFbo);
        } else if (type == 2) {
            linePenRenderer.drawPath(ctx, path, scale, addToFbo);
        } else if (type == 7) {
            glowRenderer.drawPath(ctx, path, bounds, scale, addToFbo);
        } else if (type == 3) {
            markerRenderer.drawPath(ctx, path, bounds, scale, addToFbo);
        } else if (type == 4) {
            dotRenderer.drawPath(ctx, path, bounds, scale, addToFbo);
        } else if (type == 9) {
            brushRenderer.drawPath(ctx, path, bounds, scale, addToFbo);
        } else if (type == 8) {
            textureRenderer.drawPath(ctx, path, bounds, scale, addToFbo);
        }
    }

    /**
     * Only the renderer matching the pen's internal type is configured; the others keep their
     * earlier settings, so switching pens does not reset them.
     */
    public static void initRenderers(PenProp pen, float scale, boolean isMask) {
        int type = pen.getInternalPenType();
        switch (type) {
            case 1:
                solidRenderer = SolidStrokeRenderer.obtain(pen, scale, isMask);
                break;

            case 2:
                linePenRenderer = LinePenRenderer.configure(pen, scale, isMask);
                break;

            case 3:
                markerRenderer = PencilStrokeRenderer.getInstance(pen, scale, isMask);
                break;

            case 4:
                dotRenderer = BrushMarkRenderer.obtain(pen, scale, isMask);
                // 贯穿：类型 4 同时配置笔刷渲染器
            case 9: // 笔刷
                brushRenderer = BrushPenRenderer.configure(pen, scale, isMask);
                break;

            // Types 5 and 6 configure nothing, and none of the dispatch methods has a branch for
            // them, so drawing them does nothing.
            case 5:
            case 6:
            default:
                break;

            case 7:
                glowRenderer = PencilBrush.configure(pen, scale, isMask);
                break;

            // This is the last case, so no break is needed.
            case 8:
                textureRenderer = PathMarkRenderer.obtain(pen, scale, isMask);
        }
    }

    /**
     * Argument lists differ per renderer: types 4, 9 and 8 receive only the points, without the
     * owning path.
     */
    public static void drawPointsByType(GLRenderCache ctx, int type, SerPath path,
                                        ArrayList<SerPoint> points, RectF bounds, boolean addToFbo) {
        if (type == 1) {
            solidRenderer.drawPointList(ctx, path, points, bounds, addToFbo);
        } else if (type == 2) {
            linePenRenderer.drawPoints(ctx, path, points, bounds, addToFbo);
        } else if (type == 7) {
            glowRenderer.drawPoints(ctx, path, points, bounds, addToFbo);
        } else if (type == 3) {
            markerRenderer.drawPathPoints(ctx, path, points, bounds, addToFbo);
        } else if (type == 4) {
            dotRenderer.drawPointList(ctx, points, bounds, addToFbo);
        } else if (type == 9) {
            brushRenderer.drawPoints(ctx, points, bounds, addToFbo);
        } else if (type == 8) {
            textureRenderer.drawPointList(ctx, points, bounds, addToFbo);
        }
    }

    public static void drawPathsByType(GLRenderCache ctx, List<SerPath> strokes, int from, int to,
                                       RectF bounds, float scale) {
        // The type comes only from strokes.get(from), so every stroke in from..to goes to that one
        // renderer even if later strokes have other types.
        int type = strokes.get(from).getInternalPenType();
        if (type == 1) {
            solidRenderer.drawPathRange(ctx, strokes, from, to, scale);
        } else if (type == 2) {
            linePenRenderer.drawPaths(ctx, strokes, from, to, scale);
        } else if (type == 7) {
            glowRenderer.drawPaths(ctx, strokes, from, to, bounds, scale);
        } else if (type == 3) {
            markerRenderer.drawPaths(ctx, strokes, from, to, bounds, scale);
        } else if (type == 4) {
            dotRenderer.drawPathRange(ctx, strokes, from, to, bounds, scale);
        } else if (type == 9) {
            brushRenderer.drawPaths(ctx, strokes, from, to, bounds, scale);
        } else if (type == 8) {
            // Type 8 is called without the scale argument.
            textureRenderer.drawPathRange(ctx, strokes, from, to, bounds);
        }
    }
}
