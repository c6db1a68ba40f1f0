/*
 * Table-specific editing on a selected table: row and column insertion, deletion, hit-testing and
 * offsets are forwarded to the engine's selection object. Indexes and coordinates pass through
 * unchanged, so any range checking happens in the engine.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.RectF;

import com.dordabex.paintview.path.SelectObjectUtil;
import com.telsario.penEngine.sdk.edit.EditObjectTableUtil;

public class EditObjectTable
        extends EditObjectBase
        implements EditObjectTableUtil {

    public EditObjectTable(SelectObjectUtil selectObjectUtil) {
        super(selectObjectUtil);
    }

    @Override
    public void addColumn(int indextOfColumn) {
        // The column index is passed to the engine unchanged, and no bounds check is done here.
        selectUtil.addColumn(indextOfColumn);
    }

    @Override
    public void addRow(int indexOfRow) {
        selectUtil.addRow(indexOfRow);
    }

    @Override
    public void deleteColumn(int indexOfColum) {
        selectUtil.deleteColumn(indexOfColum);
    }

    @Override
    public void deleteRow(int indexOfRow) {
        selectUtil.deleteRow(indexOfRow);
    }

    @Override
    public int getSelectedCellIndex(float x, float y) {
        return selectUtil.getSelectedCellIndex(x, y);
    }

    @Override
    public RectF getSelectedCellRect(int i) {
        return selectUtil.getSelectedCellRect(i);
    }

    @Override
    public int getSelectedColumnsIndex(float x, float y, float limit) {
        // The limit argument is passed along with the point, and the returned index comes entirely
        // from the engine.
        return selectUtil.getSelectedColumnsIndex(x, y, limit);
    }

    @Override
    public int getSelectedRowIndex(float x, float y, float limit) {
        // Works like the column lookup, but resolves a row from the same point and limit.
        return selectUtil.getSelectedRowIndex(x, y, limit);
    }

    @Override
    public int getTableColumnSize() {
        return selectUtil.getTableColumnSize();
    }

    @Override
    public int getTableRowSize() {
        return selectUtil.getTableRowSize();
    }

    @Override
    public void offsetColumn(int index, float offsetX) {
        selectUtil.offsetColumn(index, offsetX);
    }

    @Override
    public void offsetRow(int index, float offsetY) {

        // Shifts one row by the given vertical amount, mirroring offsetColumn for columns.
        selectUtil.offsetRow(index, offsetY);

    }

}
