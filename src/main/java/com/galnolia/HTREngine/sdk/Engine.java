/*
 * Defines the recognition engine API that apps program against. createInstance is the only factory
 * and always returns the native-backed EngineNative implementation. The Javadoc on each abstract
 * method states its contract, while the implementation decides how initialisation, authorisation
 * and editor creation behave.
 */
package com.galnolia.HTREngine.sdk;

import android.content.Context;

import com.galnolia.HTREngine.impl_native.EngineNative;
import com.galnolia.HTREngine.sdk.editor.Editor;

/**
 * 识别引擎接口.
 */
@SuppressWarnings("unused")
public abstract class Engine
{
    public static final String TAG = "Engine";

    /**
     * 创建识别引擎。
     * @param context
     * @param appId APP ID
     * @param appKey 应用Key
     * @param appSecret 应用Secret
     * @param userId 用户id，随意设置，需要鉴权
     * @param wenetUrl 引擎授权服务器
     * @param authDir 授权文件存放的目录路径
     * @param deviceType 设备ID类型
     * @return 识别引擎实例
     */
    public static Engine createInstance(Context context, String appId, String appKey, String appSecret, String userId, String wenetUrl, String authDir, DeviceIdType deviceType)
    {
        // Every argument is passed straight to the EngineNative constructor; nothing is checked
        // here, so null or empty values reach it unchanged.
        return new EngineNative(context, appId, appKey, appSecret, userId, wenetUrl, authDir, deviceType);
    }

    /**
     * 设置debug等级
     * @param debugLevel 1 仅仅是错误日志， 2 错误日志and 鉴权结果日志，3 错误日志and 鉴权结果日志 and 识别debug日志
     */
    public abstract void setDebugLevel(int debugLevel);

    /**
     * 获取当前识别引擎信息,包括引擎SDK版本号和Engine版本号
     * @return  引擎SDK版本号和Engine版本号
     */
    public abstract String getEngineVersion();

    /**
     * 检测当前识别引擎通过构造函数创建的引擎钥匙是否合法
     * @return 合法性
     */
    public abstract boolean isValidate();

    /**
     * 释放识别引擎内部资源
     */
    public abstract void release();

    /**
     * 设置日志目录
     * @param dirStr 日志目录路径, 为空时输出日志，便不会写入文件，
     */
    public abstract void setLogDir(String dirStr);

    /**
     * 创建一个识别编辑器.识别编辑器并非线程安全，每个线程下，一个识别编辑器不能被多线程同时使用
     * @param params 编辑器参数
     * @return 识别编辑器，null创建失败
     */
    public abstract Editor createEditor(Params params);

    /**
     * 设置引擎初始化结果回调
     * @param callback 结果回调
     */
    public abstract void setInitializeCallback(EngineAuthenticateCallback callback);

    public abstract  void start();

    public abstract  void stopEngine();

}
