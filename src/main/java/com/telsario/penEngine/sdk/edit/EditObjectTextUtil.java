package com.telsario.penEngine.sdk.edit;

import com.telsario.penEngine.sdk.draw.SpannedData;

/**
 * 文本辅助类
 */
public interface EditObjectTextUtil extends EditObjectUtil {

	/**
	 * 获取文本
	 * @return 文本
	 */
	SpannedData getText();

	/**
	 * 设置文本内容，并更新
	 * @param text 新的文本内容
	 */
	void setText(SpannedData text);
}
