package com.galnolia.HTREngine.recognizelib.sdk;

/**
 * 手写识别监听
 *
 */
public interface RecognizeListener {

    /**
     * 联想词改变回调
     *
     * @param info 联想词
     */
    void onAssociationalChanged(String info);

    /**
     * 候选字改变回调
     *
     * @param info 候选字
     */
    void onCandidateChanged(String info);

    /**
     * 识别结果改变回调
     *
     * @param info 识别结果
     */
    void onContentChanged(String info);

    /**
     * 出现异常回调
     *
     * @param e 异常
     */
    void onError(Exception e);

    /**
     * 识别引擎加载回调
     */
    void onLoaded();
}
