/*
 * Decides whether a newly drawn stroke should grow, edit or shrink a table drawn on the canvas,
 * and otherwise hands the stroke to the draw listener's form and shape recognition.
 * recognizeAndSave gathers strokes that overlap the new stroke's vertical span and asks
 * classifyShape how the stroke relates to each table outline. It then inserts rows or columns,
 * inserts paths, or removes rows or columns through PathTable, grows the caller's savingRectF and
 * notifies the index. The computeChangeRect methods enlarge a table's outline by an offset rect,
 * shift row and column groups with PathTransformer, and rebuild grid lines as point runs through
 * redrawPath and appendInterpolatedPoints. The public static fields act as process-wide settings
 * that every call reads, so changing one affects all tables at once.
 */
package com.dordabex.paintview.command;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawController;
import com.dordabex.paintview.widget.PathTransformer;
import com.dordabex.paintview.widget.form.ChangeData;
import com.dordabex.paintview.widget.form.FormAndShapeControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members; nothing here keeps per-table state apart from the shared static fields.
 */
public final class ShapeTableUtils {
    public static float defaultWidth = 150F;
    public static float defaultHeight = 200F;
    public static float snapOffsetX = 20F;
    public static float snapOffsetY = 20F;
    public static boolean isSnapping = false;
    public static float maxCacheWidth = 500F;
    public static float maxCacheHeight = 500F;
    /**
     * Row limit: classifyShape compares the active row count against it, and recognizeAndSave
     * passes it to the listener as the first figure unless the event is TABLE_MAX_ROWS.
     */
    public static int maxHorizontalLines = 30;
    /**
     * Column limit: once the active column count reaches it, a vertical stroke across a table
     * yields TABLE_EXPAND_ROWS instead of a new column.
     */
    public static int maxVerticalLines = 10;
    public static boolean isCropping = false;
    /**
     * When non-zero, the top and bottom edge bands are moved inward by this amount, but only if
     * the table is taller than twice it; the left and right bands likewise, checked against the
     * width.
     */
    public static float tableInset = 0F;
    public static boolean isDirty = false;
    /**
     * Gates all table handling; while false every stroke goes straight to recognizeShapeInForm
     * with isInForm false.
     */
    public static boolean isTableMode = false;
    /**
     * Largest endpoint drift a line may have and still count as a grid line: horizontal drift for
     * a column, vertical drift for a row. Example: endpoints (100,10) and (230,400) give an
     * xOffset of 130, which exceeds 100, so no column is made.
     */
    public static float mergeDistance = 100F;
    public static boolean isLocked = false;
    public static boolean isAutoRecognize = false;
    public static boolean isFormHidden = false;

    // 表格判定结果
    private static final int TABLE_NONE = 0;
    /**
     * Codes placed in element 0 of classifyShape's array; for the EXPAND_ROWS and EXPAND_COLUMNS
     * codes element 1 holds a count, and recognizeAndSave reads element 1 as a row index for MERGE
     * and a column index for SPLIT.
     */
    private static final int TABLE_CREATE_COLUMN = 1;
    private static final int TABLE_CREATE_ROW = 2;
    private static final int TABLE_UPDATE = 3;
    private static final int TABLE_MERGE = 4;
    private static final int TABLE_SPLIT = 5;
    private static final int TABLE_EXPAND = 6;
    private static final int TABLE_EXPAND_ROWS = 7;
    private static final int TABLE_EXPAND_COLUMNS = 8;

    // 回调给监听器的状态
    private static final int TABLE_MAX_COLUMNS = 1;
    private static final int TABLE_MAX_ROWS = 2;
    private static final int TABLE_MAX_BOTH = 3;
    private static final int TABLE_ROWS_OVER = 4;
    private static final int TABLE_COLUMNS_OVER = 5;

    /**
     * Selects which axis computeChangeRectByType adjusts: V shifts groups vertically and H
     * horizontally.
     */
    private static final int TABLE_UPDATE_V = 1;
    private static final int TABLE_UPDATE_H = 2;

    /**
     * Status in element 0 of the insertRowAt and insertColumnAt result; recognizeAndSave reads it
     * as the table having exceeded its capacity.
     */
    private static final int CAP_DELETED = 2;

    // 识别结果
    private static final int FALSE = 0;
    private static final int TRUE = 1;
    private static final int CONTINUE = 2;
    private static final int HANDLED = 3;

    /**
     * PenProp table types: NONE marks a stroke that is not in a table, and CELL strokes are never
     * treated as table outlines.
     */
    private static final short TABLE_TYPE_NONE = 0;
    private static final short TABLE_TYPE_CELL = 4;

    /**
     * PenProp shape2 values: only LINE strokes are tested as new grid lines, and FORM marks table
     * outlines and the paths rebuilt here.
     */
    private static final short SHAPE_LINE = 1;
    private static final short SHAPE_FORM = 6;

    /**
     * Runs the table logic over every candidate and returns HANDLED after the first one that
     * changes a table. It returns FALSE if recognition vetoes the stroke, and CONTINUE when an
     * update could not place the stroke or an insertion hit capacity. In any other case it returns
     * the listener's result with isInForm false. savingRectF is grown in place and serves as the
     * caller's redraw area; newSerPath must have at least one saved point.
     */
    public static int recognizeAndSave(
            PathInfo pathInfo,
            SerPath newSerPath,
            SerPath oriPath,
            DrawController control,
            PathInfoIndex infoIndex,
            RecognizeShapeData shapeData,
            RectF savingRectF,
            Object tag) {

        // Only strokes whose saved area overlaps the new stroke's top-to-bottom range become
        // candidates, so a table lying wholly above or below it is never examined.
        List<SerPath> serPaths = infoIndex.getSerPathListByY(
                newSerPath.getSavePointsRect().top,
                newSerPath.getSavePointsRect().bottom);

        if (isTableMode) {
            int tableType = TABLE_TYPE_NONE;
            int index = 0;
            boolean overRows = false;
            boolean overCols = false;
            // Limit classifications only record state and keep scanning, so a later candidate can
            // still take the stroke; if several hit limits, the last one's kind and index are
            // reported.
            for (SerPath serPath : serPaths) {
                int[] type = classifyShape(serPath, newSerPath, oriPath, pathInfo);

                if (type[0] == TABLE_EXPAND_ROWS ||
                        type[0] == TABLE_EXPAND_COLUMNS ||
                        type[0] == TABLE_EXPAND) {

                    // Example: TABLE_EXPAND_ROWS with element 1 equal to 12 gives tableType
                    // TABLE_MAX_ROWS and index 12, while TABLE_EXPAND gives TABLE_MAX_BOTH and
                    // index 0.
                    tableType = type[0] == TABLE_EXPAND ?
                            TABLE_MAX_BOTH : type[0] == TABLE_EXPAND_ROWS ?
                            TABLE_MAX_ROWS : TABLE_MAX_COLUMNS;
                    index = type[0] == TABLE_EXPAND_ROWS ?
                            type[1] : type[0] == TABLE_EXPAND_COLUMNS ?
                            type[1] : 0;
                    continue;
                }

                if (type[0] == TABLE_NONE) {
                    continue;
                }

                // 5.确定位置（左-右、上-下）
                // 0:undefined 1:cols 2:rows 3:update 4:merge 5:split

                int shape = newSerPath.getPenProp().getShape2();
                // 6.形状识别之后的结果【成功则保存】
                int result = recognizeShapeInForm(
                        control, shape, shapeData, true, tag);

                // The listener is consulted with isInForm true before any table edit, so a FALSE
                // leaves every table untouched.
                if (result == FALSE) {
                    return result;
                }

                // An outline not yet in a table is wrapped in a new PathTable and its first column
                // or row is inserted at index 0. The table is registered with tableManage only if
                // that insertion produced an area.
                if (serPath.getPenProp().getTableType() == TABLE_TYPE_NONE) {
                    PathTable pathTable = new PathTable(
                            control.getPathInfo(), serPath);

                    RectF newRectF;
                    if (type[0] == TABLE_CREATE_COLUMN) {
                        Object[] obj = pathTable.insertColumnAt(0);
                        newRectF = (RectF) obj[1];
                        overCols = (int) obj[0] == CAP_DELETED;
                    } else {
                        Object[] obj = pathTable.insertRowAt(0);
                        newRectF = (RectF) obj[1];
                        overRows = (int) obj[0] == CAP_DELETED;
                    }

                    // An empty newRectF leaves savingRectF unchanged, because RectF.union ignores
                    // empty rectangles.
                    savingRectF.union(newRectF);
                    // An empty area means nothing was inserted: the outline is reset to table id 0
                    // and type NONE, and the scan moves to the next candidate without registering
                    // the table.
                    if (newRectF.isEmpty()) {
                        serPath.getPenProp().setTableID(0);
                        serPath.getPenProp().setTableType(TABLE_TYPE_NONE);
                        tableType = TABLE_TYPE_NONE;
                        continue;
                    }

                    pathInfo.tableManage.addLayer(pathTable);
                } else {
                    // An existing table is found through the table id stored on the outline's
                    // PenProp.
                    PathTable pathTable = pathInfo.tableManage
                            .getLayerById(serPath.getPenProp().getTableID());
                    if (type[0] == TABLE_CREATE_COLUMN) {
                        // The new column goes after the column holding the stroke's first point;
                        // for example, if findColumnIndex gives 1, insertion happens at 2.
                        int position = pathTable.findColumnIndex(newSerPath.mSavePoints.get(0).x);
                        Object[] obj = pathTable.insertColumnAt(position + 1);
                        RectF newRectF = (RectF) obj[1];
                        savingRectF.union(newRectF);
                        overCols = (int) obj[0] == CAP_DELETED;
                        if (newRectF.isEmpty()) {
                            tableType = TABLE_TYPE_NONE;
                            continue;
                        }
                    } else if (type[0] == TABLE_CREATE_ROW) {
                        // Same placement rule as for columns, using the first point's y to pick
                        // the row after which to insert.
                        int position = pathTable.findRowIndex(newSerPath.mSavePoints.get(0).y);
                        Object[] obj = pathTable.insertRowAt(position + 1);
                        RectF newRectF = (RectF) obj[1];
                        savingRectF.union(newRectF);
                        overRows = (int) obj[0] == CAP_DELETED;
                        if (newRectF.isEmpty()) {
                            tableType = TABLE_TYPE_NONE;
                            continue;
                        }
                    } else if (type[0] == TABLE_UPDATE) {
                        RectF newRectF;
                        // With CONTINUE from the listener, oriPath is inserted and added to
                        // PathInfo and its index even when insertPath returns an empty area.
                        // newSerPath is added only when its insertion produced an area; otherwise
                        // the method returns CONTINUE at once without notifying.
                        if (result == CONTINUE) {
                            newRectF = pathTable.insertPath(oriPath);
                            pathInfo.addSerPath(oriPath);
                            pathInfo.getPathInfoIndex().addDrawPath(oriPath);
                        } else {
                            newRectF = pathTable.insertPath(newSerPath);
                            if (newRectF.isEmpty()) {
                                return CONTINUE;
                            }
                            pathInfo.addSerPath(newSerPath);
                            pathInfo.getPathInfoIndex().addDrawPath(newSerPath);
                        }
                        savingRectF.union(newRectF);
                    } else if (type[0] == TABLE_MERGE) {
                        // element 1 of the classification is the row index to remove.
                        RectF newRectF = pathTable.removeRow(type[1]);
                        savingRectF.union(newRectF);
                    } else if (type[0] == TABLE_SPLIT) {
                        // element 1 of the classification is the column index to remove.
                        RectF newRectF = pathTable.removeColumn(type[1]);
                        savingRectF.union(newRectF);
                    }
                }

                // 7.保存表格并刷新
                pathInfo.getPathInfoIndex().notifySavingRectF(savingRectF, newSerPath.getPenSize());

                // 8.结束，不执行后续动作
                return HANDLED;
            }

            // Reached when no candidate changed a table, including candidates skipped after an
            // empty insertion that may have set the over flags. Events are sent only when a
            // listener exists.
            if (control.getDrawListener() != null) {
                if (tableType != TABLE_TYPE_NONE) {
                    control.getDrawListener().onStateChanged(
                            tableType == TABLE_MAX_ROWS ?
                                    index : maxHorizontalLines,
                            tableType == TABLE_MAX_COLUMNS ?
                                    index : maxVerticalLines,
                            tableType);
                }
                // When both rows and columns overflowed, neither OVER event is sent.
                if (overRows && !overCols) {
                    control.getDrawListener().onStateChanged(
                            0, 0, TABLE_ROWS_OVER);
                }
                if (!overRows && overCols) {
                    control.getDrawListener().onStateChanged(
                            0, 0, TABLE_COLUMNS_OVER);
                }
            }

            // Falls back to ordinary recognition outside the form only if no insertion hit
            // capacity; otherwise the method ends with CONTINUE.
            if (!overCols && !overRows) {
                int shape = newSerPath.getPenProp().getShape2();
                // 6.形状识别之后的结果【成功则保存】
                return recognizeShapeInForm(
                        control, shape, shapeData, false, tag);
            }
        } else {
            // Outside table mode the stroke never reaches the table code.
            int shape = newSerPath.getPenProp().getShape2();
            // 6.形状识别之后的结果【成功则保存】
            return recognizeShapeInForm(
                    control, shape, shapeData, false, tag);
        }

        return CONTINUE;
    }

    /**
     * shape is a candidate table outline, s1 the new stroke and s2 the stroke passed as oriPath.
     * The endpoints of s2 and the check box of s1 are tested against four bands that straddle the
     * outline's edges. Strokes that are not lines, or lines that match no band, fall through to
     * the update test at the end.
     */
    public static int[] classifyShape(SerPath shape, SerPath s1, SerPath s2, PathInfo pathInfo) {
        // Only FORM strokes that are not cells can act as tables.
        if (shape.getPenProp().getShape2() != SHAPE_FORM ||
                shape.getPenProp().getTableType() == TABLE_TYPE_CELL) {
            return new int[]{TABLE_NONE};
        }

        if (s1.getPenProp().getShape2() == SHAPE_LINE) {
            SerPoint p0 = s1.mSavePoints.get(0);
            SerPoint p1 = s1.mSavePoints.get(s1.mSavePoints.size() - 1);
            // Endpoint drift along each axis, later compared with mergeDistance.
            float xOffset = Math.abs(p0.x - p1.x);
            float yOffset = Math.abs(p0.y - p1.y);

            RectF shapeRectF = shape.getSavePointsRect();
            PointF shapeSize = shape.getCheckSize(false);
            RectF checkS1RectF = s1.getCheckRectF(s1.getSavePointsRect(), false);
            RectF checkS2RectF = s2.getCheckRectF(s2.getSavePointsRect(), false);

            // newShapeRectF refers to the same RectF object as shapeRectF, so set() rewrites that
            // object. The inner rect is pulled in by half the check size on each side: 0,0,300,200
            // with size 10×10 becomes 5,5,295,195.
            RectF newShapeRectF = shapeRectF;
            newShapeRectF.set(shapeRectF.left + shapeSize.x / 2F,
                    shapeRectF.top + shapeSize.y / 2F,
                    shapeRectF.right - shapeSize.x / 2F,
                    shapeRectF.bottom - shapeSize.y / 2F);

            // s2 must overlap the inner rect without lying fully inside it, so it crosses or
            // touches an edge; a stroke drawn wholly inside skips to the update test.
            boolean intersect = RectF.intersects(checkS2RectF, newShapeRectF);
            boolean contain = newShapeRectF.contains(checkS2RectF.left, checkS2RectF.top)
                    && newShapeRectF.contains(checkS2RectF.right, checkS2RectF.bottom);
            if (intersect && !contain) {
                PathTable pathTable = pathInfo.tableManage
                        .getLayerById(shape.getPenProp().getTableID());

                RectF shapeTopRectF = new RectF();
                RectF shapeBtmRectF = new RectF();
                RectF shapeLftRectF = new RectF();
                RectF shapeRgtRectF = new RectF();

                // Each band runs along one edge and reaches one check size past it; with an inner
                // rect of 5,5,295,195 and size 10, the top band is -5,-5,305,15.
                shapeTopRectF.set(newShapeRectF.left - shapeSize.x,
                        newShapeRectF.top - shapeSize.y,
                        newShapeRectF.right + shapeSize.x,
                        newShapeRectF.top + shapeSize.y);
                shapeBtmRectF.set(newShapeRectF.left - shapeSize.x,
                        newShapeRectF.bottom - shapeSize.y,
                        newShapeRectF.right + shapeSize.x,
                        newShapeRectF.bottom + shapeSize.y);
                shapeLftRectF.set(newShapeRectF.left - shapeSize.x,
                        newShapeRectF.top - shapeSize.y,
                        newShapeRectF.left + shapeSize.x,
                        newShapeRectF.bottom + shapeSize.y);
                shapeRgtRectF.set(newShapeRectF.right - shapeSize.x,
                        newShapeRectF.top - shapeSize.y,
                        newShapeRectF.right + shapeSize.x,
                        newShapeRectF.bottom + shapeSize.y);

                // Example: with an inset of 20 and a height of 190 (greater than 40), the top band
                // moves down 20 and the bottom band moves up 20.
                if (tableInset != 0) {
                    if (newShapeRectF.height() > tableInset * 2F) {
                        shapeTopRectF.offset(0, tableInset);
                        shapeBtmRectF.offset(0, -tableInset);
                    }

                    if (newShapeRectF.width() > tableInset * 2F) {
                        shapeLftRectF.offset(tableInset, 0);
                        shapeRgtRectF.offset(-tableInset, 0);
                    }
                }

                // 1.计算边的大小
                PointF s2Size = s2.getCheckSize(false);

                // 2.将s2的起点与终点分别与shapeRectF碰撞
                PointF s2PEdgeT = new PointF(s2.mSavePoints.get(0).x, s2.mSavePoints.get(0).y);
                PointF s2PEdgeE = new PointF(
                        s2.mSavePoints.get(s2.mSavePoints.size() - 1).x,
                        s2.mSavePoints.get(s2.mSavePoints.size() - 1).y);

                // 3.转换为s2的RectF
                RectF s2EdgeTRectF = new RectF();
                RectF s2EdgeERectF = new RectF();
                s2EdgeTRectF.set(s2PEdgeT.x - s2Size.x / 2F,
                        s2PEdgeT.y - s2Size.y / 2F,
                        s2PEdgeT.x + s2Size.x / 2F,
                        s2PEdgeT.y + s2Size.y / 2F);
                s2EdgeERectF.set(s2PEdgeE.x - s2Size.x / 2F,
                        s2PEdgeE.y - s2Size.y / 2F,
                        s2PEdgeE.x + s2Size.x / 2F,
                        s2PEdgeE.y + s2Size.y / 2F);

                // The limit checks run only when the outline already belongs to a registered
                // table.
                if (pathTable != null) {
                    List<PathGroup> columns = pathTable.getActiveColumns();
                    List<PathGroup> rows = pathTable.getActiveRows();
                    // When both limits are reached, any line across the table only signals that
                    // the table is full.
                    if (columns.size() >= maxVerticalLines &&
                            rows.size() >= maxHorizontalLines) {
                        return new int[]{TABLE_EXPAND};
                    }

                    // 4.判断是否在col上：col起点s1、col终点s1、col起点s2碰撞顶边，col终点s2碰撞底边
                    if (columns.size() < maxVerticalLines &&
                            ((RectF.intersects(shapeTopRectF, s2EdgeTRectF)
                            && RectF.intersects(shapeBtmRectF, s2EdgeERectF)) ||
                            (RectF.intersects(shapeTopRectF, s2EdgeERectF)
                                    && RectF.intersects(shapeBtmRectF, s2EdgeTRectF)) ||
                            (RectF.intersects(shapeTopRectF, checkS1RectF) &&
                                    RectF.intersects(shapeBtmRectF, checkS1RectF) &&
                                    columns.size() < maxVerticalLines))) {
                        // 如果s1的起点到终点的横向距离大于mergeDistance，则不处理
                        if (xOffset > mergeDistance) {
                            return new int[]{TABLE_NONE};
                        } else {
                            // 否则建立列标志
                            return new int[]{TABLE_CREATE_COLUMN};
                        }
                    }
                    // 4.在col上但列数已满
                    else if ((RectF.intersects(shapeTopRectF, s2EdgeTRectF)
                            && RectF.intersects(shapeBtmRectF, s2EdgeERectF)) ||
                            (RectF.intersects(shapeTopRectF, s2EdgeERectF)
                                    && RectF.intersects(shapeBtmRectF, s2EdgeTRectF)) ||
                            (RectF.intersects(shapeTopRectF, checkS1RectF) &&
                                    RectF.intersects(shapeBtmRectF, checkS1RectF) &&
                                    columns.size() >= maxVerticalLines)) {
                        return new int[]{TABLE_EXPAND_ROWS, rows.size()};
                    }
                    // 4.判断是否在row上：row起点s2碰撞左边，row终点s2碰撞右边
                    if (rows.size() < maxHorizontalLines &&
                            ((RectF.intersects(shapeLftRectF, s2EdgeTRectF)
                            && RectF.intersects(shapeRgtRectF, s2EdgeERectF)) ||
                            (RectF.intersects(shapeLftRectF, s2EdgeERectF)
                                    && RectF.intersects(shapeRgtRectF, s2EdgeTRectF)) ||
                            (RectF.intersects(shapeLftRectF, checkS1RectF) &&
                                    RectF.intersects(shapeRgtRectF, checkS1RectF) &&
                                    rows.size() < maxHorizontalLines))) {
                        // 如果s1的起点到终点的纵向距离大于mergeDistance，则不处理
                        if (yOffset > mergeDistance) {
                            return new int[]{TABLE_NONE};
                        } else {
                            // 否则建立行标志
                            return new int[]{TABLE_CREATE_ROW};
                        }
                    }
                    // 4.在row上但行数已满
                    else if ((RectF.intersects(shapeLftRectF, s2EdgeTRectF)
                            && RectF.intersects(shapeRgtRectF, s2EdgeERectF)) ||
                            (RectF.intersects(shapeLftRectF, s2EdgeERectF)
                                    && RectF.intersects(shapeRgtRectF, s2EdgeTRectF)) ||
                            (RectF.intersects(shapeLftRectF, checkS1RectF) &&
                                    RectF.intersects(shapeRgtRectF, checkS1RectF) &&
                                    rows.size() >= maxHorizontalLines)) {
                        return new int[]{TABLE_EXPAND_COLUMNS, columns.size()};
                    }
                } else {
                    // 4.判断是否在col上：col起点s1、col终点s1、col起点s2碰撞顶边，col终点s2碰撞底边
                    if ((RectF.intersects(shapeTopRectF, s2EdgeTRectF)
                            && RectF.intersects(shapeBtmRectF, s2EdgeERectF)) ||
                            (RectF.intersects(shapeTopRectF, s2EdgeERectF)
                                    && RectF.intersects(shapeBtmRectF, s2EdgeTRectF)) ||
                            (RectF.intersects(shapeTopRectF, checkS1RectF) &&
                                    RectF.intersects(shapeBtmRectF, checkS1RectF))) {
                        // 如果s1的起点到终点的横向距离大于mergeDistance，则不处理
                        if (xOffset > mergeDistance) {
                            return new int[]{TABLE_NONE};
                        } else {
                            // 否则建立列标志
                            return new int[]{TABLE_CREATE_COLUMN};
                        }
                    }
                    // 4.判断是否在row上：row起点s2碰撞左边，row终点s2碰撞右边
                    else if ((RectF.intersects(shapeLftRectF, s2EdgeTRectF)
                            && RectF.intersects(shapeRgtRectF, s2EdgeERectF)) ||
                            (RectF.intersects(shapeLftRectF, s2EdgeERectF)
                                    && RectF.intersects(shapeRgtRectF, s2EdgeTRectF)) ||
                            (RectF.intersects(shapeLftRectF, checkS1RectF) &&
                                    RectF.intersects(shapeRgtRectF, checkS1RectF))) {
                        // 如果s1的起点到终点的纵向距离大于mergeDistance，则不处理
                        if (yOffset > mergeDistance) {
                            return new int[]{TABLE_NONE};
                        } else {
                            // 否则建立行标志
                            return new int[]{TABLE_CREATE_ROW};
                        }
                    }
                }
            }
        }

        // For an outline already in a table, a stroke whose first point lies inside the outline's
        // saved rect becomes an update; a stroke starting outside is ignored.
        if (shape.getPenProp().getTableType() > TABLE_TYPE_NONE) {
            pathInfo.tableManage.getLayerById(shape.getPenProp().getTableID());
            if (shape.getSavePointsRect().contains(
                    s2.mSavePoints.get(0).x,
                    s2.mSavePoints.get(0).y)) {
                // 5.起点在表格内则更新
                return new int[]{TABLE_UPDATE};
            } else {
                return new int[]{TABLE_NONE};
            }
        }
        return new int[]{TABLE_NONE};
    }

    /**
     * Arithmetic mean of point pressure, used as the width of rebuilt points; an empty point list
     * gives 0f/0, which is NaN.
     */
    public static float averagePressure(SerPath serPath) {
        float w = 0f;
        for (int i = 0; i < serPath.mSavePoints.size(); i++) {
            w += serPath.mSavePoints.get(i).pressure;
        }

        return w / serPath.mSavePoints.size();
    }

    /**
     * Arithmetic mean of point tilt, used as the angle of rebuilt points; like averagePressure, it
     * gives NaN for an empty list.
     */
    public static float averageTilt(SerPath serPath) {
        float v = 0f;
        for (int i = 0; i < serPath.mSavePoints.size(); i++) {
            v += serPath.mSavePoints.get(i).tilt;
        }

        return v / serPath.mSavePoints.size();
    }

    /**
     * Packs the request into a FormAndShapeControl and returns the listener's onFormShape verdict;
     * with no listener the stroke is treated as accepted (TRUE).
     */
    public static int recognizeShapeInForm(
            DrawController control,
            int type,
            RecognizeShapeData recognizeShapeData,
            boolean isInForm,
            Object serPathTag) {
        if (control.getDrawListener() != null) {
            FormAndShapeControl control1 = new FormAndShapeControl();
            control1.type = type;
            control1.recognizeShapeData = recognizeShapeData;
            control1.isInForm = isInForm;
            control1.serPathTag = serPathTag;
            return control.getDrawListener().onFormShape(control1);
        }

        return TRUE;
    }

    /**
     * Enlarges the table outline by the offsets in outChangeRectF, shifts the given groups along
     * one axis, and stretches the crossing lines to the new outline. It returns the union of the
     * old outline's check area, the new outline and every table path's check area, which is the
     * region needing a redraw.
     */
    public static RectF computeChangeRectByType(
            PathTable sub,
            RectF outChangeRectF,
            ArrayList<PathGroup> groups,
            ArrayList<RectF> lineRects,
            int type,
            ChangeData data) {

        sub.getPathInfo().getSavingRatio();
        // Captured before expandSavePointsRect rewrites the outline's points, so the old outline
        // area is still part of the result.
        RectF baseRectF = sub.getBasePath().getCheckRectF(
                sub.getBasePath().getSavePointsRect(), false);

        RectF rectF = expandSavePointsRect(sub.getBasePath(), outChangeRectF);
        baseRectF.union(rectF);

        // Any type other than V or H only enlarges the outline.
        if (type == TABLE_UPDATE_V) {
            applyVerticalChanges(sub, groups, lineRects, rectF);
        }

        if (type == TABLE_UPDATE_H) {
            applyHorizontalChanges(sub, groups, lineRects, rectF);
        }

        // 合并所有路径的区域
        for (SerPath serPath : sub.getAllPaths()) {
            RectF pathRectF = serPath.getCheckRectF(serPath.getSavePointsRect(), false);
            baseRectF.union(pathRectF);
        }

        return baseRectF;
    }

    /**
     * Same as computeChangeRectByType but adjusts both axes. Columns are shifted along x and the
     * rows redrawn first, then rows are shifted along y and the columns redrawn, and both use the
     * same enlarged outline.
     */
    public static RectF computeChangeRectBoth(
            PathTable sub,
            RectF outChangeRectF,
            ArrayList<PathGroup> groupCols,
            ArrayList<RectF> lineRectCols,
            ArrayList<PathGroup> groupRows,
            ArrayList<RectF> lineRectRows,
            ChangeData data) {

        sub.getPathInfo().getSavingRatio();
        RectF baseRectF = sub.getBasePath().getCheckRectF(
                sub.getBasePath().getSavePointsRect(), false);

        RectF rectF = expandSavePointsRect(sub.getBasePath(), outChangeRectF);
        baseRectF.union(rectF);

        applyHorizontalChanges(sub, groupCols, lineRectCols, rectF);
        applyVerticalChanges(sub, groupRows, lineRectRows, rectF);

        // 合并所有路径的区域
        for (SerPath serPath : sub.getAllPaths()) {
            RectF pathRectF = serPath.getCheckRectF(serPath.getSavePointsRect(), false);
            baseRectF.union(pathRectF);
        }

        return baseRectF;
    }

    /**
     * gRows and gCols are the row and column groups where the change starts. Earlier groups move
     * by the top or left offset, later groups by the bottom or right offset, and the group itself
     * moves according to type.
     */
    public static RectF computeChangeRect(
            PathTable sub,
            RectF outChangeRectF,
            int gRows,
            int gCols,
            int type,
            ChangeData data) {

        sub.getPathInfo().getSavingRatio();
        RectF baseRectF = sub.getBasePath().getCheckRectF(
                sub.getBasePath().getSavePointsRect(), false);

        RectF rectF = expandSavePointsRect(sub.getBasePath(), outChangeRectF);
        baseRectF.union(rectF);

        // The vertical pass runs only when the top or bottom offset is non-zero.
        if (outChangeRectF.top != 0 || outChangeRectF.bottom != 0) {
            Path vPath = new Path();

            List<PathGroup> groupRows = sub.getActiveRows();
            for (int i = 0; i < groupRows.size(); i++) {
                PathGroup pathGroup = groupRows.get(i);
                // At the starting row, TABLE_UPDATE moves just the group's own line and skips
                // deleted groups; other types move all the group's visible paths.
                if (i == gRows) {
                    if (type == TABLE_UPDATE && pathGroup.isDeleted()) {
                        continue;
                    }
                    if (type == TABLE_UPDATE) {
                        PathTransformer.translatePath(0F,
                                outChangeRectF.bottom,
                                sub.getPathInfo(),
                                pathGroup.getPath());
                        continue;
                    }
                    PathTransformer.translatePaths(0F,
                            outChangeRectF.bottom,
                            sub.getPathInfo(),
                            pathGroup.getVisiblePaths());
                } else if (i > gRows) {
                    PathTransformer.translatePaths(0F,
                            outChangeRectF.bottom,
                            sub.getPathInfo(),
                            pathGroup.getVisiblePaths());
                } else {
                    // Example: with offsets (0,-30,0,50) and gRows 2, rows 0 and 1 move up 30 and
                    // rows 2 onward move down 50; with a top offset of zero the earlier rows are
                    // skipped.
                    if (outChangeRectF.top == 0) {
                        continue;
                    }
                    PathTransformer.translatePaths(0F,
                            outChangeRectF.top,
                            sub.getPathInfo(),
                            pathGroup.getVisiblePaths());

                }
            }

            // 绘制竖线（改变了线的大小）
            for (PathGroup g : sub.getActiveColumns()) {
                if (g.isDeleted()) {
                    continue;
                }

                SerPath tPath = g.getPath();
                float newCol = tPath.getSavePointsRect().left;

                vPath.rewind();
                vPath.moveTo(newCol, rectF.top);
                vPath.lineTo(newCol, rectF.bottom);

                redrawPath(vPath, tPath);
            }
        }

        // The horizontal pass mirrors the vertical one, using the left and right offsets and
        // gCols; unlike the vertical pass, earlier columns are moved even when the left offset is
        // zero.
        if (outChangeRectF.left != 0 || outChangeRectF.right != 0) {
            Path hPath = new Path();

            List<PathGroup> groupCols = sub.getActiveColumns();
            for (int i = 0; i < groupCols.size(); i++) {
                PathGroup pathGroup = groupCols.get(i);
                if (i == gCols) {
                    if (type == TABLE_UPDATE && pathGroup.isDeleted()) {
                        continue;
                    }
                    if (type == TABLE_UPDATE) {
                        PathTransformer.translatePath(outChangeRectF.right,
                                0F,
                                sub.getPathInfo(),
                                pathGroup.getPath());
                        continue;
                    }
                    PathTransformer.translatePaths(outChangeRectF.right,
                            0F,
                            sub.getPathInfo(),
                            pathGroup.getVisiblePaths());
                } else if (i > gCols) {
                    PathTransformer.translatePaths(outChangeRectF.right,
                            0F,
                            sub.getPathInfo(),
                            pathGroup.getVisiblePaths());
                } else {
                    PathTransformer.translatePaths(outChangeRectF.left,
                            0F,
                            sub.getPathInfo(),
                            pathGroup.getVisiblePaths());

                }
            }

            // 绘制横线（改变了线的大小）
            for (PathGroup g : sub.getActiveRows()) {
                if (g.isDeleted()) {
                    continue;
                }

                SerPath tPath = g.getPath();
                float newRow = tPath.getSavePointsRect().top;

                hPath.rewind();
                hPath.moveTo(rectF.left, newRow);
                hPath.lineTo(rectF.right, newRow);

                redrawPath(hPath, tPath);
            }
        }

        // 合并所有路径的区域
        for (SerPath serPath : sub.getAllPaths()) {
            RectF pathRectF = serPath.getCheckRectF(serPath.getSavePointsRect(), false);
            baseRectF.union(pathRectF);
        }

        return baseRectF;
    }

    /**
     * Adds each offset to the matching edge, so 10,10,110,60 with offsets (-5,0,20,30) becomes
     * 5,10,130,90. The outline's saved points are replaced by points sampled along that rectangle,
     * and its draw points are cleared. A rect of zero size is returned unchanged.
     */
    public static RectF expandSavePointsRect(SerPath path, RectF rectF) {
        RectF curRectF = path.getSavePointsRect();
        if (curRectF.right == curRectF.left && curRectF.bottom == curRectF.top) {
            return curRectF;
        }

        curRectF.left += rectF.left;
        curRectF.top = curRectF.top + rectF.top;
        curRectF.right = curRectF.right + rectF.right;
        curRectF.bottom = curRectF.bottom + rectF.bottom;

        // The rectangle is turned into a path and sampled with the outline's own pen settings,
        // then only the resulting points are kept.
        Path rPath = new Path();
        rPath.addRect(curRectF, Path.Direction.CCW);
        SerPath newSerPath = cloneSerPathWithShape(rPath, path, SHAPE_FORM);

        path.mSavePoints.clear();
        path.mSavePoints.addAll(newSerPath.mSavePoints);
        path.getDrawPoints().clear();

        return curRectF;
    }

    /**
     * Builds a new SerPath with the source's drawing ratio and a cloned PenProp, falling back to a
     * default PenProp if cloning throws, and with shape2 overridden. Points are then sampled from
     * path. serPath must have at least one saved point.
     */
    public static SerPath cloneSerPathWithShape(Path path, SerPath serPath, short shape) {
        SerPoint firstPoint = new SerPoint(serPath.mSavePoints.get(0));
        float curWidth = averagePressure(serPath);
        float angleDegrees = averageTilt(serPath);

        SerPath newSerPath = new SerPath();
        newSerPath.setDrawingPointsRatio(serPath.getCurDrawingRatio());
        PenProp penProp;
        try {
            penProp = (PenProp) serPath.getPenProp().clone();
        } catch (Exception ex) {
            penProp = new PenProp();
        }
        newSerPath.setPenProp(penProp);
        newSerPath.getPenProp().setShape2(shape);

        appendInterpolatedPoints(path, firstPoint, curWidth, angleDegrees, newSerPath);
        return newSerPath;
    }

    public static void redrawPath(Path newRow, SerPath tPath) {
        // The copy of the first saved point is used only when the new line is too short to sample.
        SerPoint color = new SerPoint(tPath.mSavePoints.get(0));
        float curWidth = averagePressure(tPath);
        float angleDegrees = averageTilt(tPath);

        // Draw points and the draw buffer are discarded, and saved points are cleared before
        // sampling, so the line is replaced rather than appended to.
        tPath.getDrawPoints().clear();
        if (tPath.getDrawBuffer() != null) {
            tPath.getDrawBuffer().recycle();
        }

        tPath.mSavePoints.clear();

        appendInterpolatedPoints(newRow, color, curWidth, angleDegrees, tPath);
    }

    /**
     * Moves each non-deleted group i along x by lineRects[i].left, or by right when left is zero;
     * lineRects needs at least as many entries as groups. Example: (0,0,15,0) moves the group 15
     * to the right. Every active row is then redrawn from rectF.left to rectF.right at its own
     * top.
     */
    public static void applyHorizontalChanges(
            PathTable pathTable,
            ArrayList<PathGroup> groups,
            ArrayList<RectF> lineRects,
            RectF rectF) {
        Path path = new Path();

        for (int i = 0; i < groups.size(); i++) {
            PathGroup pathGroup = groups.get(i);
            if (!pathGroup.isDeleted()) {
                PathTransformer.translatePath(
                        lineRects.get(i).left != 0 ?
                                lineRects.get(i).left :
                                lineRects.get(i).right,
                        0F,
                        pathTable.getPathInfo(),
                        pathGroup.getPath());
            }
        }

        // 绘制横线（改变了线的大小）
        for (PathGroup g : pathTable.getActiveRows()) {
            if (g.isDeleted()) {
                continue;
            }

            SerPath tPath = g.getPath();
            float newRow = tPath.getSavePointsRect().top;

            path.rewind();
            path.moveTo(rectF.left, newRow);
            path.lineTo(rectF.right, newRow);

            redrawPath(path, tPath);
        }
    }

    /**
     * Vertical counterpart: each group moves along y by lineRects[i].top, or by bottom when top is
     * zero, and every active column is redrawn from rectF.top to rectF.bottom.
     */
    public static void applyVerticalChanges(
            PathTable pathTable,
            ArrayList<PathGroup> groups,
            ArrayList<RectF> lineRects,
            RectF rectF) {
        Path path = new Path();

        for (int i = 0; i < groups.size(); i++) {
            PathGroup pathGroup = groups.get(i);
            if (!pathGroup.isDeleted()) {
                PathTransformer.translatePath(
                        0F,
                        lineRects.get(i).top != 0 ?
                                lineRects.get(i).top :
                                lineRects.get(i).bottom,
                        pathTable.getPathInfo(),
                        pathGroup.getPath());
            }
        }

        for (PathGroup g : pathTable.getActiveColumns()) {
            if (g.isDeleted()) {
                continue;
            }

            SerPath tPath = g.getPath();
            float newCol = tPath.getSavePointsRect().left;

            path.rewind();
            path.moveTo(newCol, rectF.top);
            path.lineTo(newCol, rectF.bottom);

            redrawPath(path, tPath);
        }
    }

    /**
     * Replaces a path with saved points spaced roughly four drawing-ratio units apart along its
     * length, plus one final point at its end. All points share one timestamp and use the averaged
     * width and tilt.
     */
    public static void appendInterpolatedPoints(
            Path newPath,
            SerPoint color,
            float curWidth,
            float angleDegrees,
            SerPath tPath) {
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(newPath, false);

        float length = pathMeasure.getLength();
        // Example: a length of 400 with a ratio of 1 gives 100 steps of 4. When length is under
        // twice the ratio the step count rounds to 0, and only the fallback point is added.
        int intStep = Math.round(length / (tPath.getCurDrawingRatio() * 4f));
        float step = length / intStep;

        if (intStep == 0) {
            tPath.addSavePoint(color);
            return;
        }
        {
            RectF rectF = new RectF();
            newPath.computeBounds(rectF, true);
        }

        long nowTime = System.currentTimeMillis();
        Matrix mTempMatrix = new Matrix();
        float[] mTempValues = new float[9];

        float[] pos = new float[2];
        float[] tan = new float[2];

        int calculateCount = 0;
        float[] oldPos = new float[2];
        double oldAngle = 0;
        for (int i = 0; i < intStep; i++) {
            pathMeasure.getMatrix(i * step, mTempMatrix,
                    PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            mTempMatrix.getValues(mTempValues);
            // Position is read from the translation entries of the sampled matrix.
            float x = mTempValues[2];
            float y = mTempValues[5];
            // For shape2 12 and FORM, corners are located precisely so they are not cut across by
            // the sampling.
            if (tPath.getPenProp().getShape2() == 12
                    || tPath.getPenProp().getShape2() == SHAPE_FORM) {
                // 计算当前点的位置和切线方向
                pathMeasure.getPosTan(i * step, pos, tan);

                // 计算当前点的角度
                double angle = Math.atan2(tan[1], tan[0]);

                // A tangent change above 0.3 radians between consecutive samples means a corner
                // lies between them. That stretch is rescanned at unit steps, and the position
                // just before the first large turn is added twice.
                if (calculateCount != 0 && Math.abs(angle - oldAngle) > 0.3) {
                    // 截取上一个点到当前点的路径段，找出方向突变的拐点
                    Path tPath2 = new Path();
                    pathMeasure.getSegment((i - 1) * step,
                            i * step,
                            tPath2, true);
                    PathMeasure pathMeasure2 = new PathMeasure();
                    pathMeasure2.setPath(tPath2, false);
                    float length2 = pathMeasure2.getLength();

                    PointF tPoint2 = null;
                    float[] oldPos2 = new float[2];
                    // If the turn appears at the first unit step, the previous outer sample's
                    // position is used as the corner.
                    for (int j = 0; j < length2 + 1; j++) {
                        float[] pos2 = new float[2];
                        float[] tan2 = new float[2];
                        // 计算当前点的位置和切线方向
                        pathMeasure2.getPosTan(j, pos2, tan2);

                        double angle2 = Math.atan2(tan2[1], tan2[0]);
                        if (Math.abs(angle2 - oldAngle) > 0.3) {
                            tPoint2 = new PointF(
                                    j == 0 ? oldPos[0] : oldPos2[0],
                                    j == 0 ? oldPos[1] : oldPos2[1]);
                            break;
                        }
                        oldAngle = angle2;
                        oldPos2[0] = pos2[0];
                        oldPos2[1] = pos2[1];
                    }

                    if (tPoint2 != null) {
                        tPath.addSavePoint(
                                new SerPoint(
                                        tPoint2.x,
                                        tPoint2.y,
                                        curWidth,
                                        angleDegrees,
                                        nowTime + 5));
                        tPath.addSavePoint(
                                new SerPoint(
                                        tPoint2.x,
                                        tPoint2.y,
                                        curWidth,
                                        angleDegrees,
                                        nowTime + 5));
                    }
                }
                calculateCount++;
                oldAngle = angle;
                oldPos[0] = pos[0];
                oldPos[1] = pos[1];
            }
            // The regular sample is added after any corner points, so the points stay in path
            // order.
            tPath.addSavePoint(new SerPoint(x, y, curWidth, angleDegrees, nowTime + 5));
        }
        // The loop stops short of the full length, so the exact end of the path is added
        // separately.
        pathMeasure.getMatrix(length, mTempMatrix,
                PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
        mTempMatrix.getValues(mTempValues);
        float x2 = mTempValues[2];
        float y2 = mTempValues[5];
        tPath.addSavePoint(new SerPoint(x2, y2, curWidth));
    }
}
