package com.galnolia.HTREngine.sdk;

import com.galnolia.HTREngine.sdk.editor.Editor;

/**
* 关联搜索回调，获取到关键词关联结果列表.
*/
public abstract class AssociateCallback
{
    /**
     * 关联搜索回调.
     * @param editor 编辑器
     * @param associateList 关联词列表
     */
    public abstract void onAssociate(Editor editor, String associateList);

    /**
     * 关联搜索错误回调.
     * @param editor 编辑器
     * @param err 错误码
     * @param errMsg 错误消息
     */
    public abstract void onError(Editor editor, int err, String errMsg);
}
