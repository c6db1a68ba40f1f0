/*
 * Provides per-pen colour and darken-mode decisions, drawing of voice strokes into a given
 * rectangle, bitmap rounding values and a pen-size adjustment hook.
 */
package com.dordabex.paintview.interfaces;

import android.graphics.Point;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;

public interface PenColorInterface {
    /**
     * PenColorGetterBase names this parameter penType.
     */
    int getPenColor(int penColor);

    boolean isMarkWithDarkenMode(int penType, int penColor);

    /**
     * 语音笔迹的绘制
     * @param voicePath 笔迹路径
     * @param outRect 图片位置
     * @param penColor 笔色
     * @param canvas 画布
     */
    void drawAudioPath(String voicePath, RectF outRect, int penColor, IInkCanvas canvas);

    Point getBitmapRound(int w, int h);

    int getBitmapRoundColor();

    int getBitmapRoundPix();

    float refractPenSize(float penSize, int flag, boolean h);
}
