/*
 * Collects the paint view's integer codes as static constants grouped in nested classes: actions
 * on a selected shape, pen type, size, shape, style and input mode, plus default pen and canvas
 * settings. The only logic is intToStyle, which turns a stored PEN_STYLE int back into the
 * IInkPaint.Style enum used for painting, and DEFAULT.PEN_STYLE_DEFAULT matches its fallback.
 * Nothing here is instantiated or holds per-view state.
 */
package com.dordabex.paintview.config;

import android.graphics.Color;
import android.util.Log;

import com.dordabex.GDII.IInkPaint;

/**
 * Codes are only meaningful within their own group, because values repeat across groups:
 * PEN_SHAPE.TEXT and PEN_TYPE.PRESSURE_PEN_MARK are both 11, and PEN_SHAPE.CURV equals
 * PEN_MODE.FINGER. The RECT_SELECT_ACTION codes run 0 to 3 for delete, move, rotate and stretch of
 * a selected shape. DEFAULT.PEN_TYPE_DEFAULT is the one field that is not final, so any code may
 * reassign it and every later reader sees the new value.
 */
public class InkViewCfg {

    /**
     * 图形选中后点击删除
     */
    public static final int RECT_SELECT_ACTION_DELETE = 0;
    /**
     * 图形选中后拖动移动
     */
    public static final int RECT_SELECT_ACTION_MOVE = 1;
    /**
     * 图形选中后点击后旋转
     */
    public static final int RECT_SELECT_ACTION_ROTATE = 2;
    /**
     * 图形选中后点击后拉伸
     */
    public static final int RECT_SELECT_ACTION_STRETCH = 3;



    /**
     * Never returns null: FILL (0), STROKE (1) and FILL_AND_STROKE (2) map to the enum value of
     * the same name, and any other int, for example 5 or -1, logs an error and yields STROKE.
     */
    public static IInkPaint.Style intToStyle(int intStyle) {
        // The case labels are the PEN_STYLE constants themselves, so changing one of those values
        // changes how ints already stored are decoded.
        switch (intStyle) {
            case PEN_STYLE.FILL:
                return IInkPaint.Style.FILL;
            case PEN_STYLE.STROKE:
                return IInkPaint.Style.STROKE;
            case PEN_STYLE.FILL_AND_STROKE:
                return IInkPaint.Style.FILL_AND_STROKE;
            default:
                // Logging instead of throwing lets a bad code still produce a drawable style.
                Log.e("InkViewCfg", "intToStyle intStyle error, return STROKE as default.");
                return IInkPaint.Style.STROKE;
        }
    }

    /**
     * 画笔类型
     */
    public static final class PEN_TYPE {
        /**
         * 压感笔
         */
        public static final int PRESSURE_PEN = 8;
        /**
         * 压感铅笔
         */
        public static final int PRESSURE_PENCIL = 9;
        /**
         * 压感铅笔预览
         */
        public static final int PRESSURE_PENCIL_ORDER = 15;
        /**
         * 压感标记笔
         */
        public static final int PRESSURE_PEN_MARK = 11;
        /**
         * 压感墨水笔
         */
        public static final int PRESSURE_PEN_INK = 12;
        /**
         * 压感中性笔
         */
        public static final int PRESSURE_PEN_BALL = 13;
        /**
         * 压感橡皮擦
         */
        public static final int PRESSURE_PEN_ERASER = 14;
        /**
         * 压感标记笔预览
         */
        public static final int PRESSURE_PEN_MARK_PATH = 16;
        /**
         * 压感水彩笔
         */
        public static final int PRESSURE_PEN_WATER_COLOR = 17;

    }


    /**
     * 画笔尺寸
     */
    public static final class PEN_SIZE {
        /***
         * 画笔最小宽度
         */
        public static final int SIZE_MIN = 1;
        /**
         * 画笔默认的最小尺寸
         */
        public static final int SIZE_1 = 2;
        /**
         * 画笔默认的最小尺寸1
         */
        public static final int SIZE_2 = 5;
        /**
         * 画笔默认的中等尺寸
         */
        public static final int SIZE_3 = 10;
        /**
         * 画笔默认中等尺寸1
         */
        public static final int SIZE_4 = 15;
        /**
         * 画笔默认大尺寸1
         */
        public static final int SIZE_5 = 20;
        /**
         * 画笔默认大尺寸
         */
        public static final int SIZE_6 = 25;

    }

    /**
     * 画笔形状
     */
    public static final class PEN_SHAPE {
        /**
         * 默认的曲线画笔
         */
        public static final int CURV = 1;

        /**
         * 位图画笔
         */
        public static final int BITMAP = 7;
        /**
         * 文字画笔
         */
        public static final int TEXT = 11;

        /**
         * 录音画笔
         */
        public static final int AUDIO = 17;
    }

    /**
     * 画笔样式
     */
    public static final class PEN_STYLE {
        /**
         * Geometry and text elements will be filled
         */
        public static final int FILL = 0;
        /**
         * Geometry and text elements will be stroked
         */
        public static final int STROKE = 1;
        /**
         * Geometry and text elements will be filled and stroked
         */
        public static final int FILL_AND_STROKE = 2;
    }

    /***
     * PEN_MODE
     */
    public static final class PEN_MODE {
        /**
         * 手指
         */
        public static final int FINGER = 1;
        /**
         * 手写笔
         */
        public static final int STYLUS = 2;
        /**
         * 鼠标
         */
        public static final int MOUSE = 3;
        /**
         * 全部
         */
        public static final int ALL = 6;
    }

    /***
     * 默认值
     */
    public static final class DEFAULT {
        /**
         * 默认画笔类型
         */
        public static int PEN_TYPE_DEFAULT = 1;
        /**
         * 默认画笔形状
         */
        public static final int PEN_SHAPE_DEFAULT = PEN_SHAPE.CURV;
        /**
         * 默认画笔大小
         */
        public static final int PEN_SIZE_DEFAULT = PEN_SIZE.SIZE_3;
        /**
         * 默认画笔画笔颜色
         */
        public static final int PEN_COLOR_DEFAULT = Color.BLACK;
        /**
         * 默认画笔样式
         */
        public static final IInkPaint.Style PEN_STYLE_DEFAULT = IInkPaint.Style.STROKE;

        /**
         * 默认画布背景
         */
        public static final int BACKGROUND_COLOR_DEFAULT = Color.WHITE;
        /**
         * 橡皮檫默认大小
         */
        public static final float ERASER_SIZE_DEFAULT = 25f;
        /**
         * 触摸误差
         */
        public static final float TOUCH_TOLERANCE_DEFAULT = 1f;
    }
}
