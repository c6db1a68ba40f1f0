/*
 * Declares the engine settings read by open and updateParams. getEngineType decides which backend
 * the dual engine uses, and getMode carries a recognition mode from the MODE constants. The
 * remaining setters configure paths, result content and timing for the implementing class.
 */
package com.galnolia.HTREngine.recognizelib.sdk;

public interface Params {


    /**
     * The only value that selects LocalGalnoliaEngine in LocalRecognizeDualEngine; every other type,
     * such as 1, selects LocalRecognizeEngine.
     */
    int ENG_TYPE_GALNOLIA = 0;

    int ENG_TYPE_CERENCE = 1;
    int DELAY_TIME = 300;

    int MODE_S_ICR = 1;
    /**
     * LocalRecognizeDualEngine writes this mode into Params in updateParams and, for
     * ENG_TYPE_GALNOLIA, in open, replacing any mode the caller set.
     */
    int MODE_M_ICR = 2;
    int MODE_ECR = 3;
    int MODE_I_ECR = 4;


    /**
     * 获得引擎类型
     *
     * @return 引擎类型
     */
    int getEngineType();

    /**
     * 获得模式
     *
     * @return 模式
     */
    int getMode();

    /**
     * 设置配置文件名称
     *
     * @param configName 配置文件名称
     */
    void setConfigName(String configName);

    /**
     * 设置数据目录
     *
     * @param dataDir 数据目录
     */
    void setDataDir(String dataDir);
    /**
     * 设置日志存储位置
     * @param logDir            日志存储位置
     */
    void setLogDir(String logDir);
    /**
     * 设置模式
     *
     * @param mode 模式
     */
    void setMode(int mode);

    /**
     * 设置识别延时时间
     *
     * @param ms 延时时间
     */
    void setRecognizeDelayTime(long ms);

    /**
     * 设置是否需要联想词
     *
     * @param enable 是否需要联想词
     */
    void setResultAssociational(boolean enable);

    /**
     * 设置是否需要候选字
     *
     * @param enable 是否需要候选字
     */
    void setResultCandidate(boolean enable);

    /**
     * 设置是否需要字框坐标
     *
     * @param enable 是否需要字框坐标
     */
    void setResultCharBoxCoordinate(boolean enable);

    /**
     * 设置是否需要坐标
     *
     * @param enable 是否需要坐标
     */
    void setResultCoordinate(boolean enable);

    /**
     * 设置是否需要行框坐标
     *
     * @param enable 是否需要行框坐标
     */
    void setResultLineBoxCoordinate(boolean enable);

    /**
     * 设置是否需要词框坐标
     *
     * @param enable 是否需要词框坐标
     */
    void setResultWordBoxCoordinate(boolean enable);

    /**
     * 设置自动分词时间阈值
     *
     * @param time 时间阈值
     */
    void setWordSplitTimeLot(long time);



}
