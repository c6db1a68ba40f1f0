/*
 * Version numbers that VersionUtil joins into the version string, such as V3.2.2.29676.
 */
package com.galnolia.HTREngine.recognizelib.utils;

public class GlobalConf
{
    public final static int VERSION_GALNOLIA = 2;
    public final static int VERSION_ENGINE = 2; // 引擎发布迭代
    public final static int VERSION_SDK = 3; // SDK 对接迭代
    public final static long VERSION_TAG = 29676;
}
