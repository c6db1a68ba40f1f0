/*
 * Mutable limits for smart-table recognition, passed to DrawInterface.enableSmartTable. It holds
 * row and column counts, minimum and maximum cell sizes, cell margins, and whether a table may
 * extend past the screen.
 */
package com.telsario.penEngine.sdk.draw;

public class TableParams {
    /**
     * All fields start at Java defaults until a setter runs, so an unconfigured instance carries
     * false here, maxRowNumber and maxColumnNumber 0, and every size and margin 0f.
     */
    public boolean canTableOutScreen;  //Whether the table can extend beyond the screen
    public int maxRowNumber;           //Maximum number of rows
    public int maxColumnNumber;        //Maximum number of columns
    public float miniRowHeight;        //Minimum cell height
    public float miniColumnWidth;      //Minimum cell width
    public float maxRowHeight;         //Maximum cell height
    public float maxColumnWidth;       //Maximum cell width
    public float cellMarginHorizontal; //Horizontal space of cell
    public float cellMarginVertical;   //Vertical cell gap

    public float getCellMarginHorizontal() {
        return cellMarginHorizontal;
    }

    public float getCellMarginVertical() {
        return cellMarginVertical;
    }

    public int getMaxColumnNumber() {
        return maxColumnNumber;
    }

    public float getMaxColumnWidth() {
        return maxColumnWidth;
    }

    public float getMaxRowHeight() {
        return maxRowHeight;
    }

    public int getMaxRowNumber() {
        return maxRowNumber;
    }

    public float getMiniColumnWidth() {
        return miniColumnWidth;
    }

    public float getMiniRowHeight() {
        return miniRowHeight;
    }

    public boolean isCanTableOutScreen() {
        return canTableOutScreen;
    }

    /*********************************
     *
     * @function Set cell spacing
     * @param marginH lateral spacing
     * @param marginV vertical spacing
     */
    public void setCellMargin(float marginH, float marginV) {
        // Both margins are written together, and there is no setter for just one. To change only
        // the vertical gap, pass getCellMarginHorizontal() as marginH.
        this.cellMarginHorizontal = marginH;
        this.cellMarginVertical = marginV;
    }
    /*******************************
     *
     * @function Set minimum and maximum cell width
     * @param minWidth mini
     * @param maxWidth max
     */
    public void setColumnSize(float minWidth, float maxWidth) {
        // The two values are not checked against each other, so setColumnSize(80f, 40f) stores a
        // minimum larger than the maximum exactly as given.
        this.miniColumnWidth = minWidth;
        this.maxColumnWidth = maxWidth;
    }
    /*******************************
     *
     * @function Set the table size limits
     * @param maxRow maximum number of rows
     * @param maxColumn maximum number of columns
     * @param canOutScreen whether the table can extend beyond the screen
     */
    public void setTableSize(int maxRow, int maxColumn, boolean canOutScreen) {
        // Writes all three table limits at once. The counts are not checked, so zero or negative
        // rows or columns are stored unchanged.
        this.maxRowNumber = maxRow;
        this.maxColumnNumber = maxColumn;
        this.canTableOutScreen = canOutScreen;
    }
    /********************************
     *
     * @function Set minimum and maximum cell height
     * @param minHeight mini
     * @param maxHeight max
     */
    public void setRowSize(float minHeight, float maxHeight) {
        // Same pairing as setColumnSize: minHeight and maxHeight are stored in one call without
        // any ordering or sign check.
        this.miniRowHeight = minHeight;
        this.maxRowHeight = maxHeight;
    }
}
