/*
 * Applies an SDK PenProp to a drawing engine. The SDK's PenProp.TYPE_* pen codes differ from the
 * engine's HwPenType codes (the SDK's ballpoint 5 is the engine's brush 5), so toEnginePen maps one
 * to the other before the engine sees a pen type.
 */
package com.telsario.penEngine.impl_android.entity;

import com.dordabex.paintview.widget.AsaDrawEngine;
import com.dordabex.paintview.widget.HwPenType;
import com.telsario.penEngine.sdk.draw.PenProp;

public class PenEntFactory {

    /**
     * Maps a PenProp.TYPE_* code to the engine's HwPenType code; both erasers become the engine's
     * eraser, and an unknown code gives the plain pen.
     */
    public static int toEnginePen(int penType) {
        switch (penType) {
            case PenProp.TYPE_PEN_MARK:
                return HwPenType.MARK;
            case PenProp.TYPE_PEN_PENCIL:
                return HwPenType.PENCIL;
            case PenProp.TYPE_PEN_BALL:
                return HwPenType.BALL_POINT;
            case PenProp.TYPE_PEN_MARK_SHAPE:
                return HwPenType.MARK_PATH;
            case PenProp.TYPE_PEN_WATER_COLOR:
                return HwPenType.WATER_COLOR;
            case PenProp.TYPE_ERASER_LINE:
            case PenProp.TYPE_ERASER_POINT:
                return HwPenType.ERASER;
            default:
                return HwPenType.PEN;
        }
    }

    /**
     * Sets the pen type first, since the engine sizes a pen by its type, then the color and
     * the size. The alpha is left alone while it is 0, the value of a PenProp nobody set it on.
     * The eraser mode hands a page's touches to its eraser: 2 removes a crossed stroke, 1 cuts
     * it, 0 draws.
     */
    public static void applyPenProp(AsaDrawEngine engine, PenProp prop, int penType) {
        if (engine == null || prop == null) {
            return;
        }
        engine.setPenType(toEnginePen(penType));
        engine.setEraserMode(penType == PenProp.TYPE_ERASER_LINE ? 2 : penType == PenProp.TYPE_ERASER_POINT ? 1 : 0);
        engine.setPenColor(prop.getColorIndex());
        engine.setPenSize(prop.getPenSize());
        if (prop.getAlpha() > 0) {
            engine.setPenAlpha(prop.getAlpha());
        }
    }
}
