/*
 * Declares one page of ink content, loaded in two stages: readHead loads header fields such as the
 * type and background UUID, and readAll loads the body. hasLoadHead and hasLoadAll report which
 * stage has run. Strokes are read back in groups, by group position.
 */
package com.telsario.penEngine.sdk.ent;

import java.util.List;

public interface EntInkPage {
    /**
     * 获取类型
     */
    int getType();

    /**
     * 设置类型
     */
    void setType(int type);

    /**
     * 获取数据版本
     */
    int getDataVersion();

    /**
     * 获取最后一次修改时间
     */
    long getModifyTime();

    /**
     * 获取背景UUId
     */
    String getBackgroundUUID();

    /**
     * 设置背景UUId
     */
    void setBackgroundUUID(String uuid);

    /**
     * 获取样式名称
     */
    String getHeadName();


    /**
     * 是否已经读取头部信息
     */
    boolean hasLoadHead();

    /**
     * 是否已经读取主体信息
     */
    boolean hasLoadAll();

    /**
     * 读取头部信息
     */
    void readHead();

    /**
     * 读主体信息
     */
    void readAll();

    /**
     * 是否内容为空
     */
    boolean isContentEmpty();


    /////-------以下内容，数据读写接口
    /**
     * 数据分组数
     */
    int getGroupCount();


    /**
     * 获取指定组的数据
     * @param pos 组位置
     */
    List<EntInkStoke> getStokes(final int pos);


    /**
     * The type values are the distinct bits 1, 2 and 4.
     */
    int TYPE_BITMAP = 1;
    int TYPE_TEXT = 2;
    int TYPE_CURV = 4;

}
