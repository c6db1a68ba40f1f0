/*
 * An ent document kept in a directory: one ent file per page, named by a random UUID, and an
 * AsaNoteInfo index (note_info.json) with the title, the times and the page order. Pages are
 * FileInkPage objects over those files. Changes to the order stay in memory until saveEnt writes
 * the index; an inserted page's empty file is written at once, and a deleted page's file is
 * removed at once.
 */
package com.telsario.penEngine.impl_android.entity;

import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.telsario.penEngine.sdk.ent.EntData;
import com.telsario.penEngine.sdk.ent.EntInkPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EntDataFileImpl implements EntData {
    public static final String INFO_FILE = "note_info.json";

    public File rootDir;
    public AsaNoteInfo noteInfo;
    public List<FileInkPage> pages = new ArrayList<>();
    private boolean infoReadFailed;

    /**
     * Reads the directory's index when there is one; otherwise starts an empty document titled
     * after the directory.
     */
    public EntDataFileImpl(File rootDir) {
        this.rootDir = rootDir;
        File info = new File(rootDir, INFO_FILE);
        if (info.isFile()) {
            try {
                noteInfo = AsaNoteInfo.read(info);
            } catch (Exception e) {
                infoReadFailed = true;
                if (LogUtil.canLogE()) {
                    LogUtil.e("EntDataFileImpl", "read " + info + ": " + e);
                }
            }
        }
        if (noteInfo == null) {
            noteInfo = new AsaNoteInfo();
            noteInfo.ent.title = rootDir.getName();
            noteInfo.ent.createTime = System.currentTimeMillis();
            noteInfo.ent.modifyTime = noteInfo.ent.createTime;
        }
        for (AsaNoteInfo.EntBean.PageListBean page : noteInfo.ent.pageList) {
            pages.add(newPage(page.ink));
        }
    }

    public FileInkPage newPage(AsaNoteInfo.EntBean.PageListBean.InkBean ink) {
        FileInkPage page = new FileInkPage(ink, new File(rootDir, ink.file).getAbsolutePath());
        page.mType = ink.type;
        return page;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public String getTitle() {
        return noteInfo.ent.title;
    }

    /**
     * The title follows the directory's name.
     */
    @Override
    public void setTitle() {
        noteInfo.ent.title = rootDir.getName();
    }

    @Override
    public long getCreateTime() {
        return noteInfo.ent.createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        noteInfo.ent.createTime = createTime;
    }

    @Override
    public long getModifyTime() {
        return noteInfo.ent.modifyTime;
    }

    @Override
    public void setModifyTime() {
        noteInfo.ent.modifyTime = System.currentTimeMillis();
    }

    @Override
    public EntInkPage getPage(int pos) {
        return pages.get(pos);
    }

    @Override
    public int indexOf(EntInkPage page) {
        return pages.indexOf(page);
    }

    @Override
    public void movePage(int from, int to) {
        pages.add(to, pages.remove(from));
        noteInfo.ent.pageList.add(to, noteInfo.ent.pageList.remove(from));
    }

    @Override
    public void deletePage(int pos) {
        FileInkPage page = pages.remove(pos);
        noteInfo.ent.pageList.remove(pos);
        new File(page.mFilePath).delete();
    }

    /**
     * Writes an empty page file and puts the page at contentPos; false when the position lies
     * outside 0..getPageCount() or the file can't be written.
     */
    @Override
    public boolean insertPage(int contentPos) {
        if (contentPos < 0 || contentPos > pages.size()) {
            return false;
        }
        rootDir.mkdirs();
        AsaNoteInfo.EntBean.PageListBean bean = new AsaNoteInfo.EntBean.PageListBean();
        bean.ink.file = UUID.randomUUID().toString() + ".ent";
        FileInkPage page = newPage(bean.ink);
        if (!new PathInfo().savePathsEnt(page.mFilePath)) {
            return false;
        }
        pages.add(contentPos, page);
        noteInfo.ent.pageList.add(contentPos, bean);
        return true;
    }

    /**
     * Saves every page that has been read whole, then the index with a new modify time; does
     * nothing when an existing index could not be read, so it is not replaced.
     */
    @Override
    public void saveEnt() {
        if (infoReadFailed) {
            if (LogUtil.canLogE()) {
                LogUtil.e("EntDataFileImpl", "saveEnt: index unreadable, not saved");
            }
            return;
        }
        rootDir.mkdirs();
        for (FileInkPage page : pages) {
            page.savePaths();
        }
        setModifyTime();
        try {
            noteInfo.write(new File(rootDir, INFO_FILE));
        } catch (Exception e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("EntDataFileImpl", "saveEnt: " + e);
            }
        }
    }

    @Override
    public String getCustomerPath() {
        return rootDir.getAbsolutePath();
    }
}
