/*
 * Defines the handwriting recognition engine API: stroke points go in through addPoint or
 * addPoints, recognition runs via doPageRecognize, and results come back through getContent or a
 * RecognizeListener. Every createInstance factory returns a LocalRecognizeDualEngine. That engine
 * chooses its backend only when open or updateParams reads the engine type from Params.
 * createSuniInstance instead returns a LocalGalnoliaEngine directly, with no switching between
 * engines.
 */
package com.galnolia.HTREngine.recognizelib.sdk;

import android.content.Context;

import com.galnolia.HTREngine.recognizelib.customer.LocalGalnoliaEngine;
import com.galnolia.HTREngine.recognizelib.impl.LocalRecognizeDualEngine;

import java.util.List;

/**
 * 手写识别引擎抽象类
 *
 */
public abstract class KspRecognizeEngine {

    /**
     * Skips the dual wrapper: the returned engine is always a LocalGalnoliaEngine, whatever engine
     * type is later passed to open. Unlike the createInstance overloads, it takes no storage path.
     */
    public static LocalGalnoliaEngine createSuniInstance(Context context, String basePath, String configFile, String logPath) {
        return new LocalGalnoliaEngine(context, basePath, configFile, logPath);
    }

    /**
     * 创建默认参数手写识别引擎实例
     * @param context           上下文context
     * @return                  手写识别引擎
     */
    public static KspRecognizeEngine createInstance(Context context) {
        // Both inner engines of the result get the invalidate flag set to true; the path-taking
        // overloads below do not set it.
        return new LocalRecognizeDualEngine(context);
    }

    /**
     * 创建手写识别引擎实例
     * @param context           上下文context
     * @param basePathStr       基础路径
     * @param configFileStr     配置
     * @return                  手写识别引擎
     */
    public static KspRecognizeEngine createInstance(Context context, String basePathStr, String configFileStr) {
        // Delegates to the four-argument dual constructor with a null log path.
        return new LocalRecognizeDualEngine(context, basePathStr, configFileStr);
    }

    /**
     * 创建手写识别引擎实例
     *
     * @param context       上下文context
     * @param basePathStr   基础路径
     * @param configFileStr 配置
     * @param logPathStr    日志存储路径
     * @return 手写识别引擎
     */
    public static KspRecognizeEngine createInstance(Context context, String basePathStr, String configFileStr, String logPathStr) {
        // Each path is handed unchanged to both inner engines of the dual engine.
        return new LocalRecognizeDualEngine(context, basePathStr, configFileStr, logPathStr);
    }

    /**
     * 创建手写识别引擎实例
     *
     * @param context        上下文context
     * @param basePathStr    基础路径
     * @param configFileStr  配置
     * @param logPathStr     日志存储路径
     * @param storagePathStr 存储路径
     * @return 手写识别引擎
     */
    public static KspRecognizeEngine createInstance(Context context, String basePathStr, String configFileStr, String logPathStr, String storagePathStr) {
        // Same as the four-argument overload plus a storage path, which is again given to both
        // inner engines.
        return new LocalRecognizeDualEngine(context, basePathStr, configFileStr, logPathStr, storagePathStr);
    }

    /**
     * Takes no arguments; the state used by the factories' results lives in subclasses, such as
     * the dual engine's fields.
     */
    public KspRecognizeEngine() {
    }

    /**
     * 添加采集点
     *
     * @param pointX 点的x坐标
     * @param pointY 点的y坐标
     * @param time   时间戳
     * @param type   点的类型
     */
    public abstract void addPoint(float pointX, float pointY, long time, int type);


    /**
     * 添加到采集点集合
     *
     * @param points 采集点集合
     */
    public abstract void addPoints(List<RecognizePoint> points);

    /**
     * 清除用户输入内容
     */
    public abstract void clearContent();

    /**
     * 关闭识别引擎
     */
    public abstract void close();

    /**
     * 联想操作
     *
     * @param text 输入文本
     */
    public abstract void doAssociate(String text);

    /**
     * 对整页进行识别
     */
    public abstract void doPageRecognize();

    /**
     * 获取手写内容本次识别结果
     *
     * @return 内容
     */
    public abstract String getContent();

    /**
     * 获取当前空闲状态
     *
     * @return 空闲
     */
    public abstract boolean isIdle();

    /**
     * 获取当前开启状态
     *
     * @return 开启
     */
    public abstract boolean isOpen();

    /**
     * 获得参数
     *
     * @return 参数
     */
    public abstract Params obtainParams();

    /**
     * 获得手写识别输入点
     *
     * @param pointX 点的x坐标
     * @param pointY 点的y坐标
     * @param time   时间戳
     * @param type   点类型
     * @return 手写识别输入点
     */
    public abstract RecognizePoint obtainPoint(float pointX, float pointY, long time, int type);

    /**
     * 开启引擎
     * @param params 参数
     */
    public abstract void open(Params params);

    /**
     * 设置预期基线
     *
     * @param baseLine 基线
     */
    public abstract void setExpectedBaseline(float baseLine);

    /**
     * 设置预期行高
     *
     * @param textLineHeight 预期行高
     */
    public abstract void setExpectedLineHeight(float textLineHeight);


    /**
     * 前文联想字符串
     *
     * @param str 前文联想字符串
     */
    public abstract void setPrecedingText(String str);

    /**
     * 设置手写识别引擎监听
     *
     * @param listener 手写识别引擎监听
     */
    public abstract void setRecognizeEngineListener(RecognizeListener listener);

    /**
     * 更新参数
     *
     * @param params 参数列表
     */
    public abstract void updateParams(Params params);

    /**
     * 修改手写识别结果
     *
     * @param idx  索引
     * @param word 第idx个字
     */

    public abstract void updateRecognizeWord(int idx, String word);

    /**
     * 等待空闲
     */
    public abstract void waitForIdle();

}
