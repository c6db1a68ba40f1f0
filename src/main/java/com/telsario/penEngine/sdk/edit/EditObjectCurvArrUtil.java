package com.telsario.penEngine.sdk.edit;

import android.graphics.Path;

import com.telsario.penEngine.sdk.ent.EntInkStoke;

import java.util.List;

/**
 * 曲线列表辅助类
 */
public interface EditObjectCurvArrUtil extends EditObjectUtil {

	/**
	 * 获取线段数组
	 * @return 线段数组
	 */
	List<EntInkStoke> getSelectStrokes();

	/**
	 * 获取用于绘制的路径
	 * @return 路径
	 */
	Path getPath();
}
