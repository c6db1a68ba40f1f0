package com.telsario.penEngine.sdk.edit;

import android.graphics.PointF;

import com.telsario.penEngine.sdk.draw.DataObject;

import java.util.List;
import java.util.Map;

/**
 * 编辑接口
 */
public interface EditInterface {

	/**
	 * 创建EditModel对象
	 */
	void create();

	/**
	 * 销毁EditModel对象，销毁后不可使用
	 */
	void destroy();

	/**
	 * 设置编辑回调监听器
	 * @param modelListener 编辑回调监听器
	 */
	void setEditModelListener(EditModelListener modelListener);

	/**
	 * 设置区域选择
	 * @param startX 区域开始X坐标
	 * @param startY 区域开始Y坐标
	 * @param mode 选择模式
	 */
	void doPointSelect(float startX, float startY, int mode);

	/**
	 * 设置套索选择
	 * @param points 绘制的路径点
	 * @param mode 选择模式
	 */
	void doPathSelect(List<PointF> points, int mode);

	/**
	 * 获取可粘贴的内容尺寸
	 * @param bytes 图片字节数组
	 * @return 图片尺寸
	 */
	PointF getPasteContentSize(byte[] bytes);

	/**
	 * 设置可粘贴的图片信息
	 * @param bytes 图片字节数组
	 * @param point 粘贴的坐标点
	 * @param hasAlpha 图片是否含有透明度
	 */
	void doPaste(byte[] bytes, PointF point, boolean hasAlpha);

	/**
	 * 设置当前的缩放倍数
	 * @param enableLimit 缩放显示范围限制
	 * @param rectArrayMap 区域选择时，画布的cell size
	 */
	void setCurScaleLimit(boolean enableLimit, Map<Integer, Float[]> rectArrayMap);

	/**
	 * 选中指定的数据对象
	 * @param dataObject 数据对象
	 */
	void doObjectSelected(DataObject dataObject);

}
