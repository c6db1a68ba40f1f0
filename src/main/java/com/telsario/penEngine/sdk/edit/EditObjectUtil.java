/*
 * Declares the contract for a selected piece of graphic data being edited: copying it to bytes,
 * reporting its bounds and rotation, and moving, scaling, rotating or deleting it. An edit is
 * bracketed by startAction, which takes one of the ACTION_ codes below, and stopAction.
 * cancelAction restores the display from before the operation, and release frees the snapshot
 * bitmap.
 */
package com.telsario.penEngine.sdk.edit;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 图形数据编辑辅助类
 */
public interface EditObjectUtil {
	/**
	 * 动作事件
	 */
	int ACTION_NULL = 0x0020000; //无效事件
	/**
	 * From ACTION_START on, each code is a single bit twice the previous one, and all lie above
	 * FLAG_REVISE, so none of these codes shares a bit with another.
	 */
	int ACTION_START = 0x0020000; //ACTION_DOWN
	int ACTION_MOVE = 0x0040000; //ACTION_MOVE
	int ACTION_SCALE = 0x0080000; //缩放事件
	int ACTION_ROTATE = 0x0100000; //旋转事件
	int ACTION_TABLE_ROW_OFFSET = 0x0200000; //表格多选行移动
	int ACTION_TABLE_COLUMN_OFFSET = 0x0400000; //表格多选列移动
	int ACTION_TABLE_CELL_EDIT = 0x0800000; //表格单选编辑
	int ACTION_TEXT_EDIT = 0x1000000; //文本编辑事件

	/**
	 * 变更提交
	 */
	int FLAG_REVISE = 0x0010000;

	/**
	 * 复制数据
	 * @return 图形数据
	 */
	byte[] copy();

	/**
	 * 获取整体尺寸
	 * @return 图形数据尺寸
	 */
	RectF getRect();

	/**
	 * 获取手写部分本身无偏移变换前的尺寸
	 * @return 图形数据尺寸
	 */
	RectF getRectWithoutRotate();

	/**
	 * 移动修改图形
	 * @param x 移动X坐标
	 * @param y 移动Y坐标
	 */
	void offset(float x, float y);

	/**
	 * 放大或缩小
	 * @param x 缩放后右下角x坐标
	 * @param y 缩放后右下角y坐标
	 */
	void scale(float x, float y);

	/**
	 * 旋转
	 * @param x 旋转参数
	 */
	void rotate(float x);

	/**
	 * 获取图像旋转角度，一般选择图形起始角度是0，手写图形可能会存在
	 * @return >0为顺时针，<0为逆时针
	 */
	float getRotate();

	/**
	 * 删除图形
	 */
	void delete();

	/**
	 * 取消已有操作，恢复到操作前的显示效果
	 */
	void cancelAction();

	/**
	 * 开始指定动作
	 */
	void startAction(int action);

	/**
	 * 结束当前动作
	 */
	void stopAction();

	/**
	 * 获取当前数据的位图截图
	 * @return 位图数据
	 */
	Bitmap getSelectBitmap();

	/**
	 * 释放图形数据
	 * 回收位图
	 */
	void release();

	/**
	 * 重置数据
	 */
	void resetData();

	//额外接口
	/**
	 * 返回该对象的类型
	 * @return 类型
	 */
	int getObjectType();

	/**
	 * 获取手写部分无偏移变换前的尺寸
	 * @return 数据尺寸
	 */
	RectF getSerPathRect();
}
