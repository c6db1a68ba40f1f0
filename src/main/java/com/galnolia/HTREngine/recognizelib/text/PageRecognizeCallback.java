package com.galnolia.HTREngine.recognizelib.text;

import com.galnolia.HTREngine.recognizelib.impl.LocalResultPage;

/**
 * 整页识别回调
 *
 */
public interface PageRecognizeCallback {

	/**
	 * 整页识别结果
	 *
	 * @param resultPage 结果页面
	 */
	void onPageRecognize(LocalResultPage resultPage);

	/**
	 * 整页识别结果
	 *
	 * @param count          字数量
	 * @param status         状态
	 * @param recognizeWord 识别出来的字
	 */
	void onPageRecognize(int count, int status, String recognizeWord);

	/**
	 * 获取每一行识别出来的字
	 *
	 * @param lineId     行id
	 * @param recogWords 识别出来的字
	 */
	void onWriteRecognize(int lineId, String recogWords);

	/**
	 * 整页识别进度
	 *
	 * @param curPageCount 当前页数
	 * @param totalCount   总页数
	 */
	void onRecognizeProgress(int curPageCount, int totalCount);

}
