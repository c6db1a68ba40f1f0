/*
 * Integer codes identifying pen kinds passed from the UI; the values skip 6 and 8, so compare
 * against these constants rather than assuming a contiguous range.
 */
package com.dordabex.paintview.widget;

/**
 * 定义UI调用时的笔类型。
 */
public class HwPenType {
    public static final int PEN = 0x00000001;//钢笔
    public static final int BALL_POINT = 0x00000002;//圆珠笔
    public static final int PENCIL = 0x00000003;//铅笔
    public static final int MARK = 0x00000004;//mark
    public static final int BRUSH = 0x00000005;//刷笔
    public static final int ERASER = 0x00000007;//橡皮
    public static final int MARK_PATH = 0x00000009;//路径图案
    public static final int WATER_COLOR = 0x0000000A;//水色笔
}
