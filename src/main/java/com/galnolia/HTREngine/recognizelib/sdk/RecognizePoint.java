package com.galnolia.HTREngine.recognizelib.sdk;

/**
 * 手写识别输入点
 *
 */
public interface RecognizePoint {

    /**
     * 按下
     */
    int ACTION_DOWN = 0;
    /**
     * 移动
     */
    int ACTION_MOVE = 1;
    /**
     * 抬起
     */
    int ACTION_UP = 2;

    /**
     * 获得触屏动作类型
     *
     * @return 触屏动作类型
     */
    int getAction();

    /**
     * 获得行号
     *
     * @return 行号
     */
    long getId();

    /**
     * 获得时间戳
     *
     * @return 时间戳
     */
    long getT();

    /**
     * 获得x坐标
     *
     * @return x坐标
     */
    float  getX();

    /**
     * 获得y坐标
     *
     * @return y坐标
     */
    float  getY();

    /**
     * 设置触屏动作类型
     *
     * @param action 触屏动作类型
     */
    void setAction(int action);

    /**
     * 设置行号
     *
     * @param lineId 行号
     */
    void setId(long lineId);

    /**
     * 设置时间戳
     *
     * @param time 时间戳
     */
    void setT(long time);

    /**
     * 设置x坐标
     *
     * @param x x坐标
     */
    void setX(float x);

    /**
     * 设置y坐标
     *
     * @param y y坐标
     */
    void setY(float y);
}
