package com.telsario.penEngine.sdk.edit;

/**
 * 编辑监听器
 */
public interface EditModelListener {

	/**
	 * 套索和区域选择结束回调
	 * @param selectUtil 选择范围数据
	 */
	void onObjectSelected(EditObjectUtil selectUtil);
}
