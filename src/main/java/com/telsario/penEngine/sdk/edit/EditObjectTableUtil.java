package com.telsario.penEngine.sdk.edit;

import android.graphics.RectF;

/**
 * 表格辅助类
 */
public interface EditObjectTableUtil extends EditObjectUtil {

	/**
	 * 获取当前选中的列
	 * @return 选择列的索引
	 */
	int getSelectedColumnsIndex(float startY, float startX, float endX);

	/**
	 * 获取当前选中的行
	 * @return 选择行的索引
	 */
	int getSelectedRowIndex(float startX, float startY, float endY);

	/**
	 * 获取当前选中的单元格索引
	 * @return 选择单元格的索引
	 */
	int getSelectedCellIndex(float x, float y);

	/**
	 * 根据单元格索引获取其显示矩形
	 * @param index 单元格索引
	 * @return 单元格矩形坐标
	 */
	RectF getSelectedCellRect(int index);

	/**
	 * 偏移当前行
	 * @param x 行索引
	 * @param endY 结束Y坐标
	 */
	void offsetRow(int x, float endY);

	/**
	 * 偏移当前列
	 * @param y 列索引
	 * @param endX 结束X坐标
	 */
	void offsetColumn(int y, float endX);

	/**
	 * 获取当前表格的行数
	 * @return 表格行数
	 */
	int getTableRowSize();

	/**
	 * 获取当前表格的列数
	 * @return 表格列数
	 */
	int getTableColumnSize();

	/**
	 * 删除指定列
	 * @param column 要删除的列索引
	 */
	void deleteColumn(int column);

	/**
	 * 在指定列前插入列
	 * @param column 列索引
	 */
	void addColumn(int column);

	/**
	 * 删除指定行
	 * @param row 要删除的行索引
	 */
	void deleteRow(int row);

	/**
	 * 在指定行前插入行
	 * @param row 行索引
	 */
	void addRow(int row);
}
