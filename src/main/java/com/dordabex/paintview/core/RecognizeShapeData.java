/*
 * Base type for recognized shapes, which parseShape creates from a comma-separated result string.
 * The first field picks a subclass, whose parasResult reads the remaining fields and scales
 * lengths from dp by density. getPathResult then builds the Path from the parsed data. The curve
 * type and raw string are recorded only after a successful parse. isClose tells whether a type
 * describes a closed outline.
 */
package com.dordabex.paintview.core;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * 图形识别共有的数据类型。
 */
public abstract class RecognizeShapeData {

    /** 识别结果 */
    public String strResult;
    /** 识别类型 */
    public short recognCurveType = CurveType.CURVE_TYPE_UNKNOWN;

    /**
     * 绘制矩阵。
     * <p>
     * 主要用来平移、旋转、缩放
     */
    public Matrix matrix = new Matrix();
    /**
     * Null until setPoints is called. setPoints stores a new list, so later changes to the
     * caller's list are not seen, though the TouchPoint objects themselves are shared.
     */
    public ArrayList<TouchPoint> points;

    /**
     * Returns the product of both arguments; subclasses call it with the dp value and the density.
     */
    public float scale(float scale, float destination) {
        return destination * scale;
    }

    /**
     * Implementations read from index 1, because index 0 is the curve type, and return false when
     * the field count does not fit their layout.
     */
    public abstract boolean parasResult(String[] data, float scale);

    /**
     * 获取轨迹结果
     */
    public abstract Path getPathResult();

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Stores the given Matrix itself, not a copy, so later changes the caller makes to it affect
     * every later path built through getMatrix.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public String getStrResult() {
        return strResult;
    }

    public short getRecognCurveType() {
        return recognCurveType;
    }

    public void setRecognCurveType(short recognCurveType) {
        this.recognCurveType = recognCurveType;
    }

    /**
     * Null becomes an empty list, so getPoints returns null only before setPoints is first called.
     */
    public void setPoints(ArrayList<TouchPoint> points) {
        if (points == null) {
            this.points = new ArrayList<>();
        } else {
            this.points = new ArrayList<>(points);
        }
    }

    public ArrayList<TouchPoint> getPoints() {
        return points;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    /**
     * True for shapes whose outline ends where it starts: circle, polygons, triangles,
     * quadrilaterals, pentagon, pentagram, heart and cloud. Lines, polylines, curves, parabolas,
     * arrow variants and unknown or unlisted values return false.
     */
    public static boolean isClose(short curveType) {
        boolean result = false;
        switch (curveType) {
            case CurveType.CURVE_TYPE_CIRCLE:
            case CurveType.CURVE_TYPE_POLYGON:
            case CurveType.CURVE_TYPE_DIAMOND:
            case CurveType.CURVE_TYPE_EQUILATERAL_TRIANGLE:
            case CurveType.CURVE_TYPE_ISOSCELES_TRIANGLE:
            case CurveType.CURVE_TYPE_PARALLELOGRAM:
            case CurveType.CURVE_TYPE_PENTAGON:
            case CurveType.CURVE_TYPE_PENTAGRAM:
            case CurveType.CURVE_TYPE_RECTANGLE:
            case CurveType.CURVE_TYPE_TRAPEZOID:
            case RecognizeShapeData.CurveType.CURVE_TYPE_CLOUD:
            case RecognizeShapeData.CurveType.CURVE_TYPE_QUADRILATERAL:
            case RecognizeShapeData.CurveType.CURVE_TYPE_TRIANGLE:
            case RecognizeShapeData.CurveType.CURVE_TYPE_HEART:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Values match the integer in the first field of a recognition string, and parseShape switches
     * on that field.
     */
    public static class CurveType {
        /** 未知 */
        public static final short CURVE_TYPE_UNKNOWN = 0;
        /** 直线 */
        public static final short CURVE_TYPE_LINE = 1;
        /** 圆形 */
        public static final short CURVE_TYPE_CIRCLE = 2;
        /** 折线 */
        public static final short CURVE_TYPE_POLYLINE = 3;
        /** 多边形 */
        public static final short CURVE_TYPE_POLYGON = 4;
        /** 曲线 */
        public static final short CURVE_TYPE_CURVE = 5;
        /** 矩形 */
        public static final short CURVE_TYPE_RECTANGLE = 6;
        /** 平行四边形 */
        public static final short CURVE_TYPE_PARALLELOGRAM = 7;
        /** 梯形 */
        public static final short CURVE_TYPE_TRAPEZOID = 8;
        /** 菱形 */
        public static final short CURVE_TYPE_DIAMOND = 9;
        /** 等腰三角形 */
        public static final short CURVE_TYPE_ISOSCELES_TRIANGLE = 10;
        /** 等边三角形 */
        public static final short CURVE_TYPE_EQUILATERAL_TRIANGLE = 11;
        /** 五角星 */
        public static final short CURVE_TYPE_PENTAGRAM = 12;
        /** 五边形 */
        public static final short CURVE_TYPE_PENTAGON = 13;

        public static final short CURVE_TYPE_PARABOLA = 14;
        /**
         * Line types with an arrowhead at the start, the end or both; parseShape gives these arrow
         * sizes.
         */
        public static final short CURVE_TYPE_LINE_START_ARROW = 15;
        public static final short CURVE_TYPE_LINE_END_ARROW = 16;
        public static final short CURVE_TYPE_LINE_STARTEND_ARROW = 17;
        public static final short CURVE_TYPE_PARABOLA_START_ARROW = 18;
        public static final short CURVE_TYPE_PARABOLA_END_ARROW = 19;
        public static final short CURVE_TYPE_PARABOLA_STARTEND_ARROW = 20;
        public static final short CURVE_TYPE_HEART = 21; //心形
        public static final short CURVE_TYPE_CLOUD = 22; //云
        public static final short CURVE_TYPE_QUADRILATERAL = 23; //四边形
        public static final short CURVE_TYPE_TRIANGLE = 24; // 三角形
    }

    /**
     * Returns null for unknown types and for any exception during parsing. An empty or non-numeric
     * first field throws out of the method instead, because it is parsed before the try. arrowBase
     * sets the arrow size for line and parabola shapes.
     */
    public static RecognizeShapeData parseShape(String strResult, float arrowBase, float density) {
        String[] data = strResult.split(",");
        RecognizeShapeData result = null;
        int type = Integer.parseInt(data[0]);
        switch (type) {
            case CurveType.CURVE_TYPE_CIRCLE:
                result = new RecognizeShapeCircleData();
                break;
            case CurveType.CURVE_TYPE_CURVE:
                result = new RecognizeShapeCurveData();
                break;
            // All polygon-like types, including the open polyline, share one parser.
            case CurveType.CURVE_TYPE_DIAMOND:
            case CurveType.CURVE_TYPE_EQUILATERAL_TRIANGLE:
            case CurveType.CURVE_TYPE_ISOSCELES_TRIANGLE:
            case CurveType.CURVE_TYPE_PARALLELOGRAM:
            case CurveType.CURVE_TYPE_PENTAGON:
            case CurveType.CURVE_TYPE_PENTAGRAM:
            case CurveType.CURVE_TYPE_POLYGON:
            case CurveType.CURVE_TYPE_RECTANGLE:
            case CurveType.CURVE_TYPE_POLYLINE:
            case CurveType.CURVE_TYPE_TRAPEZOID:
            case CurveType.CURVE_TYPE_QUADRILATERAL:
            case CurveType.CURVE_TYPE_TRIANGLE:
                result = new RecognizeShapePolygonData();
                break;
            case CurveType.CURVE_TYPE_LINE:
            case CurveType.CURVE_TYPE_LINE_END_ARROW:
            case CurveType.CURVE_TYPE_LINE_START_ARROW:
            case CurveType.CURVE_TYPE_LINE_STARTEND_ARROW:
                // Arrow bottom is arrowBase truncated to int, and height is three times arrowBase
                // truncated, e.g. arrowBase 10.7 gives 10 and 32.
                result = new RecognizeShapeLineData();
                ((RecognizeShapeWithArrowData) result).setArrowBottom((int) arrowBase);
                ((RecognizeShapeWithArrowData) result).setArrowHeight((int) (arrowBase * 3));
                break;
            case CurveType.CURVE_TYPE_PARABOLA:
            case CurveType.CURVE_TYPE_PARABOLA_END_ARROW:
            case CurveType.CURVE_TYPE_PARABOLA_START_ARROW:
            case CurveType.CURVE_TYPE_PARABOLA_STARTEND_ARROW:
                result = new RecognizeShapeParabolaData();
                ((RecognizeShapeWithArrowData) result).setArrowBottom((int) arrowBase);
                ((RecognizeShapeWithArrowData) result).setArrowHeight((int) (arrowBase * 3));
                break;

            case CurveType.CURVE_TYPE_HEART:
                result = new RecognizeShapeHeartData();
                break;

            case CurveType.CURVE_TYPE_CLOUD:
                result = new RecognizeShapeCloudData();
                break;
            default:
                break;
        }
        try {
            // When parasResult returns false the object is still returned, with recognCurveType
            // left at CURVE_TYPE_UNKNOWN and strResult null, unlike parseGesture, which returns
            // null. A zero type therefore marks a failed parse.
            if (result != null && result.parasResult(data, density)) {
                // The type is parsed again as a short. A value beyond the short range, such as
                // 40000, throws here and the catch turns the result into null.
                result.setRecognCurveType(Short.parseShort(data[0]));
                result.setStrResult(strResult);
            }
        } catch (Exception e) {
            result = null;
            LogUtils.e("RecognizeShapeDate", "parsePath has error：" + e.getMessage());
        }

        return result;
    }
}
