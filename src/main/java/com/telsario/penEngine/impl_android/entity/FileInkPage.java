/*
 * Wraps one ink page file on disk and loads it in two lazy stages. readHead runs parseHead once to
 * fill the header fields, and readAll or isContentEmpty loads the full stroke data into paths
 * through PathInfo.loadPathsEnt. Each header getter calls readHead first. getStokes reads paths
 * directly, so it needs a prior full load. savePaths writes paths back only after such a load, and
 * setType copies the type into the attached ink bean.
 */
package com.telsario.penEngine.impl_android.entity;

import android.text.Spanned;
import android.text.TextUtils;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.telsario.penEngine.sdk.ent.EntInkPage;
import com.telsario.penEngine.sdk.ent.EntInkStoke;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileInkPage implements EntInkPage {
    public AsaNoteInfo.EntBean.PageListBean.InkBean mInkBean;
    public String mHeadName;
    public String mBackgroundUUID;
    /**
     * Set once readAll or isContentEmpty has loaded paths; it prevents a second load and is the
     * condition savePaths checks before writing.
     */
    public boolean mReadAll;
    /**
     * Becomes true only after parseHead returns without an exception, so a failed header read is
     * tried again on the next readHead call.
     */
    public boolean mHeadReaded;
    public int mDataVersion;
    public long mModifyTime;
    public int mGroupCount;
    public String mFilePath;
    public int mType;
    /**
     * Stays null until the first full load; getStokes, and isContentEmpty through it, iterate this
     * directly.
     */
    public PathInfo paths;

    public FileInkPage(AsaNoteInfo.EntBean.PageListBean.InkBean inkbean, String filePath) {
        mInkBean = inkbean;
        mFilePath = filePath;
    }

    public PathInfo getPathInfo(){
        return paths;
    }

    /**
     * The file is read as consecutive sections, each starting with a big-endian int length that
     * counts its own four bytes, which is why every size has 4 subtracted before its body is read;
     * fp keeps a running total of bytes consumed from the file start.
     */
    public boolean parseHead() throws IOException {
        //读取ent文件头
        FileInputStream fis = new FileInputStream(mFilePath);
        DataInputStream dis = new DataInputStream(fis);
        try {
        int size;
        byte[] content;
        byte[] bytes = new byte[12];
        int readLen = dis.read(bytes);
        if (readLen != bytes.length) {
            throw new IOException("read FORMATE_HEARDER err, read len = " + readLen);
        }
        // trim drops leading and trailing characters at or below a space, such as NUL or space
        // padding in the fixed 12-byte name field.
        mHeadName = new String(bytes, "UTF-8").trim();
        int fp = bytes.length;//已经读取的长度
        //----------读头部长度--------------
        size = dis.readInt();
        fp += 4;
        //----------读头部信息--------------
        size -= 4;
        content = new byte[size];
        readLen = dis.read(content);
        if (readLen != size) {
            throw new IOException("read HEARD_SIZE err, read len = " + readLen);
        }
        fp += size;//已经读取的长度
        ByteArrayInputStream bais = new ByteArrayInputStream(content);
        DataInputStream dcis = new DataInputStream(bais);
        // The header body holds version, modify time, width and height in this order; only version
        // and modify time are stored.
        int dataVersion = dcis.readInt();
        long modifyTime = dcis.readLong();
        int width = dcis.readInt();
        int height = dcis.readInt();
        dcis.close();
        mDataVersion = dataVersion;
        mModifyTime = modifyTime;
        //----------读页数据区大小--------------
        size = dis.readInt();
        fp += 4;
        //----------读页数据属性--------------
        size -= 4;
        content = new byte[size];
        readLen = dis.read(content);
        if (readLen != size) {
            throw new IOException("read PUBLIC_PRO_SIZE err, read len = " + readLen);
        }
        fp += size;//已经读取的长度
        ByteArrayInputStream bai = new ByteArrayInputStream(content);
        DataInputStream dcis1 = new DataInputStream(bai);
        //----------三个页属性值，读出后不使用--------------
        dcis1.readInt();
        dcis1.readInt();
        dcis1.readInt();
        dcis1.close();
        //----------读组数据区大小--------------
        size = dis.readInt();
        fp += 4;
        //----------读组数据属性--------------
        size -= 4;
        content = new byte[size];
        readLen = dis.read(content);
        if (readLen != size) {
            throw new IOException("read GROUP_HEARD_SIZE err, read len = " + readLen);
        }
        fp += size;//已经读取的长度
        ByteArrayInputStream bai1 = new ByteArrayInputStream(content);
        DataInputStream dcis2 = new DataInputStream(bai1);
        //先读组数
        int gCount = dcis2.readInt();
        int groupDataSize = dcis2.readInt();
        // v is the distance from the current position fp to the offset groupDataSize, and only a
        // positive v is skipped; e.g. section lengths 24, 16 and 12 give fp = 12+4+20+4+12+4+8 =
        // 64, so a groupDataSize of 100 skips 36 bytes.
        int v = groupDataSize - fp;
        if (v > 0) {
            dis.skipBytes(v);
        }
        mGroupCount = gCount;
        dcis2.close();
        return true;
        } finally {
            fis.close();
        }
    }

    public void savePaths(){
        // Writing requires both loaded paths and a completed full load.
        if (paths!=null&&mReadAll){
            paths.savePathsEnt(mFilePath);
        }
    }

    @Override
    public String getBackgroundUUID() {
        return mBackgroundUUID;
    }

    @Override
    public int getDataVersion() {
        // Like the other header getters, this parses lazily; after a failed parse it returns the
        // field's default value, here 0.
        readHead();
        return mDataVersion;
    }

    @Override
    public int getGroupCount() {
        readHead();
        return mGroupCount;
    }

    @Override
    public String getHeadName() {
        readHead();
        return mHeadName;
    }

    @Override
    public long getModifyTime() {
        readHead();
        return mModifyTime;
    }

    @Override
    public List<EntInkStoke> getStokes(int type) {
        // Only visible paths whose pen prop has table ID -1 qualify, and the shape value selects
        // the category: 1 for TYPE_CURV, 11 for TYPE_TEXT and 7 for TYPE_BITMAP. Any other type
        // gives an empty list.
        List<EntInkStoke> list = new ArrayList<>();
        switch (type) {
            case TYPE_CURV:
                for (SerPath mSerPath : paths.getSerPaths()) {
                    if (mSerPath.isVisible() &&
                            mSerPath.getPenProp().getTableID() == -1 &&
                            mSerPath.getPenProp().getShape() == 1) {
                        list.add(new InkStrokeAdapter(mSerPath, type));
                    }
                }
                break;
            case TYPE_TEXT:
                for (SerPath mSerPath : paths.getSerPaths()) {
                    if (mSerPath.isVisible() &&
                            mSerPath.getPenProp().getTableID() == -1 &&
                            mSerPath.getPenProp().getShape() == 11) {
                        list.add(new InkStrokeAdapter(mSerPath, type));
                    }
                }
                break;
            case TYPE_BITMAP:
                for (SerPath mSerPath : paths.getSerPaths()) {
                    if (mSerPath.isVisible() &&
                            mSerPath.getPenProp().getTableID() == -1 &&
                            mSerPath.getPenProp().getShape() == 7) {
                        list.add(new InkStrokeAdapter(mSerPath, type));
                    }
                }
                break;
        }
        return list;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public boolean hasLoadAll() {
        return mReadAll;
    }

    @Override
    public boolean hasLoadHead() {
        return mHeadReaded;
    }

    @Override
    public boolean isContentEmpty() {
        // Loads the page exactly as readAll does, because getStokes below needs paths.
        if (!mReadAll) {
            //解析
            readHead();
            paths = PathInfo.loadPathsEnt(mFilePath);
            mReadAll = true;
        }
        // Any curve or bitmap stroke makes the page non-empty, whatever any text holds.
        List<EntInkStoke> stokes = getStokes(TYPE_CURV);
        if (stokes.size()>0){
            return false;
        }
        stokes = getStokes(TYPE_BITMAP);
        if (stokes.size()>0){
            return false;
        }
        stokes = getStokes(TYPE_TEXT);
        if (stokes.size()>0){
            // Only the first text stroke is checked: null or empty text, or text made only of
            // U+200B, counts as empty.
            Spanned text = stokes.get(0).getText();
            if (TextUtils.isEmpty(text)){
                return true;
            }
            if (TextUtils.equals(text, "\u200B")){
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void readAll() {
        if (!mReadAll) {
            //解析
            readHead();
            paths = PathInfo.loadPathsEnt(mFilePath);
            mReadAll = true;
        }
    }

    @Override
    public void readHead() {
        if (!mHeadReaded) {
            //解析
            try {
                // On an IOException the stack trace is printed and the flag stays false, so the
                // fields keep their earlier values.
                parseHead();
                mHeadReaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBackgroundUUID(String backgroundUUID) {
        mBackgroundUUID = backgroundUUID;
    }

    @Override
    public void setType(int type) {
        mType = type;
        // Mirrors the type into the ink bean when one was supplied, so that both hold the same
        // value.
        if (mInkBean != null) {
            mInkBean.setType(type);
        }
    }
}
