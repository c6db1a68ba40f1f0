package com.galnolia.HTREngine.recognizelib.text;

/**
 * 联想回调
 *
 */
public abstract class AssociateCallback {
	/**
	 * 完成联想
	 *
	 * @param association 联想词
	 */
	public abstract void onAssociate(String association);

	/**
	 * 错误处理
	 *
	 * @param msg 错误信息
	 */
	public abstract void onError(String msg);
}
