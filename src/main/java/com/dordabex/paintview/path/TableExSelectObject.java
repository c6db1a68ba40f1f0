/*
 * Wraps a PathTable as one selectable object: all its paths are moved, rotated or scaled together,
 * and each committed change or deletion is pushed as an undo step through pushAction. Bounds come
 * from recalculateBounds, which unions every table path's check rectangle and scales it by the
 * drawing ratio, while formRect holds the base path's frame. A touch point is converted with the
 * saving ratio to pick a row or column line, and selectIndexSerPathUpdate renders a highlighted
 * clone of that line into cellBitmap, which drawOverlay paints at cellBounds. offsetColumn and
 * offsetRow only store a pending drag, which onTranslateCommit and onScaleCommit then apply to the
 * table.
 */
package com.dordabex.paintview.path;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.command.PathTable;
import com.dordabex.paintview.command.ShapeTableUtils;
import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.stack.MoveStep;
import com.dordabex.paintview.stack.PathRotateAllCommand;
import com.dordabex.paintview.stack.PathScaleCommand;
import com.dordabex.paintview.stack.TransformStep;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.DrawPointsRegenTask;
import com.dordabex.paintview.widget.DrawingState;
import com.dordabex.paintview.widget.PathTransformer;
import com.dordabex.paintview.widget.RecordedPath;
import com.dordabex.paintview.widget.SerPathRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TableExSelectObject extends PathAction {
    /**
     * The table whose paths this object edits; its base path is the one handed to the superclass,
     * so serPath is the table frame.
     */
    public PathTable table;


    /**
     * Pending column drag in saved coordinates, set by offsetColumn and applied in
     * onTranslateCommit; refreshBounds resets it to 0.
     */
    public float columnOffset = 0;
    /**
     * Pending row drag in saved coordinates, set by offsetRow and applied in onScaleCommit;
     * refreshBounds resets it to 0.
     */
    public float rowOffset = 0;

    /**
     * Bitmap holding only the highlighted row or column line, sized from cellBounds in
     * selectIndexSerPathUpdate.
     */
    public IInkBitmap cellBitmap;
    /**
     * -1 means no line is chosen, and then drawOverlay and both commit methods leave the table
     * alone.
     */
    public int selectedIndex = -1;//选中的行或列
    /**
     * Canvas position of cellBitmap and the render offset for the highlighted path; null until a
     * line is picked.
     */
    public RectF cellBounds = null;
    /**
     * Highlighted clone of the picked line; its dark-table flag is cleared again when a drag is
     * committed.
     */
    public SerPath selectedPath;
    /**
     * Base path frame in display units; returned both as the form rect and as the unrotated rect.
     */
    public RectF formRect;

    /**
     * No line is selected at first, so selectedPath stays null until a row or column hit test
     * succeeds.
     */
    public TableExSelectObject(PathTable group, DrawController drawController) {
        super(group.getBasePath(), drawController);
        objectType = 16;
        this.table = group;
        this.selectedPath = null;
    }

    /**
     * Rotates every table path about the selection centre and records the list in a
     * PathRotateAllCommand; a zero angle records nothing.
     */
    @Override
    public void commitRotate(float oldRatio) {
        if (this.rotateAngle != 0) {
            /* 记录原先路径 */
            List<SerPath> paths = new ArrayList<>(table.getAllPaths());
            // The pivot is the rect centre times oldRatio, e.g. centre (200,100) with oldRatio 0.5
            // gives (100,50).
            PointF point = new PointF(this.rect.centerX() * oldRatio, this.rect.centerY() * oldRatio);
            /* 对路径进行修正变化 */
            PathTransformer.rotatePaths(point.x, point.y, this.rotateAngle, pathInfo, paths);
            PathRotateAllCommand command = new PathRotateAllCommand(pathInfo, paths, point, this.rotateAngle);
            pushAction(command);
        }
    }

    @Override
    public void commitTranslate(float oldRatio) {
        if (!(this.offset.x == 0 && this.offset.y == 0)){
            List<SerPath> paths = new ArrayList<>(table.getAllPaths());
            PointF point = new PointF(this.offset.x * oldRatio, this.offset.y * oldRatio);
            PathTransformer.translatePaths(point.x, point.y, pathInfo, paths);
            MoveStep command = new MoveStep(pathInfo, paths, point);
            pushAction(command);
        }
    }

    @Override
    public RectF getFormRectF() {
        return formRect;
    }

    @Override
    public RectF getRectWithoutRotate() {
        return formRect;
    }

    @Override
    public int getObjectId() {
        return table.getTableId();
    }

    @Override
    public float getRotate() {
        return 0;
    }


    @Override
    public void addToIndex() {
        List<SerPath> list = new ArrayList<>();
        for (SerPath path : table.getAllPaths()) {
            if (path.mStatus != 4) {
                path.mStatus = 1;
                list.add(path);
            }
        }
        this.pathInfo.getPathInfoIndex().addSerPaths(list);
    }

    @Override
    public List<SerPath> getSerPaths() {
        List<SerPath> result = new ArrayList<>(this.table.getAllPaths());
        return result;
    }

    @Override
    public void rasterize() {
        List<SerPath> regenPaths = new ArrayList<>(table.getAllPaths());
        DrawPointsRegenTask.regenerateAllByIndex(regenPaths, pathInfo.getPathInfoIndex());
        SerPathRenderer renderer = new SerPathRenderer(regenPaths, this.bitmap, getRect());
        renderer.setInvertVisible(true);
        renderer.setOffset(this.rect.left, this.rect.top);
        renderer.setDrawingRatio(pathInfo.getDrawingRatio());
        renderer.drawAll();
    }

    @Override
    public byte[] copy() {
        DrawingState state = new DrawingState();
        state.penWidth = this.pathInfo.getDrawingRatio();
        state.version = this.objectType;
        state.pointData = new RecordedPath();
        state.pointData.addRect(this.rect);
        state.bounds.set(this.rect);
        List<SerPath> paths = new ArrayList<>(table.getAllPaths());
        for (SerPath path : paths) {
            try {
                SerPath p = (SerPath) path.clone();
                state.paths.add(p);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        byte[] result = null;
        try {
            result = DrawingState.serialize(state);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result == null) {
            return new byte[0];
        }
        return result;
    }

    @Override
    public void reset() {
        recalculateBounds();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = DrawManager.getDrawFactory().createBitmap((int) this.rect.width(), (int) this.rect.height());

        if (this.cellBitmap != null && !this.cellBitmap.isRecycled()) {
            this.cellBitmap.recycle();
        }
    }

    /* 重新定位表格边界大小，不包含旋转 */
    public final void recalculateBounds() {
        // The rect is seeded from serPath, so serPath is taken out of the list before the union
        // loop.
        List<SerPath> paths = table.getAllPaths();
        paths.remove(serPath);
        this.rect = this.serPath.getCheckRectF(this.serPath.getSavePointsRect(), false);
        for (SerPath path : paths) {
            this.rect.union(path.getCheckRectF(path.getSavePointsRect(), false));
        }
        // Check rectangles are in saved units; multiplying by the drawing ratio gives display
        // units, e.g. left 50 at ratio 2 becomes 100.
        float ratio = pathInfo.getDrawingRatio();
        this.rect.left *= ratio;
        this.rect.top *= ratio;
        this.rect.right *= ratio;
        this.rect.bottom *= ratio;


        // formRect is built the same way from the base path alone, then passed through
        // getCheckRectFTable for its final frame.
        this.formRect = table.getBasePath().getCheckRectF(table.getBasePath().getSavePointsRect(), false);
        this.formRect.left *= ratio;
        this.formRect.top *= ratio;
        this.formRect.right *= ratio;
        this.formRect.bottom *= ratio;
        this.formRect = table.getBasePath().getCheckRectFTable(this.formRect);


    }

    @Override
    public void delete() {
        List<SerPath> list = new ArrayList<>();
        List<SerPath> deletes = new ArrayList<>(table.getAllPaths());
        for (SerPath path : deletes) {
            if (path.mStatus != 128)
                list.add(path);
            path.mStatus = 4;
        }
        this.pathInfo.getPathInfoIndex().removeSerPaths(list);
        this.rect.setEmpty();
        DeleteStep command = new DeleteStep(pathInfo, deletes);
        pushAction(command);
    }

    @Override
    public void refreshBounds() {
        super.refreshBounds();
        selectedIndex = -1;
        columnOffset = 0;
        rowOffset = 0;
        recalculateBounds();
    }


    @Override
    public void onTranslateCommit() {

        if (table != null && selectedIndex != -1) {
            if (columnOffset != 0) {
                try {
                    table.resizeColumn(selectedIndex, columnOffset, canvasController.getDrawListener());
                    if (canvasController.getOperationListener() != null) {
                        canvasController.getOperationListener().onOperation(canvasController, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (selectedPath != null) {
            selectedPath.getPenProp().setDarkTable(false);
        }
    }

    @Override
    public void onScaleCommit() {
        if (table != null && selectedIndex != -1) {
            if (rowOffset != 0) {
                try {
                    table.resizeRow(selectedIndex, rowOffset, canvasController.getDrawListener());
                    if (canvasController.getOperationListener() != null) {
                        canvasController.getOperationListener().onOperation(canvasController, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (selectedPath != null) {
            selectedPath.getPenProp().setDarkTable(false);
        }
    }

    @Override
    public void drawOverlay(IInkCanvas canvas) {
        if (cellBitmap != null && !cellBitmap.isRecycled() && selectedIndex != -1) {
            canvas.save();
            canvas.translate(cellBounds.left, cellBounds.top);
            canvas.drawBitmap(cellBitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Returns the table's rect for cell sid, or an empty rect when there is no table.
     */
    public RectF getSelectedCellIRect(int sid) {
        RectF rectf = new RectF();

        if (table != null) {

            rectf = table.getCellRect(sid);
        }
        return rectf;

    }

    /**
     * Scales the touch point to saved units before the table's hit test, e.g. (300,150) at saving
     * ratio 0.5 becomes (150,75); -1 when there is no table.
     */
    public int getSelectedCellIndex(float x, float y) {
        int columnIndex = -1;
        if (table != null) {
            x = x * (pathInfo.getSavingRatio());
            y = y * (pathInfo.getSavingRatio());
            columnIndex = table.findCellIndex(x, y);
        }
        return columnIndex;
    }

    //得到选中的列
    public int getSelectedColumnsIndex(float x, float y, float scaleSum) {
        int columnIndex = -1;
        if (table != null) {
            x = x * (pathInfo.getSavingRatio());
            y = y * (pathInfo.getSavingRatio());
            // scaleSum is passed straight to the table's hit test along with the converted point.
            columnIndex = table.findColumnDropIndex(x, y, scaleSum);

            if (columnIndex != -1) {//选中了线
                // Index 0 has no column entry, so the base path supplies the frame edge; any other
                // index k uses active column k-1, e.g. index 3 uses get(2). Focus 2 marks a column
                // for selectIndexSerPathUpdate.
                if (columnIndex == 0) {
                    selectIndexSerPathUpdate(table.getBasePath(), 0, 2);
                } else {
                    SerPath path = table.getActiveColumns().get(columnIndex - 1).getPath();
                    selectIndexSerPathUpdate(path, columnIndex, 2);
                }
            }

        }
        return columnIndex;
    }

    //返回选中的行线index，-1表示未选中
    public int getSelectedRowIndex(float x, float y, float scaleSum) {
        int rowIndex = -1;
        if (table != null) {
            x = x * (pathInfo.getSavingRatio());
            y = y * (pathInfo.getSavingRatio());
            // scaleSum is passed straight to the table's hit test along with the converted point.
            rowIndex = table.findRowDropIndex(x, y, scaleSum);

            if (rowIndex != -1) {//选中了线
                // Index 0 uses the base path's frame edge; any other index k uses active row k-1.
                // Focus 1 marks a row for selectIndexSerPathUpdate.
                if (rowIndex == 0) {
                    selectIndexSerPathUpdate(table.getBasePath(), 0, 1);
                } else {
                    SerPath path = table.getActiveRows().get(rowIndex - 1).getPath();
                    selectIndexSerPathUpdate(path, rowIndex, 1);
                }
            }

        }
        return rowIndex;
    }

    public int getColumnSize() {
        // selectIndexSerPathUpdate compares idx with this count to detect the right frame edge.
        return table.getActiveColumns().size();
    }

    public int getRowSize() {
        // selectIndexSerPathUpdate compares idx with this count to detect the bottom frame edge.
        return table.getActiveRows().size();
    }


    /* 根据源objectpath对其进行格式化处理后显示 */
    public void selectIndexSerPathUpdate(SerPath sourcePath, int idx, int focus) {
        // Four edge cases use the base path and cut just one edge into a new two-point path: idx 0
        // or the row count with focus 1 gives the top or bottom edge, idx 0 or the column count
        // with focus 2 the left or right edge. Any other line falls to the tableType branch, and
        // the single resulting path is then rendered into cellBitmap.
        try {
            // Working on a clone keeps the dark flag and any reshaping off the table's own path.
            this.selectedPath = (SerPath)sourcePath.clone();
            selectedPath.getPenProp().setDarkTable(true);
            if (this.cellBitmap != null && !this.cellBitmap.isRecycled()) {
                this.cellBitmap.recycle();
            }
            // Reset so the later null check can tell whether an edge case matched.
            this.cellBounds = null;

            // Highlight thickness is pen size times drawing ratio, floored at 1 so the band never
            // collapses, e.g. pen 0.4 at ratio 2 gives 0.8, raised to 1.
            float divisor = sourcePath.getPenSize() * sourcePath.getCurDrawingRatio();
            if (divisor < 1.0f) {
                divisor = 1.0f;
            }


            // Top edge: a band one divisor tall centred on the drawn rect's top, widened by
            // divisor on each side, e.g. left 10, right 110, top 20, divisor 4 gives cellBounds
            // (6,18,114,22).
            if (idx == 0 && focus == 1) {
                //获取自己的大小 w h   //获取局部要画的形状大小
                RectF bounds = sourcePath.getSavePointsRect();
                RectF tempCutFocusRectF = sourcePath.getDrawPointsRectF(); //cut 位置

                this.cellBounds = new RectF(tempCutFocusRectF.left - divisor,
                        tempCutFocusRectF.top - divisor / 2.0f,
                        tempCutFocusRectF.right + divisor,
                        tempCutFocusRectF.top + divisor / 2.0f);
                //select bitmap path
                Path tempPath = new Path();
                // The cut line comes from the saved-points rect, while the band uses the drawn
                // rect.
                tempPath.moveTo(bounds.left, bounds.top);
                tempPath.lineTo(bounds.right, bounds.top);

                //裁切绘制在最上面
                this.selectedPath = ShapeTableUtils.cloneSerPathWithShape(tempPath, selectedPath, (short) 1);
                // The bitmap adds another 2*divisor to the band width, e.g. 108 + 8 gives 116 px
                // wide and 4 tall.
                this.cellBitmap = DrawManager.getDrawFactory().createBitmap((int) ((int) cellBounds.width() + divisor * 2.0f), (int) cellBounds.height());


            } else if (idx == this.getRowSize() && focus == 1) {
                //获取自己的大小 w h
                RectF bounds = sourcePath.getSavePointsRect();
                // Bottom edge, chosen when idx equals the row count: the same band as the top edge
                // but centred on the bottom.
                RectF tempCutFocusRectF = sourcePath.getDrawPointsRectF(); //cut 位置

                this.cellBounds = new RectF(tempCutFocusRectF.left - divisor,
                        tempCutFocusRectF.bottom - divisor / 2.0f,
                        tempCutFocusRectF.right + divisor,
                        tempCutFocusRectF.bottom + divisor / 2.0f);
                //select bitmap path
                Path tempPath = new Path();
                tempPath.moveTo(bounds.left, bounds.bottom);
                tempPath.lineTo(bounds.right, bounds.bottom);

                //裁切绘制在最上面
                this.selectedPath = ShapeTableUtils.cloneSerPathWithShape(tempPath, selectedPath, (short) 1);
                this.cellBitmap = DrawManager.getDrawFactory().createBitmap((int) ((int) cellBounds.width() + divisor * 2.0f), (int) cellBounds.height());

            } else if (idx == 0 && focus == 2) {
                //获取自己的大小 w h
                RectF bounds = sourcePath.getSavePointsRect();
                // Left edge: a band one divisor wide centred on the left side and extended by
                // divisor above and below; the bitmap height gets another 2*divisor.
                RectF tempCutFocusRectF = sourcePath.getDrawPointsRectF(); //cut 位置

                this.cellBounds = new RectF(tempCutFocusRectF.left - divisor / 2.0f,
                        tempCutFocusRectF.top - divisor,
                        tempCutFocusRectF.left + divisor / 2.0f,
                        tempCutFocusRectF.bottom + divisor);
                //select bitmap path
                Path tempPath = new Path();
                tempPath.moveTo(bounds.left, bounds.top);
                tempPath.lineTo(bounds.left, bounds.bottom);

                //裁切绘制在最上面
                this.selectedPath = ShapeTableUtils.cloneSerPathWithShape(tempPath, selectedPath, (short) 1);
                this.cellBitmap = DrawManager.getDrawFactory().createBitmap((int) cellBounds.width(), (int) (cellBounds.height() + divisor * 2.0f));
            } else if (idx == this.getColumnSize() && focus == 2) {

                //获取自己的大小 w h
                RectF bounds = sourcePath.getSavePointsRect();
                // Right edge, chosen when idx equals the column count: the same shape as the left
                // edge but centred on the right side.
                RectF tempCutFocusRectF = sourcePath.getDrawPointsRectF(); //cut 位置

                this.cellBounds = new RectF(tempCutFocusRectF.right - divisor / 2.0f,
                        tempCutFocusRectF.top - divisor,
                        tempCutFocusRectF.right + divisor / 2.0f,
                        tempCutFocusRectF.bottom + divisor);
                //select bitmap path
                Path tempPath = new Path();
                tempPath.moveTo(bounds.right, bounds.top);
                tempPath.lineTo(bounds.right, bounds.bottom);

                //裁切绘制在最上面
                this.selectedPath = ShapeTableUtils.cloneSerPathWithShape(tempPath, selectedPath, (short) 1);
                this.cellBitmap = DrawManager.getDrawFactory().createBitmap((int) cellBounds.width(), (int) (cellBounds.height() + divisor * 2.0f));
            }

            // For inner lines the band shape follows the source path's table type: type 2 pads
            // horizontally by divisor and vertically by half, type 3 the other way round, both
            // measured on the unreshaped clone.
            if (cellBounds == null) {
                //所有的表格命令
                short tableType = sourcePath.getPenProp().getTableType();
                if (tableType == 2) {
                    //获取局部要画的形状大小
                    RectF cutRectF = selectedPath.getDrawPointsRectF(); //cut 位置
                    this.cellBounds = new RectF(cutRectF.left - divisor,
                            cutRectF.top - divisor / 2.0f,
                            cutRectF.right + divisor,
                            cutRectF.bottom + divisor / 2.0f);
                    // Width is the cut width plus 2*divisor, which matches the band width up to
                    // truncation.
                    this.cellBitmap = DrawManager.getDrawFactory().createBitmap((int) ((int) cutRectF.width() + divisor * 2.0f), (int) (cellBounds.height()));
                }

                if (tableType == 3) {
                    //获取局部要画的形状大小
                    RectF cutRectF = selectedPath.getDrawPointsRectF(); //cut 位置
                    this.cellBounds = new RectF(cutRectF.left - divisor / 2.0f,
                            cutRectF.top - divisor,
                            cutRectF.right + divisor / 2.0f,
                            cutRectF.bottom + divisor);


                    this.cellBitmap = DrawManager.getDrawFactory().createBitmap((int) (cellBounds.width()), (int) (cutRectF.height() + divisor * 2.0f));
                }
            }


            // Only the highlighted path is regenerated and drawn, offset by cellBounds' top-left
            // so it lands at the bitmap origin.
            List<SerPath> paths = new ArrayList<>();
            paths.add(selectedPath);


            DrawPointsRegenTask.regenerateAllByIndex(paths, pathInfo.getPathInfoIndex());
            SerPathRenderer renderer = new SerPathRenderer(paths, this.cellBitmap, cellBounds);

            renderer.setInvertVisible(true);
            renderer.setOffset(cellBounds.left, cellBounds.top);
            renderer.setDrawingRatio(pathInfo.getDrawingRatio());
            renderer.drawAll();

        } catch (CloneNotSupportedException e) {
        }
    }

    public void offsetColumn(int index, float offsetX) {
        // Only records the drag; the table changes in onTranslateCommit. The offset is stored in
        // saved units, e.g. 40 at saving ratio 0.5 stores 20.
        selectedIndex = index;
        columnOffset = offsetX * (pathInfo.getSavingRatio());
        canvasController.invalidateView();
    }

    public void offsetRow(int index, float offsetY) {
        // Only records the drag, applied in onScaleCommit, converted with the saving ratio like
        // offsetColumn.
        selectedIndex = index;
        rowOffset = offsetY * (pathInfo.getSavingRatio());
        canvasController.invalidateView();

    }

    public void addRow(int addPoint) {//加在addPoint的下一行
        if (table != null) {
            // addPoint is a cell index in row-major order, so dividing by the column count gives
            // its row and the new row goes after it, e.g. with 3 columns cell 7 is in row 2, so
            // the insert is at 3.
            int numberRowOfClick = addPoint / table.getActiveColumns().size();
            int numberRowOfClickNew = numberRowOfClick + 1;

            table.insertRowAt(numberRowOfClickNew);

            // Table paths leave the path index after the insert, through removeAddRanksLine.
            removeAddRanksLine();

            if (canvasController.getOperationListener() != null) {
                canvasController.getOperationListener().onOperation(canvasController, 0);
            }
        }

    }

    public void removeAddRanksLine() {

        List<SerPath> list = new ArrayList<>();
        List<SerPath> deletes = new ArrayList<>(table.getAllPaths());
        for (SerPath sd : deletes) {
            if (sd.mStatus != 128)
                list.add(sd);
        }
        this.pathInfo.getPathInfoIndex().removeSerPathsNotNotify(list);
    }

    //是否溢出了表格
    public boolean addRowCheckHeight(int addRow) {
        // Uses the same row mapping as addRow, so the check and the insert agree on the target
        // row.
        int numberRowOfClick = addRow / (getColumnSize());
        int numberRowOfClickNew = numberRowOfClick + 1;
        return table.canInsertRow(numberRowOfClickNew);


    }

    //加在addClick的下一列
    public void addColumn(int addClick) {
        if (table != null) {
            // The remainder by the column count gives the clicked column and the new one goes
            // after it, e.g. with 3 columns cell 7 is in column 1, so the insert is at 2.
            int numberRowOfClick = addClick % table.getActiveColumns().size();
            int numberRowOfClickNew = numberRowOfClick + 1;
            table.insertColumnAt(numberRowOfClickNew);

            removeAddRanksLine();

            if (canvasController.getOperationListener() != null) {
                canvasController.getOperationListener().onOperation(canvasController, 0);
            }
        }


    }

    //是否溢出了表格
    public boolean addColumnCheckWidth(int addClick) {
        // Uses the same column mapping as addColumn, so the check and the insert agree on the
        // target column.
        int numberRowOfClick = addClick % (getColumnSize());
        int numberRowOfClickNew = numberRowOfClick + 1;
        return table.canInsertColumn(numberRowOfClickNew);
    }

    public void deleteColumn(int deletePoint) {
        if (table != null) {
            // Removes the clicked cell's own column, e.g. cell 7 of 3 columns removes column 1.
            int numberRowOfClick = deletePoint % table.getActiveColumns().size();
            table.removeColumn(numberRowOfClick);
            if (canvasController.getOperationListener() != null) {
                canvasController.getOperationListener().onOperation(canvasController, 0);
            }
        }


    }

    public void deleteRow(int deletePoint) {

        if (table != null) {
            // Removes the clicked cell's own row, e.g. cell 7 of 3 columns removes row 2.
            int numberColumnOfClick = deletePoint / table.getActiveColumns().size();
            table.removeRow(numberColumnOfClick);
            if (canvasController.getOperationListener() != null) {
                canvasController.getOperationListener().onOperation(canvasController, 0);
            }
        }

    }

    @Override
    public void commitScaleRotate(float oldRatio) {
        if (this.scaleFactor.x != 1.0f || this.scaleFactor.y != 1.0f || this.rotateAngle != 0) {
            if (ShapeTableUtils.isAutoRecognize) {
                clampScale(1);
            }
            /* 记录原先路径 */

            List<SerPath> paths = new ArrayList<>(table.getAllPaths());
            PointF origin = new PointF(this.rect.centerX() * oldRatio, this.rect.centerY() * oldRatio);
            /* 对路径进行修正变化 */
            rotateAngle = 0;
            PathTransformer.rotatePaths(0, 0, this.rotateAngle, pathInfo, paths);
            PointF scale = new PointF(this.scaleFactor.x, this.scaleFactor.y);
            PathTransformer.scalePaths(origin.x, origin.y, scale.x, scale.y, pathInfo, paths);

            //Synchronize table
            table.scaleBy(this.scaleFactor);

            PointF offset = new PointF(this.offset.x * oldRatio, this.offset.y * oldRatio);
            PathTransformer.translatePaths(offset.x, offset.y, pathInfo, paths);

            TransformStep command = new TransformStep(pathInfo, paths, origin, this.rotateAngle, scale, offset);

            pushAction(command);
        }
    }

    @Override
    public void commitScale(float oldRatio) {
        if (this.scaleFactor.x != 1.0f || this.scaleFactor.y != 1.0f) {
            if (ShapeTableUtils.isAutoRecognize) {
                clampScale(0);
            }
            RectF formRect = getFormRectF();
            /* 记录原先路径 */
            List<SerPath> paths = new ArrayList<>(table.getAllPaths());
            PointF origin = new PointF(formRect.centerX() * oldRatio, formRect.centerY() * oldRatio);
            /* 对路径进行修正变化 */
            PointF scale = new PointF(this.scaleFactor.x, this.scaleFactor.y);
            PathTransformer.scalePaths(origin.x, origin.y, scale.x, scale.y, pathInfo, paths);

            //Synchronize table
            table.scaleBy(this.scaleFactor);
            /* 传输命令对象继续进行操作 */
            PathScaleCommand command = new PathScaleCommand(pathInfo, paths, origin, scale);
            pushAction(command);
        }
    }

    /**
     * 对size进行一个范围处理约束
     */
    public final void clampScale(int type) {
        // Per-axis scale limits are 1.0: growing on either axis tests the largest centre gap
        // against the table maximum, shrinking tests the smallest gap against the minimum. When a
        // limit is passed, both axes get the same factor.
        float maxColumnScale = 1.0f;
        float maxRowScale = 1.0f;

        float maxVisColumnWidth = table.getMaxColumnCenterGap();
        float maxVisRowHeight = table.getMaxRowCenterGap();

        float minVisColumnWidth = table.getMinColumnCenterGap();
        float minVisRowHeight = table.getMinRowCenterGap();
        if (LogUtil.canLogD()) {
            LogUtil.d("tableMultiReset", "maxVisWidth:" + maxVisColumnWidth
                    + "  maxVisRowHeight:" + maxVisRowHeight
                    + "minVisColumnWidth:" + minVisColumnWidth
                    + "  minVisRowHeight:" + minVisRowHeight
            );
        }
        // A table with no positive row or column gap is left unclamped, which also keeps the
        // max-gap divisions below off zero.
        if (maxVisRowHeight <= 0 || maxVisColumnWidth <= 0) {
            return;
        }

        if (LogUtil.canLogD()) {
            LogUtil.d("tableMultiReset", "scale:" + scaleFactor
                    + "  MAX_ROW_HEIGHT:" + ShapeTableUtils.maxCacheWidth
                    + "  MAX_COLUMN_WIDTH:" + ShapeTableUtils.maxCacheHeight
                    + "  scale maxVisRowHeight :" + (scaleFactor.y * maxVisRowHeight)
                    + "  scale maxVisColumnWidth:" + (scaleFactor.x * maxVisColumnWidth)
            );
        }
        if (scaleFactor.x > maxColumnScale
                || scaleFactor.y > maxRowScale) {
            //超出范围
            if (scaleFactor.y * maxVisRowHeight > table.getMaxRowHeight()
                    || scaleFactor.x * maxVisColumnWidth > table.getMaxColumnWidth()) {
                // E.g. max column width 300 over gap 100 gives 3 and max row height 200 over gap
                // 80 gives 2.5; min picks 2.5 for both axes so neither limit is passed.
                float vCS = table.getMaxColumnWidth() / maxVisColumnWidth;
                float vRS = table.getMaxRowHeight() / maxVisRowHeight;
                float finalScale = Math.min(vCS, vRS);
                scaleFactor.set(finalScale, finalScale);
                // Type 0 drops the offset; otherwise the offset is the negative of how far the
                // top-left moves when scaled about the centre, e.g. rect (0,0,100,100) scaled 2
                // maps (0,0) to (-50,-50), giving (50,50).
                if (type == 0) {
                    offset.set(0, 0);
                } else {
                    float[] matrix = new float[2];
                    matrix[0] = this.getRect().left;
                    matrix[1] = this.getRect().top;

                    Matrix mMatrix = new Matrix();
                    mMatrix.setScale(scaleFactor.x, scaleFactor.y, this.getRect().centerX(), this.getRect().centerY());
                    mMatrix.mapPoints(matrix);

                    float offsetX = matrix[0] - this.getRect().left;
                    float offsetY = matrix[1] - this.getRect().top;

                    offsetX = -offsetX;
                    offsetY = -offsetY;

                    offset.set(offsetX, offsetY);
                }
            }
        } else if (scaleFactor.x < maxColumnScale
                || scaleFactor.y < maxRowScale) {
            //超出范围
            if (scaleFactor.y * minVisRowHeight < table.getMinRowHeight()
                    || scaleFactor.x * minVisColumnWidth < table.getMinColumnWidth()) {
                // E.g. min column width 20 over gap 40 gives 0.5 and min row height 30 over gap 40
                // gives 0.75; max picks 0.75 so both minimums hold.
                float vCS = table.getMinColumnWidth() / minVisColumnWidth;
                float vRS = table.getMinRowHeight() / minVisRowHeight;
                float finalScale = Math.max(vCS, vRS);
                scaleFactor.set(finalScale, finalScale);
                // Offset handling matches the growing case: type 0 zeroes it, any other type
                // cancels the top-left shift of scaling about the centre.
                if (type == 0) {
                    offset.set(0, 0);
                } else {
                    float[] matrix = new float[2];
                    matrix[0] = this.getRect().left;
                    matrix[1] = this.getRect().top;

                    Matrix mMatrix = new Matrix();
                    mMatrix.setScale(scaleFactor.x, scaleFactor.y, this.getRect().centerX(), this.getRect().centerY());
                    mMatrix.mapPoints(matrix);

                    float offsetX = matrix[0] - this.getRect().left;
                    float offsetY = matrix[1] - this.getRect().top;

                    offsetX = -offsetX;
                    offsetY = -offsetY;

                    offset.set(offsetX, offsetY);
                }
            }

        }
    }

}
