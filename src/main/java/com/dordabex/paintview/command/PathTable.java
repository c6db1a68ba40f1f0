/*
 * Keeps a table built from drawn strokes: a base outline path, ordered groups of horizontal row
 * lines and vertical column lines, and content strokes that each belong to one row group and one
 * column group. Most edits (insertRowAt, insertColumnAt, insertPath) follow one order: take the
 * table's paths out of the PathInfo index, build the new line and the shift rectangles, hand those
 * rectangles to ShapeTableUtils, put the paths back through restorePaths, and record an undo entry
 * with pushUndo. placePath rebuilds the same structure from stored paths, using the table type on
 * each path. Lookups such as findRowIndex, findCellIndex and the drop-index methods read positions
 * from each group's line path, and the size limits come from ShapeTableUtils settings.
 */
package com.dordabex.paintview.command;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.paintview.core.RecognizeShapeData;
import com.dordabex.paintview.utils.GloabalConfig;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table type codes written on pen properties are 1 for the base outline, 2 for row lines, 3 for
 * column lines and 4 for content strokes, and placePath reads them back with the same meaning.
 * PathGroup kind 1 is a row group and kind 2 a column group.
 */
public class PathTable {
    // 表格唯一ID
    public int tableId;
    // 表格主体路径
    public SerPath basePath;
    // 列的所有路径组
    public List<PathGroup> columnEntries = new ArrayList<>();
    // 行的所有路径组
    public List<PathGroup> rowEntries = new ArrayList<>();

    /**
     * Set to true by insertPath and by placePath for content strokes, but never read in this
     * class.
     */
    @Deprecated
    public boolean modified = false;
    public PathInfo pathInfo;
    /**
     * Shared by all tables. It is pre-incremented in the two-argument constructor, so the first
     * table built that way gets id 1.
     */
    public static int nextTableId = 0;

    /**
     * Incremented once per insertPath call, and the new value is passed to PathStatusOperation for
     * that edit.
     */
    public int pathCounter = 0;
    /**
     * Running scale factor that scaleBy multiplies into.
     */
    public PointF scale = new PointF(1f, 1f);

    /**
     * Creates no base path and no groups. A later placePath call with a type-1 path sets basePath
     * and adds the default groups.
     */
    public PathTable(int id) {
        this.tableId = id;
    }

    /**
     * Takes the next shared id, marks the outline as type 1 with that id, and adds one default row
     * group and one default column group that both use the outline as their path.
     */
    public PathTable(PathInfo pathInfo, SerPath serPath) {
        this.pathInfo = pathInfo;
        basePath = serPath;
        tableId = ++nextTableId;

        // The outline must carry type 1 and the table id before any lookup, because getAllPaths
        // and isSpecialTable read pen properties from every member path.
        basePath.getPenProp().setTableType((short) 1);
        basePath.getPenProp().setTableID(tableId);
        initDefaultEntries();
    }

    /**
     * Linear search of the active row groups only. A path held by a row whose line is deleted is
     * not found, and null is returned.
     */
    public PathGroup findRowContaining(SerPath path) {
        for (PathGroup rowEntry : getActiveRows()) {
            if (rowEntry.getChildPaths().contains(path)) {
                return rowEntry;
            }
        }

        return null;
    }

    /**
     * Returns the index of the first active row whose line lies at or below y. For a group whose
     * isDeleted() is true, its bottom edge is tested instead of its top. Example: row lines with
     * tops at 100 and 200 and y = 150 give 1; y = 250 matches nothing and returns the row count,
     * 2.
     */
    public int findRowIndex(float y) {
        List<PathGroup> rows = getActiveRows();
        for (int i = 0; i < rows.size(); i++) {
            RectF rect = rows.get(i).getPath().getSavePointsRect();
            // For these groups the stored path is the table outline, so only its bottom edge
            // separates them from the rows above.
            if (rows.get(i).isDeleted() && y <= rect.bottom) {
                return i;
            }
            if (y <= rect.top) {
                return i;
            }
        }
        // The max with 0 has no effect, because size() is never negative.
        return Math.max(rows.size(), 0);
    }

    /**
     * Smallest distance from the table's left edge to the center of each active column except the
     * last, also compared with the distance from the second-to-last center to the right edge. With
     * a single column it is the full table width.
     */
    public float getMinColumnCenterGap() {
        RectF histRect = getBasePath().getSavePointsRect();
        List<PathGroup> columns = getActiveColumns();
        if (columns.size() == 1) {
            return histRect.width();
        }
        float min = Float.MAX_VALUE;
        float viewLeft = histRect.left;
        // Every distance is measured from the table's left edge, not from the previous column.
        // Example: left 0, right 600, centers 200 and 400 for the first two of three columns: i =
        // 0 gives 200, i = 1 gives 400 and then 600 - 400 = 200, so the result is 200.
        for (int i = 0; i < columns.size() - 1; i++) {
            RectF curRect = columns.get(i).getPath().getSavePointsRect();
            min = Math.min(curRect.centerX() - viewLeft, min);

            if (i == columns.size() - 2) { // last
                min = Math.min(histRect.right - curRect.centerX(), min);
            }
        }
        return min;
    }

    /**
     * Same measure as getMinColumnCenterGap along the vertical axis, from the table's top edge. It
     * iterates over all row entries, including rows whose line is deleted, not only the active
     * ones.
     */
    public float getMinRowCenterGap() {
        RectF histRect = getBasePath().getSavePointsRect();
        List<PathGroup> rows = getRowEntries();
        if (rows.size() == 1) {//只有一行
            return histRect.height();
        }
        float min = Float.MAX_VALUE;
        float viewTop = histRect.top;
        for (int i = 0; i < rows.size() - 1; i++) {
            RectF curRect = rows.get(i).getPath().getSavePointsRect();
            min = Math.min(curRect.centerY() - viewTop, min);

            if (i == rows.size() - 2) { // last
                min = Math.min(histRect.bottom - curRect.centerY(), min);
            }
        }
        return min;
    }

    /**
     * Largest of the same distances that getMinRowCenterGap compares: each row center minus the
     * table top, and the table bottom minus the second-to-last row center. It also iterates over
     * all row entries.
     */
    public float getMaxRowCenterGap() {
        // 表格的位置
        RectF histRect = getBasePath().getSavePointsRect();
        List<PathGroup> rows = getRowEntries();
        if (rows.size() == 1) {//只有一行
            return histRect.height();
        }
        float max = 0;
        float viewTop = histRect.top;
        for (int i = 0; i < rows.size() - 1; i++) {
            RectF curRect = rows.get(i).getPath().getSavePointsRect();
            float height = curRect.centerY() - viewTop;
            max = Math.max(height, max);

            if (i == rows.size() - 2) { // last
                max = Math.max(histRect.bottom - curRect.centerY(), max);
            }
        }

        return max;
    }

    /**
     * Column counterpart of findRowIndex. It returns the first active column whose line lies at or
     * right of x; for isDeleted() groups it tests the right edge. If none matches, it returns the
     * column count.
     */
    public int findColumnIndex(float x) {
        List<PathGroup> columns = getActiveColumns();
        for (int i = 0; i < columns.size(); i++) {
            RectF rect = columns.get(i).getPath().getSavePointsRect();
            if (columns.get(i).isDeleted() && x <= rect.right) {
                return i;
            }
            if (x <= rect.left) {
                return i;
            }
        }
        return Math.max(columns.size(), 0);
    }

    public float getMaxColumnCenterGap() {
        RectF histRect = getBasePath().getSavePointsRect();
        List<PathGroup> columns = getActiveColumns();
        if (columns.size() == 1) {
            return histRect.width();
        }
        float max = 0;
        float preViewLeft = histRect.left;
        for (int i = 0; i < columns.size() - 1; i++) {
            RectF curRect = columns.get(i).getPath().getSavePointsRect();
            float width = curRect.centerX() - preViewLeft;
            max = Math.max(width, max);
            if (i == columns.size() - 2) { // last
                max = Math.max(histRect.right - curRect.centerX(), max);
            }
        }
        return max;
    }

    /**
     * Returns -1 when the point is outside the outline's bounds. Otherwise it returns a row-major
     * cell number from findRowIndex and findColumnIndex.
     */
    public int findCellIndex(float x,float y){
        if(!basePath.getSavePointsRect().contains(x,y)){
            return -1;
        }
        int rowIndex=findRowIndex(y);
        int columnIndex=findColumnIndex(x);
        int columnIndexCount=getActiveColumns().size();
        // Example: with 3 active columns, row 1 and column 2 give 3 * 1 + 2 = 5. getCellRect
        // splits such a number back using the same column count.
        return columnIndexCount*rowIndex+columnIndex;
    }

    /**
     * Returns -1 while ShapeTableUtils.isSnapping is set, or when the center lies outside the
     * outline's check rectangle. It tests a square of half-side moveOffsetX around the center: a
     * hit on the left-edge band returns 0, a hit on the right-edge band returns the active column
     * count, and otherwise it returns one past the first non-default column whose check rectangle
     * it touches, or -1.
     */
    public int findColumnDropIndex(float centerX, float centerY, float moveOffsetX) {
        if (ShapeTableUtils.isSnapping) return -1;

        RectF tableRect = basePath.getCheckRectF(basePath.getSavePointsRect(), false);
        if (!tableRect.contains(centerX, centerY)) {
            return -1;
        }

        PointF checkSize = basePath.getCheckSize(false);
        // The probe square is symmetric in both axes even though only moveOffsetX is passed.
        // Example: center (300, 200) with offset 20 gives the square 280..320 by 180..220.
        RectF rect = new RectF(centerX - moveOffsetX, centerY - moveOffsetX, centerX + moveOffsetX, centerY + moveOffsetX);
        RectF startOffset = new RectF(tableRect.left - checkSize.x, tableRect.top - checkSize.y,
                tableRect.left + checkSize.x, tableRect.bottom + checkSize.y);
        RectF endOffset = new RectF(tableRect.right - checkSize.x, tableRect.top - checkSize.y,
                tableRect.right + checkSize.x, tableRect.bottom + checkSize.y);
        // The left band is checked before the right band, so on a table narrower than both bands
        // together the left one wins.
        if (RectF.intersects(rect, startOffset)) {
            return 0;
        }
        List<PathGroup> list = getActiveColumns();
        if (RectF.intersects(rect, endOffset)) {
            return list.size();
        }
        int dropCellIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            PathGroup cell = list.get(i);
            RectF histRect = cell.getPath().getSavePointsRect();
            RectF checkRectF = cell.getPath().getCheckRectF(histRect, false);
            if (!cell.isDeleted() && RectF.intersects(checkRectF, rect)) {
                dropCellIndex = i;
                break;
            }
        }
        // The result is one past the hit, so a drop on column i lands after that column. Index 0
        // is reserved for the left edge.
        return dropCellIndex == -1 ? -1 : dropCellIndex + 1;
    }

    /**
     * Row counterpart of findColumnDropIndex. The bands are the top and bottom edges of the
     * outline's check rectangle, and moveOffsetY sizes the probe square.
     */
    public int findRowDropIndex(float centerX, float centerY, float moveOffsetY) {
        if (ShapeTableUtils.isSnapping) return -1;

        RectF tableRect = basePath.getCheckRectF(basePath.getSavePointsRect(), false);
        if (!tableRect.contains(centerX, centerY)) {
            return -1;
        }

        RectF rect = new RectF(centerX - moveOffsetY, centerY - moveOffsetY, centerX + moveOffsetY, centerY + moveOffsetY);
        PointF checkSize = basePath.getCheckSize(false);
        RectF startOffset = new RectF(tableRect.left - checkSize.x, tableRect.top - checkSize.y,
                tableRect.right + checkSize.x, tableRect.top + checkSize.y);
        RectF endOffset = new RectF(tableRect.left - checkSize.x, tableRect.bottom - checkSize.y,
                tableRect.right + checkSize.x, tableRect.bottom + checkSize.y);
        if (RectF.intersects(rect, startOffset)) {
            return 0;
        }
        List<PathGroup> list = getActiveRows();
        if (RectF.intersects(rect, endOffset)) {
            return list.size();
        }
        int dropCellIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            PathGroup cell = list.get(i);
            RectF histRect = cell.getPath().getSavePointsRect();
            RectF checkRectF = cell.getPath().getCheckRectF(histRect, false);
            if (!cell.isDeleted() && RectF.intersects(checkRectF, rect)) {
                dropCellIndex = i;
                break;
            }
        }
        return dropCellIndex == -1 ? -1 : dropCellIndex + 1;
    }

    /**
     * Column counterpart of findRowContaining, searching active column groups only. It returns
     * null when no group holds the path.
     */
    public PathGroup findColumnContaining(SerPath path) {
        for (PathGroup columnEntry : getActiveColumns()) {
            if (columnEntry.getChildPaths().contains(path)) {
                return columnEntry;
            }
        }
        return null;
    }

    /**
     * Collects the outline followed by every non-deleted path from the row groups and then the
     * column groups. Each group's paths are first removed from the list, so a content stroke held
     * by both its row and its column appears once, and a deleted one is dropped even if an earlier
     * group added it.
     */
    public List<SerPath> getAllPaths() {
        List<SerPath> allPaths = new ArrayList<>();
        allPaths.add(basePath);

        for (PathGroup rowEntry : rowEntries) {
            List<SerPath> childPaths = rowEntry.getAllPaths();
            // removeAll also strips the outline when a group's paths include it, and it is added
            // back only if it is not deleted.
            allPaths.removeAll(childPaths);
            for (SerPath serPath : childPaths) {
                if (!serPath.isDelete()) {
                    allPaths.add(serPath);
                }
            }
        }

        for (PathGroup columnEntry : columnEntries) {
            List<SerPath> childPaths = columnEntry.getAllPaths();
            allPaths.removeAll(childPaths);
            for (SerPath serPath : childPaths) {
                if (!serPath.isDelete()) {
                    allPaths.add(serPath);
                }
            }
        }

        return allPaths;
    }

    public SerPath getBasePath() {
        return basePath;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    /**
     * The four size getters return ShapeTableUtils settings unchanged. They are the limits used by
     * every insert, resize and redistribution in this class.
     */
    public float getMinRowHeight() {
        float height;
        height = ShapeTableUtils.defaultWidth;
        return height;
    }

    public float getMinColumnWidth() {
        float width;
        width = ShapeTableUtils.defaultHeight;
        return width;
    }

    public float getMaxRowHeight() {
        float height;
        height = ShapeTableUtils.maxCacheWidth;
        return height;
    }

    public float getMaxColumnWidth() {
        float width;
        width = ShapeTableUtils.maxCacheHeight;
        return width;
    }


    /**
     * Returns a fresh list on each call, filtering out groups whose line path is deleted. Callers
     * may remove items from it without changing rowEntries, and indexes into it skip deleted rows.
     */
    public List<PathGroup> getActiveRows() {
        List<PathGroup> list = new ArrayList<>();
        for (PathGroup rowEntry : this.rowEntries) {
            if (!rowEntry.getPath().isDelete()) {
                list.add(rowEntry);
            }
        }
        return list;
    }

    /**
     * Returns a fresh filtered list, like getActiveRows. All column indexes passed into this class
     * count positions in this list.
     */
    public List<PathGroup> getActiveColumns() {
        List<PathGroup> list = new ArrayList<>();
        for (PathGroup columnEntry : columnEntries) {
            if (!columnEntry.getPath().isDelete()) {
                list.add(columnEntry);
            }
        }
        return list;
    }

    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    /**
     * 根据索引插入一列
     */
    public Object[] insertColumnAt(int index) {
        // Returns a pair of status and change rectangle: 1 with an empty rectangle when the index
        // is invalid, 2 with an empty rectangle when the new line would cross the boundary, and 3
        // with the rectangle from ShapeTableUtils on success. Index 0 is always accepted, and so
        // is any index up to the active column count.
        if (isInvalidColumnIndex(index)) return new Object[]{1, new RectF()};

        //该行该列所有子笔迹重新分配
        List<SerPath> serPaths = getAllPaths();
        // All paths leave the index before any geometry is computed. Every later path, including
        // the two early returns with status 2, re-adds them through restorePaths.
        getPathInfo().getPathInfoIndex().removeSerPathsNotNotify(serPaths);

        //叠加的位移矩阵
        RectF overlayRect = new RectF();
        //均分插入的位移矩阵
        RectF insertRF = new RectF();
        RectF resultRect = new RectF();
        ArrayList<PathGroup> wisperShapeShiftedCellList = new ArrayList<>();
        ArrayList<RectF> wisperShapeShiftRFList = new ArrayList<>();

        // A table holding any type-4 content stroke copies the width of the column before index,
        // so the table grows. Otherwise the columns are redistributed evenly to make room.
        boolean specialTable = isSpecialTable();
        boolean undoMerge = false;
        SerPath newVLine;
        if (specialTable) {//特殊列
            // For index 0 this passes -1, which getColumnWidthAt turns into a width measured from
            // the outline's left edge.
            float columnWidth = getColumnWidthAt(index - 1);
            newVLine = createColumnPath(index, columnWidth);
            if (newVLine == null) {//向右达到边界
                restorePaths(serPaths);
                return new Object[]{2, new RectF()};
            }
            overlayRect.set(0, 0, columnWidth, 0);
            resultRect = ShapeTableUtils.computeChangeRect(this, overlayRect, getActiveRows().size(), index, 2, null);
        } else {//插入列
            // Fills insertRF with any growth of the table and fills the two lists with one column
            // group and its x shift for every non-default active column.
            newVLine = createColumnPathWithGaps(insertRF, wisperShapeShiftedCellList, wisperShapeShiftRFList);
            if (newVLine == null) {//向右达到边界
                restorePaths(serPaths);
                return new Object[]{2, new RectF()};
            }
            // When locked and only the default column exists, the rows are respaced together with
            // the new column, and the change rectangle is computed later in the undoMerge block
            // instead of here.
            if (ShapeTableUtils.isLocked && getActiveColumns().size() == 1) {//仅有默认列时，同时调整各行间距
                undoMerge = true;
            } else {
                resultRect = ShapeTableUtils.computeChangeRectByType(this, insertRF, wisperShapeShiftedCellList, wisperShapeShiftRFList, 2, null);
            }
        }
        // Type 3 marks the new line as a column line, so placePath rebuilds it as a column group.
        newVLine.getPenProp().setTableType((short) 3);
        getPathInfo().addSerPath(newVLine);

        boolean serPathRelocation = false;//子笔迹集合是否重新分配
        List<PathGroup> columns = getActiveColumns();
        PathGroup group = new PathGroup(newVLine, 2, false);
        // When appending after the last active column, the visible strokes of the previous last
        // column now lie in the new column, so they move to the new group. serPathRelocation
        // records this for the undo operation.
        if (index == columns.size()) {//末尾插入时，对childPaths值进行重新赋值
            List<SerPath> childPaths = columns.get(index - 1).getVisibleChildPaths();
            group.getChildPaths().addAll(childPaths);
            columns.get(index - 1).getChildPaths().removeAll(childPaths);
            serPathRelocation = true;
        }
        columnEntries.add(index, group);
        // The sort restores the on-screen order after the insert, using PathGroup's own ordering.
        Collections.sort(columnEntries);

        //叠加的位移矩阵
        RectF wisperOverlayRF = new RectF();
        ArrayList<PathGroup> mergeShiftedCellList = new ArrayList<>();
        ArrayList<RectF> mergeShiftRFList = new ArrayList<>();
        // Respaces every non-default active row across the outline height, with one extra slot.
        // This is the same even-or-clamped rule that createRowPathWithGaps uses.
        if (undoMerge) {
            //处理之前表格单元位置
            RectF rectF = basePath.getCheckRectF(basePath.getSavePointsRect(), false);
            List<PathGroup> visibleRows = getActiveRows();
            for (int i = visibleRows.size() - 1; i >= 0; i--) {
                PathGroup pathGroup = visibleRows.get(i);
                if (pathGroup.isDeleted()) {
                    visibleRows.remove(i);
                }
            }
            // Example: outline height 600 and 2 visible rows give size 3; if 3 × min ≤ 600 ≤ 3 ×
            // max, each row line moves so that its center sits at top + 200 and top + 400.
            int size = visibleRows.size() + 1;

            // Out of range, each row takes the minimum or maximum height, and the outline grows or
            // shrinks by size × height − current height, stored in wisperOverlayRF.bottom.
            if (getMinRowHeight() * size <= rectF.height() && getMaxRowHeight() * size >= rectF.height()) {
                //行高在范围内则均分
                if (visibleRows.size() > 0) {
                    float offsetHeight = rectF.height() / size;
                    for (int i = 0; i < visibleRows.size(); i++) {
                        mergeShiftedCellList.add(visibleRows.get(i));
                        float offsetY = (i + 1) * offsetHeight + rectF.top - visibleRows.get(i).getPath().getSavePointsRect().centerY();
                        mergeShiftRFList.add(new RectF(0, 0, 0, offsetY));
                    }
                }
            } else {
                // Example: height 200, size 3 and a minimum of 100 give 3 × 100 > 200, so each row
                // gets 100 and the outline grows by 300 − 200 = 100.
                float offsetHeight = getMinRowHeight() * size > rectF.height() ? getMinRowHeight() : getMaxRowHeight();
                wisperOverlayRF.set(0, 0, 0, size * offsetHeight - rectF.height());
                if (visibleRows.size() > 0) {
                    for (int i = 0; i < visibleRows.size(); i++) {
                        mergeShiftedCellList.add(visibleRows.get(i));
                        float offsetY = (i + 1) * offsetHeight + rectF.top - visibleRows.get(i).getPath().getSavePointsRect().centerY();
                        mergeShiftRFList.add(new RectF(0, 0, 0, offsetY));
                    }
                }
            }

            // Carries the horizontal growth from the column insert, so one rectangle holds both
            // axes for computeChangeRectBoth.
            wisperOverlayRF.right = insertRF.right;
            resultRect = ShapeTableUtils.computeChangeRectBoth(this, wisperOverlayRF, wisperShapeShiftedCellList, wisperShapeShiftRFList, mergeShiftedCellList, mergeShiftRFList, null);
        }

        //该行该列所有子笔迹重新分配
        restorePaths(getAllPaths());

        // The undo type follows the same branch that moved the geometry, so undo can reverse
        // exactly that change: a transfer for special tables, a combined operation when rows were
        // respaced, and a multi-group shift otherwise.
        PathOperation pathOperation;
        if (specialTable) {
            pathOperation = new PathTransferOperation(getPathInfo(), this, overlayRect, getActiveRows().size(), index, newVLine, 2, serPathRelocation);//移位操作
        } else {
            if (undoMerge) {
                pathOperation = new ShapeGroupOperation(getPathInfo(), this, wisperOverlayRF, 0, 0, wisperShapeShiftedCellList, wisperShapeShiftRFList, mergeShiftedCellList, mergeShiftRFList, newVLine, this.tableId);
            } else {
                pathOperation = new MultiGroupOperation(getPathInfo(), this, insertRF, 0, 0, wisperShapeShiftedCellList, wisperShapeShiftRFList, newVLine, this.tableId);
            }
        }
        //添加线路牌历史
        pushUndo(pathOperation);
        // Status 3 is returned only after the undo entry is pushed.
        return new Object[]{3, resultRect};
    }

    /**
     * Returns an empty rectangle for an invalid index. Otherwise it shrinks the table by the row's
     * height through ShapeTableUtils, marks the removed paths, takes them out of the index and
     * records a PathListOperation. It does not call restorePaths.
     */
    public RectF removeRow(int index) {
        if (isInvalidRowIndex(index)) return new RectF();

        float height = getRowHeightAt(index);
        // A negative bottom delta equal to the row height tells computeChangeRect to pull
        // everything below up by that amount.
        RectF rectF = new RectF(0, 0, 0, -height);
        RectF rect = ShapeTableUtils.computeChangeRect(this, rectF, index, getActiveColumns().size(), 1, null);
        List<PathGroup> visibleRows = getActiveRows();
        PathGroup remove = visibleRows.get(index);
        List<SerPath> pathAll = remove.getAllPaths();
        List<SerPath> newLineWisperList = new ArrayList<>();

        boolean deleteLastTableColumn = false;
        List<SerPath> relocationPaths = new ArrayList<>();
        // When the last active row is removed, the line of the row before it is removed too, and
        // that row's strokes are attached to the removed group. relocationPaths lists them so undo
        // can separate them again.
        if (index == visibleRows.size() - 1) {//删除最后一行时，同时删除前一行的线并保留其子笔迹
            deleteLastTableColumn = true;
            PathGroup lastHeadGroup = visibleRows.get(index - 1);
            pathAll.add(lastHeadGroup.getPath());
            relocationPaths.addAll(lastHeadGroup.getAllPaths());
            relocationPaths.remove(lastHeadGroup.getPath());
            remove.getChildPaths().addAll(relocationPaths);
        }
        // Only non-deleted paths get status 4, the value this class gives to removed paths. These
        // same paths leave the index and go into the undo entry.
        for (SerPath serPath : pathAll) {
            if (!serPath.isDelete()) {
                newLineWisperList.add(serPath);
                serPath.mStatus = 4;
            }
        }
        //该行该列所有子笔迹重新分配
        getPathInfo().getPathInfoIndex().removeSerPathsNotNotify(newLineWisperList);
        //添加线路牌历史
        pushUndo(new PathListOperation(getPathInfo(), this, rectF, index, getActiveColumns().size(), newLineWisperList, 1, tableId, deleteLastTableColumn, relocationPaths));
        // The rectangle is computed before the row's paths are removed.
        return rect;
    }

    /**
     * Splits a row-major cell number with the active column count and builds the cell from the
     * outline's draw bounds. Each side is replaced by the x or y of the first draw point of the
     * neighbouring column or row line. Sides whose line belongs to an isDeleted() group keep the
     * outline edge.
     */
    public RectF getCellRect(int index) {
        List<PathGroup> rows=getActiveRows();
        List<PathGroup> columns=getActiveColumns();

        // Example: with 3 columns, index 5 gives xPosition 1, the row, and yPosition 2, the
        // column.
        int xPosition=index/columns.size();
        int yPosition=index%columns.size();

        RectF curRect = basePath.getDrawPointsRectF();
        // The first column and the first row keep the outline's left and top edges.
        if (yPosition>0){
            curRect.left = ((SerPoint) columns.get(yPosition-1).getPath().getDrawPoints().get(0)).x;
        }
        if (xPosition>0){
            curRect.top = ((SerPoint) rows.get(xPosition-1).getPath().getDrawPoints().get(0)).y;
        }
        if (yPosition<columns.size()&&!columns.get(yPosition).isDeleted()){
            curRect.right=((SerPoint) columns.get(yPosition).getPath().getDrawPoints().get(0)).x;
        }
        if (xPosition<rows.size()&&!rows.get(xPosition).isDeleted()){
            curRect.bottom=((SerPoint) rows.get(xPosition).getPath().getDrawPoints().get(0)).y;
        }
        return curRect;
    }

    /**
     * Column counterpart of removeRow. It shrinks by the column's width and handles the last
     * column by also removing the previous column's line. It records a PathListOperation of kind
     * 2.
     */
    public RectF removeColumn(int index) {
        if (isInvalidColumnIndex(index)) return new RectF();

        float width = getColumnWidthAt(index);
        RectF rectF = new RectF(0, 0, -width, 0);
        RectF rect = ShapeTableUtils.computeChangeRect(this, rectF, getActiveRows().size(), index, 2, null);
        List<PathGroup> columns = getActiveColumns();
        PathGroup remove = columns.get(index);
        List<SerPath> pathAll = remove.getAllPaths();
        List<SerPath> newLineWisperList = new ArrayList<>();

        boolean deleteLastTableColumn = false;
        List<SerPath> relocationPaths = new ArrayList<>();
        // Same rule as in removeRow: removing the last active column takes the line before it, and
        // that column's strokes are attached to the removed group for undo.
        if (index == columns.size() - 1) {//删除最后一列时，同时删除前一列的线并保留其子笔迹
            deleteLastTableColumn = true;
            PathGroup lastHeadGroup = columns.get(index - 1);
            pathAll.add(lastHeadGroup.getPath());
            relocationPaths.addAll(lastHeadGroup.getAllPaths());
            relocationPaths.remove(lastHeadGroup.getPath());
            remove.getChildPaths().addAll(relocationPaths);
        }
        for (SerPath serPath : pathAll) {
            if (!serPath.isDelete()) {
                newLineWisperList.add(serPath);
                serPath.mStatus = 4;
            }
        }
        //该行该列所有子笔迹重新分配
        getPathInfo().getPathInfoIndex().removeSerPathsNotNotify(newLineWisperList);
        //添加线路牌历史
        pushUndo(new PathListOperation(getPathInfo(), this, rectF, getActiveRows().size(), index, newLineWisperList, 2, tableId, deleteLastTableColumn, relocationPaths));
        return rect;
    }

    /**
     * Adds a content stroke to the cell it starts in and may grow that row and column so the
     * stroke fits. It returns the change rectangle from computeChangeRect, or an empty rectangle
     * when no row or column could be resolved.
     */
    public RectF insertPath(SerPath newLineWisper) {
        RectF rectF = newLineWisper.getCheckRectF(newLineWisper.getSavePointsRect(), false);
        RectF overlayRect = new RectF();
        newLineWisper.getPenProp().setTableID(tableId);
        newLineWisper.getPenProp().setTableType((short) 4);
        List<SerPath> serPaths = getAllPaths();
        getPathInfo().getPathInfoIndex().removeSerPathsNotNotify(serPaths);

        List<PathGroup> rows = getActiveRows();
        List<PathGroup> columns = getActiveColumns();
        // Both resolvers write into the same overlayRect: the row pass sets top and bottom, and
        // the column pass sets left and right.
        int rowIndex = resolveVerticalOverlap(overlayRect, newLineWisper, rectF, rows);
        int columnIndex = resolveHorizontalOverlap(overlayRect, newLineWisper, rectF, columns);

        // If either index is -1, the method returns early after putting back the paths removed
        // from the index above.
        if (rowIndex == -1 || columnIndex == -1) {
            restorePaths(serPaths);
            return new RectF();
        }

        float rowHeight = getRowHeightAt(rowIndex);
        // Growth is capped so the row never exceeds the maximum height, and only the side that
        // asks for more is trimmed. Example: row height 120, maximum 200, top −30, bottom 100: 130
        // + 120 > 200 and |−30| < |100|, so bottom becomes 80.
        if (overlayRect.height() + rowHeight > getMaxRowHeight()) {
            if (Math.abs(overlayRect.top) > Math.abs(overlayRect.bottom)) {
                overlayRect.top = rowHeight - getMaxRowHeight();
            } else {
                overlayRect.bottom = getMaxRowHeight() - rowHeight;
            }
        }

        float columnWidth = getColumnWidthAt(columnIndex);
        // Same cap for the column width, trimming left or right.
        if (overlayRect.width() + columnWidth > getMaxColumnWidth()) {
            if (Math.abs(overlayRect.left) > Math.abs(overlayRect.right)) {
                overlayRect.left = columnWidth - getMaxColumnWidth();
            } else {
                overlayRect.right = getMaxColumnWidth() - columnWidth;
            }
        }

        // With cropping on, the growth is limited so the outline stays within x 0..1000 and y
        // 0..getMaxPage() × 1600.
        if (ShapeTableUtils.isCropping) {//上下左右临界处理

            // 上边界
            RectF checkRectF = basePath.getCheckRectF(basePath.getSavePointsRect(), false);
            if (checkRectF.top + overlayRect.top < 0) {
                overlayRect.top = -checkRectF.top;
            }

            // 下边界
            if (checkRectF.bottom + overlayRect.bottom > getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT) {
                // This sets bottom so the outline ends exactly at the lower limit. Note that the
                // test above uses the requested growth.
                overlayRect.bottom = getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT - checkRectF.bottom;
            }

            // 左边界
            if (checkRectF.left + overlayRect.left < 0) {
                overlayRect.left = -checkRectF.left;
            }

            // 右边界
            if (checkRectF.right + overlayRect.right > 1000) {
                overlayRect.right = 1000 - checkRectF.right;
            }
        }

        // Without snapping, the stroke is still added but the table is not resized, so
        // computeChangeRect receives an empty rectangle.
        if (!ShapeTableUtils.isSnapping) {//不吸附
            overlayRect.setEmpty();
        }

        //特殊处理行列位移矩阵
        RectF overlayRect1 = ShapeTableUtils.computeChangeRect(this, overlayRect, rowIndex, columnIndex, 3, null);
        // The stroke joins both its row group and its column group, and getAllPaths later removes
        // the duplicate.
        getActiveRows().get(rowIndex).getChildPaths().add(newLineWisper);
        getActiveColumns().get(columnIndex).getChildPaths().add(newLineWisper);

        //该行该列所有子笔迹重新分配
        restorePaths(getAllPaths());
        modified = true;
        // pathCounter is bumped before the undo entry, so each PathStatusOperation carries a
        // distinct count.
        pathCounter++;
        //添加线路牌历史
        pushUndo(new PathStatusOperation(getPathInfo(), this, overlayRect, rowIndex, columnIndex, newLineWisper, pathCounter));
        return overlayRect1;
    }

    /**
     * Rebuilds the table from one stored path according to its table type, with no undo entry and
     * no index changes. Type 1 must come first, because it sets basePath and the default groups
     * that the other types sort against or fall back to.
     */
    public void placePath(SerPath serPath) {
        switch (serPath.getPenProp().getTableType()) {
            // Each call adds a fresh pair of default groups, so placing a type-1 path twice
            // duplicates them.
            case 1:
                basePath = serPath;
                basePath.getPenProp().setTableID(getTableId());
                initDefaultEntries();
                Collections.sort(rowEntries);
                Collections.sort(columnEntries);
                break;
            // A row line is appended and the rows are re-sorted, so stored paths can arrive in any
            // order.
            case 2:
                serPath.getPenProp().setTableID(getTableId());
                PathGroup rowEntry = new PathGroup(serPath, 1, false);
                rowEntries.add(rowEntry);
                Collections.sort(rowEntries);
                break;
            // A column line is appended and the columns are re-sorted, like row lines.
            case 3:
                serPath.getPenProp().setTableID(getTableId());
                PathGroup entry = new PathGroup(serPath, 2, false);
                this.columnEntries.add(entry);
                Collections.sort(columnEntries);
                break;
            // A content stroke goes into the row and column it starts in, worked out against all
            // entries. The overlay rectangle is computed but then discarded.
            case 4: {
                serPath.getPenProp().setTableID(getTableId());
                RectF rectF = serPath.getSavePointsRect();
                RectF overlay = new RectF();

                //求出子笔迹所在的行和列
                List<PathGroup> rows = getRowEntries();
                List<PathGroup> columns = getColumnEntries();

                int rowIndex = resolveVerticalOverlap(overlay, serPath, rectF, rows);
                int columnIndex = resolveHorizontalOverlap(overlay, serPath, rectF, columns);

                // When there are no row groups yet, a default group on the outline is created to
                // hold the stroke.
                if (rows.size() <= 0 || rowIndex == rows.size()) {
                    PathGroup pathGroup = new PathGroup(basePath, 1, true);
                    pathGroup.getChildPaths().add(serPath);
                    rowEntries.add(rowIndex, pathGroup);
                } else {
                    getActiveRows().get(rowIndex).getChildPaths().add(serPath);
                }
                if (columns.size() <= 0 || columnIndex == columns.size()) {
                    PathGroup pathGroup = new PathGroup(basePath, 2, true);
                    pathGroup.getChildPaths().add(serPath);
                    columnEntries.add(columnIndex, pathGroup);
                } else {
                    getActiveColumns().get(columnIndex).getChildPaths().add(serPath);
                }
                modified = true;
                break;
            }
        }
    }

    /**
     * 根据索引插入一行
     */
    public Object[] insertRowAt(int index) {
        // Row counterpart of insertColumnAt, with the same flow: validate, build the line, move
        // rows or grow, attach strokes on append, respace columns when locked with only the
        // default row, restore paths and push undo. On success the first element is 2, the same
        // value used when the boundary refuses the insert, so callers can tell the two apart only
        // by the rectangle.
        if (isInvalidRowIndex(index)) return new Object[]{1, new RectF()};

        //该行该列所有子笔迹重新分配
        List<SerPath> serPaths = getAllPaths();
        getPathInfo().getPathInfoIndex().removeSerPathsNotNotify(serPaths);

        //叠加的位移矩阵
        RectF overlayRect = new RectF();
        //均分插入的位移矩阵
        RectF insertRF = new RectF();
        RectF resultRect = new RectF();
        ArrayList<PathGroup> wisperShapeShiftedCellList = new ArrayList<>();
        ArrayList<RectF> wisperShapeShiftRFList = new ArrayList<>();

        boolean specialTable = isSpecialTable();
        boolean undoMerge = false;
        SerPath newHLine;
        // A special table copies the height of the row before index and grows the table downward
        // by that height.
        if (specialTable) {//特殊行
            float rowHeight = getRowHeightAt(index - 1);
            newHLine = createRowPath(index, rowHeight);
            if (newHLine == null) {//向下达到边界
                restorePaths(serPaths);
                return new Object[]{2, new RectF()};
            }
            overlayRect.set(0, 0, 0, rowHeight);
            resultRect = ShapeTableUtils.computeChangeRect(this, overlayRect, index, getActiveColumns().size(), 1, null);
        } else {//插入行
            newHLine = createRowPathWithGaps(insertRF, wisperShapeShiftedCellList, wisperShapeShiftRFList);
            if (newHLine == null) {//向下达到边界
                restorePaths(serPaths);
                return new Object[]{2, new RectF()};
            }
            // When locked and only the default row exists, the columns are respaced in the
            // undoMerge block below, and computeChangeRectBoth produces the result there.
            if (ShapeTableUtils.isLocked && getActiveRows().size() == 1) {//仅有默认行时，同时调整各列间距
                undoMerge = true;
            } else {
                resultRect = ShapeTableUtils.computeChangeRectByType(this, insertRF, wisperShapeShiftedCellList, wisperShapeShiftRFList, 1, null);
            }
        }

        // Type 2 marks a row line for placePath.
        newHLine.getPenProp().setTableType((short) 2);
        getPathInfo().addSerPath(newHLine);

        List<PathGroup> rows = getActiveRows();
        PathGroup group = new PathGroup(newHLine, 1, false);
        boolean serPathRelocation = false;//子笔迹集合是否重新分配
        // Appending after the last active row moves that row's visible strokes into the new group.
        if (index == rows.size()) {//末尾插入时，对childPaths值进行重新赋值
            List<SerPath> childPaths = rows.get(index - 1).getVisibleChildPaths();
            group.getChildPaths().addAll(childPaths);
            rows.get(index - 1).getChildPaths().removeAll(childPaths);
            serPathRelocation = true;
        }
        rowEntries.add(index, group);
        Collections.sort(rowEntries);

        //叠加的位移矩阵
        RectF wisperOverlayRF = new RectF();
        ArrayList<PathGroup> mergeShiftedCellList = new ArrayList<>();
        ArrayList<RectF> mergeShiftRFList = new ArrayList<>();
        // Respaces the non-default active columns across the outline width with one extra slot, in
        // the same way rows are respaced in insertColumnAt.
        if (undoMerge) {
            //处理之前表格单元位置
            RectF rectF = basePath.getCheckRectF(basePath.getSavePointsRect(), false);
            List<PathGroup> visibleColumns = getActiveColumns();
            for (int i = visibleColumns.size() - 1; i >= 0; i--) {
                PathGroup pathGroup = visibleColumns.get(i);
                if (pathGroup.isDeleted()) {
                    visibleColumns.remove(i);
                }
            }
            // Example: width 600 and 1 visible column give size 2, so in range the column's center
            // moves to left + 300.
            int size = visibleColumns.size() + 1;
            if (getMinColumnWidth() * size <= rectF.width() && getMaxColumnWidth() * size >= rectF.width()) {
                //列宽在范围内则均分
                if (visibleColumns.size() > 0) {
                    float offsetWidth = rectF.width() / size;
                    for (int i = 0; i < visibleColumns.size(); i++) {
                        mergeShiftedCellList.add(visibleColumns.get(i));
                        float offsetX = (i + 1) * offsetWidth + rectF.left - visibleColumns.get(i).getPath().getSavePointsRect().centerX();
                        mergeShiftRFList.add(new RectF(0, 0, offsetX, 0));
                    }
                }
            } else {
                float offsetWidth = getMinColumnWidth() * size > rectF.width() ? getMinColumnWidth() : getMaxColumnWidth();
                wisperOverlayRF.set(0, 0, size * offsetWidth - rectF.width(), 0);
                if (visibleColumns.size() > 0) {
                    for (int i = 0; i < visibleColumns.size(); i++) {
                        mergeShiftedCellList.add(visibleColumns.get(i));
                        float offsetX = (i + 1) * offsetWidth + rectF.left - visibleColumns.get(i).getPath().getSavePointsRect().centerX();
                        mergeShiftRFList.add(new RectF(0, 0, offsetX, 0));
                    }
                }
            }

            wisperOverlayRF.bottom = insertRF.bottom;
            resultRect = ShapeTableUtils.computeChangeRectBoth(this, wisperOverlayRF, mergeShiftedCellList, mergeShiftRFList, wisperShapeShiftedCellList, wisperShapeShiftRFList, null);
        }
        //该行该列所有子笔迹重新分配
        restorePaths(getAllPaths());

        PathOperation pathOperation;
        if (specialTable) {
            pathOperation = new PathTransferOperation(getPathInfo(), this, overlayRect, index, getActiveColumns().size(), newHLine, 1, serPathRelocation);
        } else {
            if (undoMerge) {
                pathOperation = new ShapeGroupOperation(getPathInfo(), this, wisperOverlayRF, 0, 0, mergeShiftedCellList, mergeShiftRFList, wisperShapeShiftedCellList, wisperShapeShiftRFList, newHLine, this.tableId);
            } else {
                pathOperation = new PenTableAction(getPathInfo(), this, insertRF, 0, 0, wisperShapeShiftedCellList, wisperShapeShiftRFList, newHLine, this.tableId);
            }
        }

        //添加线路牌历史
        pushUndo(pathOperation);
        return new Object[]{2, resultRect};
    }

    /**
     * True when any path in the table has type 4, meaning a content stroke was placed through
     * insertPath or placePath. Each call walks every path through getAllPaths.
     */
    public final boolean isSpecialTable() {
        boolean ret = false;
        List<SerPath> pathList = getAllPaths();
        List<SerPath> localPaths = new ArrayList<>(pathList);
        for (SerPath serPath : localPaths) {
            if (serPath.getPenProp().getTableType() == 4) {//特殊表格
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Height from the top of the previous row line, or the outline top for index 0, down to the
     * bottom of this row's line. An index at or past the active count ends at the outline bottom.
     */
    public final float getRowHeightAt(int index) {
        RectF rectF = basePath.getSavePointsRect();
        List<PathGroup> rows = getActiveRows();
        float endHeight = index >= rows.size() ? rectF.bottom : rows.get(Math.max(index, 0)).getPath().getSavePointsRect().bottom;
        // Past the end with more than one row, the start is taken two lines back. Example: rows at
        // 100, 200 and default, outline 0..300, index 3: end 300, start rows[1].top 200, height
        // 100.
        float startHeight = index >= rows.size() && rows.size() > 1 ? rows.get(index - 2).getPath().getSavePointsRect().top : (index - 1) < 0 ? rectF.top : rows.get(index - 1).getPath().getSavePointsRect().top;
        return endHeight - startHeight;
    }

    /**
     * Column counterpart of getRowHeightAt, measuring from the left of the previous column line to
     * the right of this one.
     */
    public final float getColumnWidthAt(int index) {
        RectF rectF = basePath.getSavePointsRect();
        List<PathGroup> columns = getActiveColumns();
        float endWidth = index >= columns.size() ? rectF.right : columns.get(Math.max(index, 0)).getPath().getSavePointsRect().right;
        float startWidth = index >= columns.size() && columns.size() > 1 ? columns.get(index - 2).getPath().getSavePointsRect().left : (index - 1) < 0 ? rectF.left : columns.get(index - 1).getPath().getSavePointsRect().left;
        return endWidth - startWidth;
    }

    public int getTableId() {
        return tableId;
    }

    public List<PathGroup> getRowEntries() {
        return rowEntries;
    }

    public List<PathGroup> getColumnEntries() {
        return columnEntries;
    }

    /**
     * Returns false whenever cropping is off. Otherwise it builds the line that insertColumnAt
     * would build and returns true exactly when that build is refused at the boundary.
     */
    public boolean canInsertColumn(int index) {
        if (!ShapeTableUtils.isCropping) return false;

        if (isSpecialTable()) { //特殊列
            float width = getColumnWidthAt(index - 1);
            SerPath tempPath = createColumnPath(index, width);
            // The test path is discarded, and any shift lists filled in the other branch are
            // throwaway.
            return tempPath == null;
        } else {
            RectF rectF = new RectF();
            SerPath tempPath = createColumnPathWithGaps(rectF, new ArrayList<PathGroup>(), new ArrayList<RectF>());
            return tempPath == null;
        }
    }

    /**
     * Row counterpart of canInsertColumn: true only when cropping is on and the new row line would
     * be refused.
     */
    public boolean canInsertRow(int index) {
        if (!ShapeTableUtils.isCropping) return false;

        if (isSpecialTable()) { //特殊行
            float height = getRowHeightAt(index - 1);
            SerPath tempPath = createRowPath(index, height);
            return tempPath == null;
        } else {
            RectF rectF = new RectF();
            SerPath tempPath = createRowPathWithGaps(rectF, new ArrayList<PathGroup>(), new ArrayList<RectF>());
            return tempPath == null;
        }
    }

    /**
     * Composes scales multiplicatively. Example: (2, 1) and then (0.5, 3) leave (1, 3).
     */
    public void scaleBy(PointF scaleF) {
        scale.x *= scaleF.x;
        scale.y *= scaleF.y;
    }

    /**
     * Both default groups use the outline as their path, which is why the lookups fall back to
     * outline edges for them.
     */
    public void initDefaultEntries() {
        rowEntries.add(new PathGroup(basePath, 1, true));
        columnEntries.add(new PathGroup(basePath, 2, true));
    }

    /**
     * Index 0 is always valid, and positive indexes up to the active count are valid, so the count
     * itself means append.
     */
    public final boolean isInvalidColumnIndex(int index) {
        if (index == 0) return false;
        return index < 0 || index > getActiveColumns().size();
    }

    public final boolean isInvalidRowIndex(int index) {
        if (index == 0) {
            return false;
        }
        return index < 0 || index > getActiveRows().size();
    }

    /**
     * Finds the row that the stroke's first point falls in and writes into overlay the top and
     * bottom growth needed for baseRect, padded by snapOffsetY and the line's check size, to fit.
     * It returns that row's index, or -1 when the point lies below every line.
     */
    public final int resolveVerticalOverlap(RectF overlay, SerPath newPath, RectF baseRect, List<PathGroup> rows) {
        int rowIndex = -1;
        for (int i = 0; i < rows.size(); i++) {
            PathGroup pathGroup = rows.get(i);
            RectF headRect;
            if (i > 0) {
                headRect = rows.get(i - 1).getPath().getSavePointsRect();
            } else {
                headRect = basePath.getSavePointsRect();
            }
            // Default groups are matched by the outline's bottom edge. If not covered, the loop
            // falls through to the line-position test below.
            if (pathGroup.isDeleted()) {//默认行,通过bottom覆盖判断是否在此线路范围内
                RectF curRect = pathGroup.getPath().getSavePointsRect();
                PointF offset = pathGroup.getPath().getCheckSize(false);
                // Example: outline bottom 300 and first point y 250 count as covered.
                boolean covered = curRect.bottom > newPath.mSavePoints.get(0).y;
                // For a closed shape whose first point lies outside, any point above the bottom
                // edge is enough.
                if (!covered && RecognizeShapeData.isClose(newPath.getPenProp().getShape2())) {//处理起始点不在范围内但是封闭的操作
                    for (SerPoint point : newPath.mSavePoints) {
                        if (curRect.bottom > point.y) {
                            covered = true;
                            break;
                        }
                    }
                }
                if (covered) {
                    rowIndex = i;
                    // Example: baseRect bottom 295, snapOffsetY 10 and bottom edge 300 give 305 >
                    // 300, so overlay.bottom = 5 plus the check size.
                    if (baseRect.bottom + ShapeTableUtils.snapOffsetY > curRect.bottom) {
                        overlay.bottom = baseRect.bottom + ShapeTableUtils.snapOffsetY - curRect.bottom + offset.y;
                    }
                    if (baseRect.top - ShapeTableUtils.snapOffsetY < headRect.top) {
                        overlay.top = baseRect.top - ShapeTableUtils.snapOffsetY - headRect.top - offset.y;
                    }
                    break;
                }
            }

            if (pathGroup.getPath().mSavePoints.get(0).y > newPath.mSavePoints.get(0).y) {
                rowIndex = i;
                PointF offset = pathGroup.getPath().getCheckSize(false);
                if (baseRect.bottom + ShapeTableUtils.snapOffsetY > pathGroup.getPath().mSavePoints.get(0).y) {
                    overlay.bottom = baseRect.bottom + ShapeTableUtils.snapOffsetY - pathGroup.getPath().mSavePoints.get(0).y + offset.y;
                }
                if (baseRect.top - ShapeTableUtils.snapOffsetY < headRect.top) {
                    overlay.top = baseRect.top - ShapeTableUtils.snapOffsetY - headRect.top - offset.y;
                }
                break;
            }
        }
        return rowIndex;
    }

    /**
     * Column counterpart of resolveVerticalOverlap, comparing x positions and writing left and
     * right growth into overlay with snapOffsetX. It returns -1 when the first point lies right of
     * every line.
     */
    public final int resolveHorizontalOverlap(RectF overlay, SerPath newPath, RectF baseRect, List<PathGroup> cols) {
        int rowIndex = -1;
        for (int i = 0; i < cols.size(); i++) {
            PathGroup pathGroup = cols.get(i);
            RectF headRect;
            if (i > 0) {
                headRect = cols.get(i - 1).getPath().getSavePointsRect();
            } else {
                headRect = basePath.getSavePointsRect();
            }
            if (pathGroup.isDeleted()) {//默认列,通过right覆盖判断是否在此线路范围内
                RectF curRect = pathGroup.getPath().getSavePointsRect();
                PointF deltaSize = pathGroup.getPath().getCheckSize(false);

                // The first point counts as inside the default column when it lies left of the
                // outline's right edge.
                boolean covered = curRect.right > newPath.mSavePoints.get(0).x;
                if (!covered && RecognizeShapeData.isClose(newPath.getPenProp().getShape2())) {//处理起始点不在范围内但是封闭的操作
                    for (SerPoint point : newPath.mSavePoints) {
                        if (curRect.right > point.x) {
                            covered = true;
                            break;
                        }
                    }
                }
                if (covered) {
                    rowIndex = i;
                    if (baseRect.right + ShapeTableUtils.snapOffsetX > curRect.right) {
                        overlay.right = baseRect.right + ShapeTableUtils.snapOffsetX - curRect.right + deltaSize.y;
                    }
                    if (baseRect.left - ShapeTableUtils.snapOffsetX < headRect.left) {
                        overlay.left = baseRect.left - ShapeTableUtils.snapOffsetX - headRect.left - deltaSize.y;
                    }
                    break;
                }
            }

            if (pathGroup.getPath().mSavePoints.get(0).x > newPath.mSavePoints.get(0).x) {
                rowIndex = i;
                PointF checkSize1 = pathGroup.getPath().getCheckSize(false);
                if (baseRect.right + ShapeTableUtils.snapOffsetX > pathGroup.getPath().mSavePoints.get(0).x) {
                    overlay.right = baseRect.right + ShapeTableUtils.snapOffsetX - pathGroup.getPath().mSavePoints.get(0).x + checkSize1.y;
                }

                if (baseRect.left - ShapeTableUtils.snapOffsetX < headRect.left) {
                    overlay.left = baseRect.left - ShapeTableUtils.snapOffsetX - headRect.left - checkSize1.y;
                }

                break;
            }
        }
        return rowIndex;
    }

    /**
     * Builds a vertical line offset pixels right of a head line: the previous column line, or the
     * outline for index 0. It returns null under cropping when the outline's right edge plus
     * offset would pass 1000.
     */
    public final SerPath createColumnPath(int columnIndex, float offset) {
        SerPath headSerPath = basePath;
        List<PathGroup> columns = getActiveColumns();

        // The head line supplies both the x origin and the vertical span of the new line.
        if (columns.size() > 0 && columnIndex > 0) {
            headSerPath = columns.get(columnIndex - 1).getPath();
        }

        // When appending with more than one column, the head is taken two back, matching the start
        // that getColumnWidthAt uses for that case.
        if (columnIndex == columns.size() && columns.size() > 1) {
            headSerPath = columns.get(columnIndex - 2).getPath();
        }
        RectF curRect = headSerPath.getSavePointsRect();
        // The limit test uses the outline's right edge, not the head line, because the whole table
        // grows by offset.
        if (basePath.getSavePointsRect().right + offset > 1000 && ShapeTableUtils.isCropping) {
            return null;//中断新增
        }

        // The new line runs from the head's top to its bottom at head.left + offset, then takes
        // its style from the head path.
        Path path = new Path();
        path.moveTo(curRect.left + offset, curRect.top);
        path.lineTo(curRect.left + offset, curRect.bottom);
        return ShapeTableUtils.cloneSerPathWithShape(path, headSerPath, (short) 1);
    }

    /**
     * Row counterpart of createColumnPath. It builds a horizontal line offset below the head line
     * and returns null under cropping when the outline bottom plus offset passes getMaxPage() ×
     * 1600.
     */
    public final SerPath createRowPath(int rowIndex, float offset) {
        SerPath headSerPath = basePath;
        List<PathGroup> rows = getActiveRows();
        if (rows.size() > 0 && rowIndex > 0) {
            headSerPath = rows.get(rowIndex - 1).getPath();
        }

        if (rowIndex == rows.size() && rows.size() > 1) {
            headSerPath = rows.get(rowIndex - 2).getPath();
        }

        // Unlike createColumnPath, this limit is tested before the head rectangle is read.
        if (basePath.getSavePointsRect().bottom + offset > getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT && ShapeTableUtils.isCropping) {
            return null;//中断新增
        }

        RectF curRect = headSerPath.getSavePointsRect();
        Path path = new Path();
        path.moveTo(curRect.left, curRect.top + offset);
        path.lineTo(curRect.right, curRect.top + offset);
        return ShapeTableUtils.cloneSerPathWithShape(path, headSerPath, (short) 1);
    }

    /**
     * Builds the first column line for an even redistribution and fills the two lists with each
     * non-default active column and its x shift. overlayRF receives the table's horizontal growth
     * when the width must change. It returns null under cropping when the result would leave the
     * bounds.
     */
    public final SerPath createColumnPathWithGaps(RectF overlayRF, ArrayList<PathGroup> shapedShiftCellList, ArrayList<RectF> beforeRFList) {
        SerPath headSerPath = basePath;
        RectF curRect = headSerPath.getSavePointsRect();
        //获取表格rectF
        RectF rectF = headSerPath.getCheckRectF(curRect, false);
        Path path = new Path();
        List<PathGroup> visibleColumns = getActiveColumns();
        PointF deltaSize = basePath.getCheckSize(false);
        // Walking backwards lets items be removed by index without skipping the next one.
        for (int i = visibleColumns.size() - 1; i >= 0; i--) {
            PathGroup pathGroup = visibleColumns.get(i);
            if (pathGroup.isDeleted()) {
                visibleColumns.remove(i);
            }
        }
        // size counts the existing columns plus the new one plus the final slot up to the right
        // edge.
        int size = visibleColumns.size() + 2;
        if (getMinColumnWidth() * size <= rectF.width() && getMaxColumnWidth() * size >= rectF.width()) {
            //列宽在范围内则均分
            float offsetWidth = rectF.width() / size;
            // The new line goes into the first slot, inset vertically by the check size.
            path.moveTo(rectF.left + offsetWidth, rectF.top + deltaSize.y);
            path.lineTo(rectF.left + offsetWidth, rectF.bottom - deltaSize.y);

            //在此处传递相关列位移参数
            if (visibleColumns.size() > 0) {
                float gap = rectF.width() / size;
                for (int i = 0; i < visibleColumns.size(); i++) {
                    shapedShiftCellList.add(visibleColumns.get(i));
                    // Existing column i moves so its center lands at slot i + 2. Example: width
                    // 600 with 2 columns gives size 4 and gap 150, so the centers go to left + 300
                    // and left + 450.
                    float offsetX = (i + 2) * gap + rectF.left - visibleColumns.get(i).getPath().getSavePointsRect().centerX();
                    beforeRFList.add(new RectF(0, 0, offsetX, 0));
                }
            }

            // In this branch the outline size does not change, so the check only asks whether it
            // is already out of bounds.
            if (ShapeTableUtils.isCropping && isOutOfBounds()) {
                return null;//左右临界
            }
        } else {//此处如果不符合列宽条件，则使用最小或最大列宽
            // When the even width is out of range, every slot takes the minimum or maximum width.
            // Example: width 300, size 4 and a minimum of 100 give 400 > 300, so each slot is 100.
            float offsetWidth = getMinColumnWidth() * size > rectF.width() ? getMinColumnWidth() : getMaxColumnWidth();
            // The outline grows by size × slot − current width. Continuing the example, that is
            // 400 − 300 = 100.
            float growth = size * offsetWidth - rectF.width();
            path.moveTo(rectF.left + offsetWidth, rectF.top + deltaSize.y);
            path.lineTo(rectF.left + offsetWidth, rectF.bottom - deltaSize.y);
            overlayRF.set(0, 0, growth, 0);
            if (visibleColumns.size() > 0) {
                for (int i = 0; i < visibleColumns.size(); i++) {
                    shapedShiftCellList.add(visibleColumns.get(i));
                    float offsetX = (i + 2) * offsetWidth + rectF.left - visibleColumns.get(i).getPath().getSavePointsRect().centerX();
                    beforeRFList.add(new RectF(0, 0, offsetX, 0));
                }
            }
            //需要检测新增列是否越界的情况
            if (ShapeTableUtils.isCropping && wouldExceedBounds(overlayRF)) {
                return null;//左右临界
            }
        }
        return ShapeTableUtils.cloneSerPathWithShape(path, basePath, (short) 1);
    }

    /**
     * Row counterpart of createColumnPathWithGaps. It places the new row line in the first slot,
     * shifts each non-default row to slot i + 2, and puts vertical growth in overlayRF.bottom.
     */
    public final SerPath createRowPathWithGaps(RectF overlayRF, ArrayList<PathGroup> shapedShiftCellList, ArrayList<RectF> beforeRFList) {
        SerPath headSerPath = basePath;
        RectF curRect = headSerPath.getSavePointsRect();
        //获取表格rectF
        RectF rectF = headSerPath.getCheckRectF(curRect, false);
        Path path = new Path();
        List<PathGroup> visibleRows = getActiveRows();
        PointF deltaSize = basePath.getCheckSize(false);
        for (int i = visibleRows.size() - 1; i >= 0; i--) {
            PathGroup pathGroup = visibleRows.get(i);
            if (pathGroup.isDeleted()) {
                visibleRows.remove(i);
            }
        }
        // Example: height 400 and 2 rows give size 4, slot height 100, the new line at top + 100,
        // and the row centers moving to top + 200 and top + 300.
        int size = visibleRows.size() + 2;
        if (getMinRowHeight() * size <= rectF.height() && getMaxRowHeight() * size >= rectF.height()) {
            //行高在范围内则均分
            float offsetHeight = rectF.height() / size;
            path.moveTo(rectF.left + deltaSize.x, rectF.top + offsetHeight);
            path.lineTo(rectF.right - deltaSize.x, rectF.top + offsetHeight);

            //在此处传递相关行位移参数
            if (visibleRows.size() > 0) {
                float gap = rectF.height() / size;
                for (int i = 0; i < visibleRows.size(); i++) {
                    shapedShiftCellList.add(visibleRows.get(i));
                    float offsetY = (i + 2) * gap + rectF.top - visibleRows.get(i).getPath().getSavePointsRect().centerY();
                    beforeRFList.add(new RectF(0, 0, 0, offsetY));
                }
            }

            if (ShapeTableUtils.isCropping && isOutOfBounds()) {
                return null;//上下临界
            }
        } else {//此处如果不符合行高条件，则使用最小或最大行高
            float offsetHeight = getMinRowHeight() * size > rectF.height() ? getMinRowHeight() : getMaxRowHeight();
            float growth = size * offsetHeight - rectF.height();
            path.moveTo(rectF.left + deltaSize.x, rectF.top + offsetHeight);
            path.lineTo(rectF.right - deltaSize.x, rectF.top + offsetHeight);
            overlayRF.set(0, 0, 0, growth);
            if (visibleRows.size() > 0) {
                for (int i = 0; i < visibleRows.size(); i++) {
                    shapedShiftCellList.add(visibleRows.get(i));
                    float offsetY = (i + 2) * offsetHeight + rectF.top - visibleRows.get(i).getPath().getSavePointsRect().centerY();
                    beforeRFList.add(new RectF(0, 0, 0, offsetY));
                }
            }
            //需要检测新增行是否越界的情况
            if (ShapeTableUtils.isCropping && wouldExceedBounds(overlayRF)) {
                return null;//上下临界
            }
        }
        return ShapeTableUtils.cloneSerPathWithShape(path, basePath, (short) 1);
    }

    /**
     * Any new edit clears the redo list before the operation is appended to the undo list.
     */
    public final void pushUndo(PathOperation pathOperation) {
        PathInfo pathInfo = getPathInfo();
        pathInfo.redoList.clear();
        pathInfo.undoList.add(pathOperation);
    }

    /**
     * Gives every path status 1 and adds them back to the PathInfo index. It is the second half of
     * the removeSerPathsNotNotify call made at the start of each insert.
     */
    public final void restorePaths(List<SerPath> paths) {
        for (SerPath serPath : paths) {
            serPath.mStatus = 1;
        }
        getPathInfo().getPathInfoIndex().addSerPathsNotNotify(paths);
    }

    /**
     * Moves a column edge by offset, clamped by width limits and bounds, and reports the reason
     * for any clamp to drawListener. Nothing happens while snapping. Index 0 moves the table's
     * left edge, and any other index moves the right line of column index − 1.
     */
    public void resizeColumn(int columnIndex, float offset, DrawController.DrawListener drawListener) {
        if (ShapeTableUtils.isSnapping) return;
        //人为干预偏移数据
        List<PathGroup> columns = getActiveColumns();
        RectF histRect = basePath.getSavePointsRect();
        RectF checkRectF = basePath.getCheckRectF(histRect, false);
        RectF curRect;
        int action = 9;//当前状态值
        // For the left edge, the first column's width is head.right − left − offset and must stay
        // between getLeftLimit and the maximum. Action 8 is reported for the minimum clamp, 9 for
        // the maximum and 13 for the boundary.
        if (columnIndex == 0) {//以表格左边界为准
            RectF headRectF = columns.get(0).getPath().getSavePointsRect();
            // Example: head right 300, left 100, offset 150 give a width of 50. If the limit were
            // 80, offset becomes 300 − 100 − 80 = 120.
            if (headRectF.right - histRect.left - offset < getLeftLimit()) {//最小宽度动作干预
                offset = headRectF.right - histRect.left - getLeftLimit();
                action = 8;
            } else if (headRectF.right - histRect.left - offset > getMaxColumnWidth()) {//最大宽度动作干预
                offset = headRectF.right - histRect.left - getMaxColumnWidth();
            } else {
                action = 0;
            }
            float left = checkRectF.left;
            // Under cropping the left edge cannot pass x 0, so the offset is cut to reach it
            // exactly.
            if (left + offset < 0 && ShapeTableUtils.isCropping) {//左边界到达边界
                offset = -left;
                action = 13;
            }
            curRect = new RectF(offset, 0, 0, 0);
        } else {
            // From here columnIndex names the column whose right line is dragged, and this
            // adjusted index is what goes into computeChangeRect and the undo entry.
            columnIndex--;
            if (columnIndex > 0) {
                histRect = columns.get(columnIndex - 1).getPath().getSavePointsRect();
            }
            RectF histRect2 = columns.get(columnIndex).getPath().getSavePointsRect();

            float leftPosition = histRect.left;
            float minW = getMinColumnWidth();
            List<SerPath> visibleChildPaths = getActiveColumns().get(columnIndex).getVisibleChildPaths();
            // The minimum width is raised so the column still covers its strokes' right edges plus
            // snapOffsetX, capped at the maximum. Example: left 100, minimum 80 and a stroke right
            // edge of 250 with snap 10 give 260 − 100 = 160.
            if (visibleChildPaths.size() != 0) {//子笔迹限制最小列宽
                float offsetX = ShapeTableUtils.snapOffsetX;
                float delta = minW + leftPosition;
                for (SerPath serPath : visibleChildPaths) {
                    float shallowRight = serPath.getCheckRectF(serPath.getSavePointsRect(), false).right + offsetX;
                    if (shallowRight > delta) {
                        delta = shallowRight;
                    }
                }
                minW = Math.min(delta - leftPosition, getMaxColumnWidth());
            }

            float width = histRect2.right - histRect.left;
            // Continuing the example: width 200 and offset −60 give 140 < 160, so offset becomes
            // −40 and action 8 is reported.
            if (histRect2.right - histRect.left + offset < minW) {//最小宽度动作干预
                offset = minW - width;
                action = 8;
            } else if (width + offset > getMaxColumnWidth()) {//最大宽度动作干预
                offset = getMaxColumnWidth() - (histRect2.right - histRect.left);
                action = 9;
            } else {
                action = 0;
            }

            float right = checkRectF.right;
            // Under cropping the outline's right edge stays at or below 1000. This clamp overrides
            // the earlier ones and reports action 13.
            if (offset + right > 1000 && ShapeTableUtils.isCropping) {//超过边界
                offset = 1000 - right;
                action = 13;
            }
            curRect = new RectF(0, 0, offset, 0);
        }
        // Action 0 means no clamp happened, and the listener is told nothing. The resize and its
        // undo entry are applied either way.
        if (action != 0 && drawListener != null) {
            drawListener.onStateChanged(0, 0, action);
        }

        // Kind 3 is the resize mode that the undo ShapeOperation also records.
        ShapeTableUtils.computeChangeRect(this, curRect, getActiveRows().size(), columnIndex, 3, null);
        pushUndo(new ShapeOperation(getPathInfo(), this, curRect, getActiveRows().size(), columnIndex, 3));
    }

    /**
     * Row counterpart of resizeColumn. Index 0 moves the table's top edge, and any other index
     * moves the bottom line of row index − 1. Actions are 6 for the minimum, 7 for the maximum and
     * 12 for the boundary.
     */
    public void resizeRow(int rowIndex, float offset, DrawController.DrawListener drawListener) {
        if (ShapeTableUtils.isSnapping) return;
        //人为干预偏移数据
        List<PathGroup> rows = getActiveRows();
        RectF histRect = basePath.getSavePointsRect();
        RectF checkRectF = basePath.getCheckRectF(histRect, false);
        RectF curRect;
        int action = 7;//当前状态值
        // The first row's height is head.bottom − top − offset and must stay between getTopLimit
        // and the maximum, and the top cannot pass y 0 under cropping.
        if (rowIndex == 0) {//以表格上边界为准
            RectF headRxtF = rows.get(0).getPath().getSavePointsRect();
            if (headRxtF.bottom - histRect.top - offset < getTopLimit()) {//最小高度动作干预
                offset = headRxtF.bottom - histRect.top - getTopLimit();
                action = 6;
            } else if (headRxtF.bottom - histRect.top - offset > getMaxRowHeight()) {//最大高度动作干预
                offset = headRxtF.bottom - histRect.top - getMaxRowHeight();
            } else {
                action = 0;
            }
            float top = checkRectF.top;
            if (top + offset < 0 && ShapeTableUtils.isCropping) {//上边界到达边界
                offset = -top;
                action = 12;
            }
            curRect = new RectF(0, offset, 0, 0);
        } else {
            // After the decrement, rowIndex names the row whose bottom line moves, and that value
            // is passed on.
            rowIndex--;
            if (rowIndex > 0) {
                histRect = rows.get(rowIndex - 1).getPath().getSavePointsRect();
            }
            RectF histRect2 = rows.get(rowIndex).getPath().getSavePointsRect();

            float topPositionResult = histRect.top;
            float minH = getMinRowHeight();
            List<SerPath> visibleChildPaths = getActiveRows().get(rowIndex).getVisibleChildPaths();
            // The minimum height is raised so the row still covers its strokes' bottom edges plus
            // snapOffsetY, capped at the maximum.
            if (visibleChildPaths.size() != 0) {//子笔迹限制最小行高
                float offsetY = ShapeTableUtils.snapOffsetY;
                float delta = minH + topPositionResult;
                for (SerPath serPath : visibleChildPaths) {
                    float shallowTop = serPath.getCheckRectF(serPath.getSavePointsRect(), false).bottom + offsetY;
                    if (shallowTop > delta) {
                        delta = shallowTop;
                    }
                }
                minH = Math.min(delta - topPositionResult, getMaxRowHeight());
            }

            float height = histRect2.bottom - histRect.top;
            if (histRect2.bottom - histRect.top + offset < minH) {//最小高度动作干预
                offset = minH - height;
                action = 6;
            } else if (height + offset > getMaxRowHeight()) {//最大高度动作干预
                offset = getMaxRowHeight() - (histRect2.bottom - histRect.top);
                action = 7;
            } else {
                action = 0;
            }

            // Under cropping the outline bottom may not pass getMaxPage() × 1600, and the offset
            // is recomputed from the check rectangle's bottom.
            if (basePath.getSavePointsRect().bottom + offset > getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT && ShapeTableUtils.isCropping) {//超过边界
                offset = getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT - checkRectF.bottom;
                action = 12;
            }
            curRect = new RectF(0, 0, 0, offset);
        }
        if (action != 0 && drawListener != null) {
            drawListener.onStateChanged(0, 0, action);
        }

        ShapeTableUtils.computeChangeRect(this, curRect, rowIndex, getActiveColumns().size(), 3, null);
        pushUndo(new ShapeOperation(getPathInfo(), this, curRect, rowIndex, getActiveColumns().size(), 3));
    }

    /**
     * Smallest allowed height of the first row when its top edge moves. With no content strokes it
     * is the minimum row height; otherwise it is the distance from the first row line's bottom up
     * to the highest stroke top less snapOffsetY, capped at the maximum row height.
     */
    public final float getTopLimit() {
        float minH = getMinRowHeight();
        List<PathGroup> rows = getActiveRows();
        List<SerPath> serPathList1 = rows.get(0).getVisibleChildPaths();
        if (serPathList1.size() == 0) return minH;

        float offsetY = ShapeTableUtils.snapOffsetY;
        RectF headRxtF = rows.get(0).getPath().getSavePointsRect();
        // Starting delta at bottom − minimum keeps the result at least the minimum row height.
        float delta = headRxtF.bottom - minH;
        for (SerPath serPath : serPathList1) {
            float shallowTop = serPath.getCheckRectF(serPath.getSavePointsRect(), false).top - offsetY;
            if (shallowTop < delta) {
                delta = shallowTop;
            }
        }
        // Example: row line bottom 300, minimum 80 and a stroke top of 150 with snap 10: delta
        // becomes 140, giving 160 unless that exceeds the maximum.
        return Math.abs(headRxtF.bottom - delta) > getMaxRowHeight() ? getMaxRowHeight() : headRxtF.bottom - delta;
    }

    /**
     * Column counterpart of getTopLimit, using stroke left edges and snapOffsetX, and measuring
     * from the first column line's right edge. Its floor and cap come from getMinColumnWidth and
     * getMaxColumnWidth.
     */
    public final float getLeftLimit() {
        float minW = getMinColumnWidth();
        List<PathGroup> columns = getActiveColumns();
        List<SerPath> serPathList1 = columns.get(0).getVisibleChildPaths();
        if (serPathList1.size() == 0) return minW;

        float offsetX = ShapeTableUtils.snapOffsetX;
        RectF headRectF = columns.get(0).getPath().getSavePointsRect();
        float delta = headRectF.right - minW;
        for (SerPath serPath : serPathList1) {
            float shallowLeft = serPath.getCheckRectF(serPath.getSavePointsRect(), false).left - offsetX;
            if (shallowLeft < delta) {
                delta = shallowLeft;
            }
        }
        return Math.abs(headRectF.right - delta) > getMaxColumnWidth() ? getMaxColumnWidth() : headRectF.right - delta;
    }

    /**
     * Tests the outline's saved bounds against x 0..1000 and y 0..getMaxPage() × 1600, the same
     * limits the cropping checks elsewhere use.
     */
    public final boolean isOutOfBounds() {
        RectF checkRect = getBasePath().getSavePointsRect();
        if (checkRect.left < 0 || checkRect.top < 0 ||
                checkRect.right > 1000 || checkRect.bottom > getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT) {
            return true;
        }
        return false;
    }

    /**
     * Adds each side of changeRect to the matching side of the outline's saved bounds, then
     * applies the same limits as isOutOfBounds. Example: right 950 with changeRect.right 100 gives
     * 1050 > 1000, so it returns true.
     */
    public final boolean wouldExceedBounds(RectF changeRect) {
        RectF checkRect = getBasePath().getSavePointsRect();
        checkRect.left += changeRect.left;
        checkRect.top += changeRect.top;
        checkRect.right += changeRect.right;
        checkRect.bottom += changeRect.bottom;
        if (checkRect.left < 0 || checkRect.top < 0 ||
                checkRect.right > 1000 || checkRect.bottom > getPathInfo().getMaxPage() * GloabalConfig.SINGLE_PAGE_SAVING_VIEW_HEIGHT) {
            return true;
        }
        return false;
    }
}
