/*
 * Parses a comma-separated gesture string into a drawable Path and a center point. parseGesture
 * reads the type from the first field and picks a subclass. That subclass's parse turns the
 * remaining fields, given in dp, into pixels by multiplying each by density. gestureType and
 * strResult are stored only on a successful parse; otherwise the caller receives null.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;
import android.graphics.PointF;

public abstract class GestureData {

    public int gestureType = GestureType.UNKNOWN;
    public Path path;
    public PointF centerPosition;
    public String strResult;

    /**
     * Returns the product of both arguments. Subclasses pass the parsed dp value and the density,
     * e.g. 12 dp at density 2.5 gives 30 px.
     */
    public float scale(float scale, float destination) {
        return destination * scale;
    }

    /**
     * Implementations read from data[1] on, because data[0] holds the type, and return false when
     * too few fields are present.
     */
    public abstract boolean parse(String[] data, float scale);

    /**
     * Returns a copy, or null when parse set no center, so callers cannot move the stored point.
     */
    public PointF getCenterPosition() {
        return centerPosition == null ? null : new PointF(centerPosition.x, centerPosition.y);
    }

    public int getGestureType() {
        return gestureType;
    }

    /**
     * Returns a copy made with the Path copy constructor, so callers cannot change the stored
     * path.
     */
    public Path getPathResult() {
        return path == null ? null : new Path(path);
    }

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    /**
     * 解析手势数据。
     * <p>
     * 手势期间格式：类型,后面跟各个点的横纵坐标等数据
     * <p>
     * 单位dp
     *
     * @param strResult
     * @param density
     */
    public static GestureData parseGesture(String strResult, float offsetDensity, float density) {
        // The type is parsed before the try block, so an empty or non-numeric first field throws
        // NumberFormatException to the caller instead of returning null.
        String[] data = strResult.split(",");
        int type = Integer.parseInt(data[0]);
        GestureData result = null;
        switch (type) {
            case GestureType.ERASER_RECT:
                result = new GestureEraserData();
                break;
            case GestureType.SELECT_CIRCLE:
            case GestureType.SELECT_CURVE:
            case GestureType.SELECT_LINE:
            case GestureType.SELECT_CONCENTRICCIRCLE:
                // Circle, curve, line and concentric-circle selections are all read as an open
                // polyline of points.
                result = new GestureSelectData(false, true);
                break;
            case GestureType.INSERT_SPACE_LINE_DOWN:
            case GestureType.INSERT_SPACE_LINE_UP:
                result = new GestureInsertSpaceData();
                break;
            case GestureType.KEY_ENTER:
            case GestureType.KEY_TAB:
                result = new GestureKeyData();
                break;
            case GestureType.INSERT_TEXT_LINE_DOWN:
            case GestureType.INSERT_TEXT_LINE_UP:
                result = new GestureInsertTextData();
                break;
            case GestureType.SELECT_RECT:
                // Rectangle selection reads four corners into a closed four-sided outline.
                result = new GestureSelectData(false, false);
                break;
            // Unknown types leave result null, and the block below then returns null.
            case GestureType.UNKNOWN:
            default:
                break;
        }

        try {
            // A false return from parse and any exception, such as a non-numeric coordinate or an
            // index past the array, both give null. Example: "3,10,20,30,40" at density 2 becomes
            // a space-insertion line from (20,40) to (60,80) centered at (40,60).
            if (result != null && result.parse(data, density)) {
                result.gestureType = type;
                result.setStrResult(strResult);
            } else {
                result = null;
            }
        } catch (Exception e) {
            result = null;
            LogUtils.e("GestureData", "parsePath has error：" + e.getMessage());
        }
        return result;
    }

    public static class GestureType {
        public static final int UNKNOWN = 0;

        public static final int ERASER_RECT = 1; //清除
        public static final int SELECT_CIRCLE = 2; //选择
        public static final int INSERT_SPACE_LINE_DOWN = 3; //向下加空行
        public static final int INSERT_SPACE_LINE_UP = 4; //向上加空行
        public static final int INSERT_TEXT_LINE_DOWN = 5; //向下加文字行
        public static final int INSERT_TEXT_LINE_UP = 6; //向上加文字行
        public static final int KEY_ENTER = 7; //enter
        public static final int KEY_TAB = 8; //tab
        public static final int SELECT_RECT = 9; //方形选择
        public static final int SELECT_CURVE = 10; //曲线选择
        public static final int SELECT_LINE = 11; //直线选择
        public static final int SELECT_CONCENTRICCIRCLE = 12; //同心圆选择
    }
}
