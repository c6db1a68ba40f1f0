package com.dordabex.paintview.core;

/**
 * 描边数据，由 estimatedPath 的 native 方法填充。
 */
public class OutLineData {
}
