package com.dordabex.paintview.core;

/**
 * 增量描边数据，由 estimatedPath 的 native 方法填充。
 */
public class OutLineDataInc {
}
