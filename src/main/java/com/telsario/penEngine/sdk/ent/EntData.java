/*
 * Declares a stored ink document made of ordered pages, with a title, creation and modification
 * times, page lookup, reordering, insertion and deletion, and saving.
 */
package com.telsario.penEngine.sdk.ent;

/**
 * Pages are addressed by position, and indexOf maps a page back to that position.
 */
public interface EntData {

    /**
     * 总页数
     */
    int getPageCount();

    /**
     * 作品标题
     */
    String getTitle();

    /**
     * 设置作品标题
     */
    void setTitle();

    /**
     * 创建时间
     */
    long getCreateTime();

    /**
     * 设置创建时间
     */
    void setCreateTime(long createTime);

    /**
     * 修改时间
     */
    long getModifyTime();

    /**
     * 设置修改时间
     */
    void setModifyTime();

    /**
     * 获取page
     */
    EntInkPage getPage(int pos);

    /**
     * 获取page的位置
     */
    int indexOf(EntInkPage page);

    /**
     * 移动page
     */
    void movePage(int from, int to);

    /**
     * 删除page
     */
    void deletePage(int pos);

    /**
     * 新增page
     */
    boolean insertPage(int contentPos);

    /**
     * 保存
     */
    void saveEnt();

    /**
     * 获取当前ent的路径
     */
    String getCustomerPath();
}
