package com.galnolia.HTREngine.recognizelib.text;

/**
 * 候选字回调
 *
 */
public abstract class CandidateCallback {

	/**
	 *完成候选字查询
	 *
	 * @param results 候选列表
	 */
	public abstract void onCandidate(String results);

	/**
	 * 错误处理
	 *
	 * @param msg 错误信息
	 */
	public abstract void onError(String msg);

}
