/*
 * Plain settings object handed to AccessibilityServiceFunc.setConfig, grouping stroke timing, ink
 * hiding, pen style, insert behavior, erasing and multi-window clipping, plus a nested
 * ExpandConfig for the once mode touch regions. obtain() is the way to get a filled-in instance:
 * the bare constructor leaves every int at zero and expandConfig null. Only GlobalWriteConfig can
 * build an ExpandConfig, because that constructor is private. All fields are public and unchecked,
 * so callers adjust the returned object directly.
 */
package com.dordabex.globalwrite.sdk;

import android.graphics.Rect;

/**
 * 无障碍服务配置参数
 */
public class GlobalWriteConfig {


    /**
     * 插入模式：0: 将识别的文本插入到无障碍节点中
     */
    public static final int INSERT_MODE_WRITE_IN_VIEW = 0;
    /**
     * 插入模式：1: 将识别的文本插入到一个特定的显示在屏幕上的view里边
     */
    public static final int INSERT_MODE_WRITE_IN_SCREEN = 1;


    /**
     * 是否在弹框中隐藏手写墨迹
     * {@link #HIDE_POINT_NONE_LINE}
     * {@link #HIDE_POINT_ALL_LINE}。所有线条都消失
     * {@link #HIDE_POINT_SINGLE_LINE},单个线条消失（一笔写下来的）
     */
    public int hidePointMode;
    /**
     * 0：不隐藏点
     */
    public static final int HIDE_POINT_NONE_LINE = 0;
    /**
     * 1：所有点都隐藏
     */
    public static final int HIDE_POINT_ALL_LINE = 1;
    /**
     * 2:一笔一隐藏
     */
    public static final int HIDE_POINT_SINGLE_LINE = 2;

    /**
     * 最大点数
     */
    public int maxPointCount;
    /**
     * 最大写字间隔时间，如果下一笔时间大于该时间，则写字结束，并且进行文字识别
     */
    public int maxWriteSpaceTime;
    /**
     * 抬笔后多久打开Menu
     */
    public int maxGestureTimeout;
    /**
     * 插入后自动隐藏它
     */
    public int insertAutoHideTime;
    /**
     * 开关动画时长
     */
    public int insertAnimDuration;
    /**
     * 正常模式下笔的颜色
     */
    public int unNightModePenColor;
    /**
     * 暗夜模式下笔的颜色
     */
    public int nightModePenColor;
    /**
     * 笔粗度，默认3
     */
    public int penSize;

    /**
     *  1 水墨笔 2 马克笔
     *  3 铅笔 5 圆珠笔
     */
    public int penType;
    /**
     * Values accepted in penType; 4 is not among them, and obtain() writes the literal 1, which
     * equals TYPE_PEN_INK.
     */
    public final static int TYPE_PEN_INK = 1;
    public final static int TYPE_PEN_MARK = 2;
    public final static int TYPE_PEN_PENCIL = 3;
    public final static int TYPE_PEN_BALL = 5;

    /**
     * 插入模式
     * {@link #INSERT_MODE_WRITE_IN_SCREEN}
     * {@link #INSERT_MODE_WRITE_IN_VIEW}
     */
    public int insertMode;

    /**
     * 手势识别与webview中触屏手势区域的交集占比
     */
    public float webGestureIntersectPercent;

    /**
     * 多窗口模式下，上下边界的剪切区域
     */
    public int multiWindowTop;
    /**
     * Bottom counterpart of multiWindowTop; obtain() starts both at zero.
     */
    public int multiWindowBottom;


    /**
     * Lists the fields up to webGestureIntersectPercent only; the multi-window margins,
     * expandConfig, minWriteSpaceTime and eraserMode are not part of the string.
     */
    @Override
    public String toString() {
        return "GlobalWriteConfig{" +
                "hidePointMode=" + hidePointMode +
                ", maxPointCount=" + maxPointCount +
                ", maxWriteSpaceTime=" + maxWriteSpaceTime +
                ", maxGestureTimeout=" + maxGestureTimeout +
                ", insertAutoHideTime=" + insertAutoHideTime +
                ", insertAnimDuration=" + insertAnimDuration +
                ", unNightModePenColor=" + unNightModePenColor +
                ", nightModePenColor=" + nightModePenColor +
                ", penSize=" + penSize +
                ", penType=" + penType +
                ", insertMode=" + insertMode +
                ", webGestureIntersectPercent=" + webGestureIntersectPercent +
                '}';
    }

    /**
     * 扩展配置
     */
    public ExpandConfig expandConfig;

    /**
     * 一笔写的话无间隔等待时间
     * 为0代表系统默认
     */
    public int minWriteSpaceTime;
    /**
     * 擦除模式，0:默认
     * 1：相交
     */
    public  int eraserMode;


    public final static int ERASER_MODE_DEFAULT = 0;

    public final static int ERASER_MODE_INTERSECT = 1;

    /**
     * Matches the -1 that the ExpandConfig constructor writes into onceModeMarginTop and
     * onceModeMarginBottom, so comparing a margin against it tells whether the margin was left at
     * its default.
     */
    public final static int EXPAND_DEFAULT_VALUE = -1;


    /**
     * 获取全局无障碍配置
     * @return 默认配置
     */
    public static GlobalWriteConfig obtain(){
        // Every field is set explicitly here, so the result never carries a null expandConfig; for
        // example, maxWriteSpaceTime 500 ends writing and starts recognition once the next stroke
        // comes more than 500 ms after the last one, per that field's rule.
        GlobalWriteConfig config = new GlobalWriteConfig();
        config.hidePointMode = GlobalWriteConfig.HIDE_POINT_ALL_LINE;
        /**
         * 最大点数
         */
        config.maxPointCount = 3000;
        config.maxWriteSpaceTime = 500;
        config.maxGestureTimeout = 300;
        config.insertAutoHideTime = 1500;
        config.insertAnimDuration = 300;
        // Pen colors are packed ARGB ints with full alpha in the top byte, one for normal mode and
        // one for night mode.
        config.unNightModePenColor = 0xFF000000;
        config.nightModePenColor = 0xFFF7F7F7;
        config.penSize = 3;
        config.penType = 1;
        config.insertMode = GlobalWriteConfig.INSERT_MODE_WRITE_IN_VIEW;
        config.webGestureIntersectPercent = 0f;
        config.multiWindowTop = 0;
        config.multiWindowBottom = 0;
        // Only this class can call the private ExpandConfig constructor, so obtain() is where
        // outside callers get an instance.
        config.expandConfig = new ExpandConfig();
        // Zero here means the system default, per the field's rule.
        config.minWriteSpaceTime = 0;
        config.eraserMode = GlobalWriteConfig.ERASER_MODE_DEFAULT;
        return config;
    }

    /**
     * Extra touch-area settings for once mode, kept inside GlobalWriteConfig; the Rect fields
     * start null and the margins start at -1 until the caller sets them.
     */
    public static class ExpandConfig{

        public Rect expandRect;
        /**
         * 默认开启
         */
        public boolean enableOnceMode;
        /**
         * 一次模式下上方边距，
         * 负1为默认值
         */
        public int onceModeMarginTop;
        /**
         * 一次模式下下方边距，
         * 负1为默认值
         */
        public int onceModeMarginBottom;
        /**
         * 上方允许的接触范围
         */
        public Rect onceModeTopRect;
        /**
         * 下方允许的接触范围
         */
        public Rect onceModeBottomRect;
        /**
         * 中间允许的接触范围
         */
        public Rect onceModeMiddleRect;

        private ExpandConfig(){
            this.expandRect = null;
            this.enableOnceMode = true;
            this.onceModeMarginTop = -1;
            this.onceModeMarginBottom = -1;
            this.onceModeTopRect = null;
            this.onceModeBottomRect = null;
            this.onceModeMiddleRect = null;
        }

        /**
         * Prints each margin next to its matching rect, the top pair first and then the bottom
         * pair, with the middle rect last.
         */
        @Override
        public String toString() {
            return "ExpandConfig{" +
                    "expandRect=" + expandRect +
                    ", enableOnceMode=" + enableOnceMode +
                    ", onceModeMarginTop=" + onceModeMarginTop +
                    ", onceModeTopRect=" + onceModeTopRect +
                    ", onceModeMarginBottom=" + onceModeMarginBottom +
                    ", onceModeBottomRect=" + onceModeBottomRect +
                    ", onceModeMiddleRect=" + onceModeMiddleRect +
                    '}';
        }
    }
}
