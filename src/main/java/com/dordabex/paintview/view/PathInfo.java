/*
 * Holds every part of one handwriting document in a single object: the file header, the paths
 * header (view size and max page), the live list of SerPath strokes, undo/redo steps, table
 * layers, pending paths and two id counters. Static loaders read a file or blob into memory and
 * decode it with PathFileSerializer or PaintFileCodec; they return an empty instance instead of
 * null when decoding fails. The save methods send serPaths to one of those codecs, to
 * PenDataWriter or to SVGBuilder. New strokes take ids from the shared counters. Edit methods pick
 * strokes by their mStatus value, pass them to PathTransformer, then call onPathsChanged and clear
 * pendingPaths. The view width must be set before any ratio method is used.
 */
package com.dordabex.paintview.view;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dordabex.paintview.command.PathInfoList;
import com.dordabex.paintview.command.PathTable;
import com.dordabex.paintview.interfaces.PaintMarker;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.stack.Step;
import com.dordabex.paintview.svgandroid.SVGBuilder;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.utils.PaintFileCodec;
import com.dordabex.paintview.utils.PathFileSerializer;
import com.dordabex.paintview.utils.PenDataWriter;
import com.dordabex.paintview.utils.UuidUtils;
import com.dordabex.paintview.widget.PathTransformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields are public and are changed directly by codecs and callers, so the counters and lists can
 * change outside these methods.
 */
public class PathInfo {


    // 将所有手写笔记数据聚合在一个类里

    public PathFileHeader pathFileHeader = new PathFileHeader();
    /**
     * Supplies the view width, view height and max page that the ratio methods, saveBlob and
     * savePathsEnt read.
     */
    public PathsHeader pathsHeader = new PathsHeader();
    /**
     * The stroke list that loading, saving, transforms and hashCode all work on; clean() replaces
     * it with a new empty list.
     */
    public ArrayList<SerPath> serPaths = new ArrayList<>();

    /**
     * Static, so one flag turns on timing and transform logs for every instance at once.
     */
    public static boolean debug = false;

    /**
     * Must be set before transformScreenSerPath or addScreenSerPath runs, because its container
     * size is read without a null check.
     */
    public PathInfoIndex pathInfoIndex;

    public List<Step> undoList = new ArrayList<>();
    public List<Step> redoList = new ArrayList<>();

    /**
     * Receives the PathTable layers built by assignPathsToTables.
     */
    public PathInfoList tableManage = new PathInfoList();

    /**
     * Emptied after every update* transform and by clean().
     */
    public ArrayList<SerPath> pendingPaths = new ArrayList<>();

    /**
     * Next id to hand out; createSerPath, addSerPath, addPasteList and pasteSerPath each take the
     * current value and then advance it.
     */
    public int mPathIdIndex = 0;
    /**
     * Always advanced together with mPathIdIndex, so the two stay equal if they start equal.
     */
    public int mPathSubIdIndex = 0;

    public SerPath curPath;






    /**
     * 判断是否debug
     * @return true：debug <br/>
     *         false：not debug
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Static setter; the change applies to every PathInfo, not just one.
     */
    public static void setDebug(boolean debug) {
        PathInfo.debug = debug;
    }

    public PathInfo() {
    }

    /**
     * Keeps the given header and list objects by reference. Both counters start at the list size:
     * with 5 loaded paths, the next new path gets id 5 and subId 5.
     */
    public PathInfo(PathFileHeader fileHeader, PathsHeader pathsHeader, ArrayList<SerPath> serPaths) {
        this.pathFileHeader = fileHeader;
        this.pathsHeader = pathsHeader;
        this.serPaths = serPaths;
        mPathIdIndex = serPaths.size();
        mPathSubIdIndex = serPaths.size();
    }

    public PathInfo(PathInfo pathInfo) {
        // Passes the source's own header and list objects, so both instances share one serPaths
        // list; use clone() to get separate copies.
        this(pathInfo.pathFileHeader, pathInfo.pathsHeader, pathInfo.serPaths);
    }


    /**
     * @param filePath 文件路径
     * @return PathInfo
     */
    public static PathInfo loadPaths(String filePath) {
        // Reads the whole file into a byte array, then decodes it with PathFileSerializer. A
        // missing file or an IO error is only printed, and an empty PathInfo is returned, so
        // callers never get null.
        long start = 0;
        if (debug) {
            start = System.currentTimeMillis();
        }

        PathInfo pathInfo = null;
        FileInputStream fis = null;

        try {

            final File f = new File(filePath);

            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "loadPaths 111:" + System.currentTimeMillis());
                LogUtil.d("PathInfo", "f.length():" + f.length());
            }

            fis = new FileInputStream(filePath);

            // For a FileInputStream, available() gives the bytes left in the file; the byte count
            // returned by the single read is only logged.
            byte[] buf = new byte[fis.available()];
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "buf.length():" + buf.length);
            }
            int i = fis.read(buf);//成功读取的字节数
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "count:" + i);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);

            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "loadPaths 222:" + System.currentTimeMillis());
            }

            // The decoder works on the in-memory copy, so the finally block can close the file
            // stream whatever the decode result.
            pathInfo = new PathFileSerializer().readPaths(new DataInputStream(bais));

            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "loadPaths 333:" + System.currentTimeMillis());
            }

        } catch (final FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (final IOException ioe) {
            System.out.println("Error while writing to file" + ioe);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (final Exception e) {
                System.out.println("Error while closing streams" + e);
            }
        }
        if (pathInfo == null) {
            pathInfo = new PathInfo();
        }

        // start is only set when debug is true, and this check requires debug, so the elapsed time
        // printed is always real.
        if (debug && LogUtil.canLogI()) {
            Log.i("PathInfo", "paths size: " + pathInfo.serPaths.size());
            Log.i("PathInfo", "deserialize time: " + (System.currentTimeMillis() - start));
        }
        return pathInfo;
    }

    /**
     * Same read flow as loadPaths, but decodes with PaintFileCodec and then groups the loaded
     * paths into tables in tableManage. If decoding throws, grouping is skipped and the empty
     * fallback has no tables.
     */
    public static PathInfo loadPathsEnt(String filePath) {
        long start = 0;
        if (debug) {
            start = System.currentTimeMillis();
        }

        PathInfo pathInfo = null;
        FileInputStream fis = null;

        try {

            final File f = new File(filePath);

            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "loadPaths 111:" + System.currentTimeMillis());
                LogUtil.d("PathInfo", "f.length():" + f.length());
            }

            fis = new FileInputStream(filePath);

            byte[] buf = new byte[fis.available()];
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "buf.length():" + buf.length);
            }
            int i = fis.read(buf);//成功读取的字节数
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "count:" + i);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);

            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "loadPaths 222:" + System.currentTimeMillis());
            }

            pathInfo = new PaintFileCodec().readPaths(new DataInputStream(bais));

            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "loadPaths 333:" + System.currentTimeMillis());
            }

            pathInfo.assignPathsToTables(pathInfo.serPaths);

        } catch (final FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (final IOException ioe) {
            System.out.println("Error while writing to file" + ioe);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (final Exception e) {
                System.out.println("Error while closing streams" + e);
            }
        }
        if (pathInfo == null) {
            pathInfo = new PathInfo();
        }

        if (debug && LogUtil.canLogI()) {
            Log.i("PathInfo", "paths size: " + pathInfo.serPaths.size());
            Log.i("PathInfo", "deserialize time: " + (System.currentTimeMillis() - start));
        }
        return pathInfo;
    }




    /**
     * Decodes the PathFileSerializer format from bytes, such as the output of saveBlob. Errors are
     * logged and an empty instance is returned in place of null.
     */
    public static PathInfo loadBlob(byte[] blob) {
        ByteArrayInputStream bais = new ByteArrayInputStream(blob);

        PathInfo pathInfo = null;

        try {
            pathInfo = new PathFileSerializer().readPaths(new DataInputStream(bais));

        } catch (final IOException ioe) {
            if (LogUtil.canLogE()) {
                LogUtil.e("PathInfo", "" + ioe);
            }
        }
        if (pathInfo == null) {
            pathInfo = new PathInfo();
        }

        return pathInfo;
    }



    /**
     * Empty here. It is called after every update* transform and before pendingPaths is cleared,
     * so an override is notified of each change.
     */
    public void onPathsChanged() {

    }

    /**
     * 按图纸ID把path分组到图纸中，并加入图纸管理
     * @param tablesPaths 待分组的path列表
     */
    public final void assignPathsToTables(ArrayList<SerPath> tablesPaths) {
        Map<Integer, PathTable> paintingTables = new HashMap<>();
        for (SerPath path : tablesPaths) {
            // Paths with table type 0 or less, or a negative table id, are left out of every
            // table. A path with table id 0 and a positive type is still grouped.
            if (path.getPenProp().getTableType() <= 0 || path.getPenProp().getTableID() < 0) {
                continue;
            }
            // One PathTable per table id; later paths with the same id join the table already
            // created for that id.
            if (paintingTables.containsKey(path.getPenProp().getTableID())) {
                PathTable table = paintingTables.get(path.getPenProp().getTableID());
                table.placePath(path);
            } else {
                int tableId = path.getPenProp().getTableID();
                // Raises the static PathTable.nextTableId to at least the largest loaded id.
                // Loading tables 3 and 7 leaves it at 7 or higher, and this holds across all
                // instances.
                if (PathTable.nextTableId < tableId) {
                    PathTable.nextTableId = tableId;
                }
                PathTable table = new PathTable(tableId);
                table.setPathInfo(this);
                table.placePath(path);
                paintingTables.put(tableId, table);
            }
        }

        // Tables are appended in HashMap iteration order, which does not follow the order the
        // paths appeared in the list.
        if (paintingTables.size() > 0) {
            Set<Map.Entry<Integer, PathTable>> set = paintingTables.entrySet();
            Iterator<Map.Entry<Integer,PathTable>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<Integer,PathTable> entry = it.next();
                tableManage.getLayers().add(entry.getValue());
            }
        }

        paintingTables.clear();
    }

    /**
     * Appends all paths first, then numbers them in order: with both counters at 10, three pasted
     * paths get ids 10, 11 and 12. Unlike addSerPath, existing ids are always replaced and
     * off-screen paths are still added.
     */
    public void addPasteList(List<SerPath> paths) {
        serPaths.addAll(paths);
        for (SerPath p : paths) {
            p.setID(mPathIdIndex++);
            p.setSubID(mPathSubIdIndex++);
        }
    }

    /**
     * Converts the path in place to saving coordinates and adds it only when it is inside the
     * area. The path is returned either way, so the caller can read isOutScreen; no id is assigned
     * here.
     */
    public SerPath addScreenSerPath(SerPath serPath, float savingRatio) {
        SerPath sPath = transformScreenSerPath(serPath, savingRatio);
        if (!sPath.isOutScreen) {
            serPaths.add(sPath);
        }
        return sPath;
    }

    /**
     * New ids are drawn only when the id is -1, so a path that already has an id keeps it. The
     * return value is the list size after the call, not an index; an off-screen path leaves the
     * size unchanged.
     */
    public int addSerPath(SerPath serPath) {
        if (-1 == serPath.getID()) {
            serPath.setID(mPathIdIndex++);
            serPath.setSubID(mPathSubIdIndex++);
        }
        if (!serPath.isOutScreen) {
            serPaths.add(serPath);
        }
        return serPaths.size();
    }

    public void clearPendingPaths() {
        pendingPaths.clear();
    }

    /**
     * Sets isOutScreen to true exactly when the path does not cross matzRect.
     */
    public void checkOutScreen(RectF matzRect, SerPath path) {
        path.isOutScreen = !(path.isCrossSaveRect(matzRect));
    }

    /**
     * Calls clear() on every path. For deleted paths with pen shape 7 whose bitmap differs from
     * SerPath.defaultBitmap, the image file is deleted, but only when its file name, minus the
     * last extension, is a UUID string. Finally both path lists are emptied.
     */
    public void clean() {

        for (SerPath p: serPaths) {
            p.clear();
            if (p.isDelete() && p.getPenShape() == 7 && !p.bitmap.equals(SerPath.defaultBitmap)) {
                String uuid = new File(p.bitmap).getName();
                // Removes the text from the last dot onward; a name with no dot is tested whole.
                int lIndex = uuid.lastIndexOf(".");
                if (lIndex != -1) {
                    uuid = uuid.substring(0, lIndex);
                }
                if (UuidUtils.isUUIDString(uuid)) {
                    deleteFile(p.bitmap);
                }
            }
        }

        serPaths.clear();
        serPaths = new ArrayList<SerPath>();
        pendingPaths.clear();
    }

    /**
     * Deletes the file on disk, if it exists, before the in-memory cleanup. A failed delete is
     * ignored.
     */
    public void clean(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
        clean();
    }

    /**
     * Deep copy: both headers are cloned and each path is cloned with its status set to 2. A path
     * that fails to clone is logged and left out. If a header fails to clone, the copy keeps fresh
     * headers and no paths. Counters, undo/redo lists, tables and pathInfoIndex are not copied, so
     * the copy's counters start at 0.
     */
    @Override
    public Object clone() {
        PathInfo cloneInfo = new PathInfo();

        ArrayList<SerPath> ps = new ArrayList<SerPath>();
        try {
            cloneInfo.pathFileHeader = (PathFileHeader) this.pathFileHeader.clone();
            cloneInfo.pathsHeader = (PathsHeader) this.pathsHeader.clone();
            for (SerPath path : serPaths) {
                try {
                    SerPath sp = (SerPath) path.clone();
                    sp.mStatus = 2;
                    ps.add(sp);
                } catch (CloneNotSupportedException e) {
                    if (LogUtil.canLogE()) {
                        LogUtil.e("PathInfo", "" + e);
                    }
                }
            }
            cloneInfo.serPaths = ps;

            int pathsStatus = this.pathsHeader.mPathsStatus;
        } catch (CloneNotSupportedException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("PathInfo", "" + e);
            }
        }

        return cloneInfo;
    }

    /**
     * Makes a path with the next id and subId, status 256 and the given pen properties. It is not
     * added to serPaths; the caller must call addSerPath or a similar method.
     */
    public SerPath createSerPath(PenProp penProp, PaintMarker paintContext) {
        SerPath p = new SerPath();
        p.id = mPathIdIndex++;
        p.subId = mPathSubIdIndex++;
        p.mStatus = 256;

        p.setPenProp(penProp);

        return p;
    }

    /**
     * Returns false for null, a missing path or a directory; otherwise returns the result of the
     * delete.
     */
    public boolean deleteFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        File f = new File(fileName);
        if (f.isFile() && f.exists()) {
            return f.delete();
        } else {
            return false;
        }
    }

    public SerPath getCurPath() {
        return curPath;
    }

    /**
     * View width divided by 1000: a width of 1080 gives 1.08. It throws while the width is still
     * 0, so setViewWidth must be called first.
     */
    public float getDrawingRatio() {
        float viewWidth = getViewWidth();
        if (viewWidth == 0) {
            throw new IllegalArgumentException("view width must set be larger than 0");
        }
        return viewWidth / 1000;
    }

    public int getMaxPage() {
        return pathsHeader.getMaxPage();
    }

    public PathInfoIndex getPathInfoIndex() {
        return pathInfoIndex;
    }

    public int getPathsSize() {
        return serPaths.size();
    }

    public int getSaveVersionCode() {
        return pathFileHeader.saveVersion;
    }

    /**
     * Reciprocal of the drawing ratio: a width of 1080 gives 1 / 1.08 ≈ 0.926. It throws the same
     * exception when the width is 0.
     */
    public float getSavingRatio() {
        return 1 / (getDrawingRatio());
    }

    public ArrayList<SerPath> getSerPaths() {
        return serPaths;
    }

    public int getUserId() {
        return pathFileHeader.getUserId();
    }

    public int getViewHeight() {
        return pathsHeader.getViewHeight();
    }

    public int getViewWidth() {
        return pathsHeader.getViewWidth();
    }

    /**
     * Sum of the path hash codes, so the result does not depend on path order; int overflow wraps
     * silently.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        for (SerPath p : serPaths) {
            hashCode += p.hashCode();
        }
        return hashCode;
    }

    /**
     * 克隆path，设置状态并分配新的ID
     */
    public SerPath pasteSerPath(SerPath serPath, AbstractPen brush, int pathStatus) {
        // Stays null and is returned as null if cloning throws; the counters advance only after
        // the clone succeeds.
        SerPath path = null;
        try {
            path = (SerPath)serPath.clone();
            path.mStatus = pathStatus;
            path.setID(mPathIdIndex++);
            path.setSubID(mPathSubIdIndex++);
        } catch (CloneNotSupportedException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("PathInfo", "" + e);
            }
        }
        return path;
    }

    /**
     * Changes the given path in place by reverting the saving ratio through this object's headers,
     * sets status 2 and returns the same object.
     */
    public SerPath reversalTransformScreenSerPath(SerPath sPath) {
        PathTransformer.revertSavingRatio(sPath, this);
        sPath.mStatus = 2;
        return sPath;
    }

    /**
     * Uses the view size stored in pathsHeader.
     */
    public byte[] saveBlob() throws IOException  {
        return saveBlob(getViewWidth(), getViewHeight());
    }

    /**
     * Writes serPaths with the current save version into memory; loadBlob reads this format back.
     */
    public byte[] saveBlob(int viewWidth, int viewHeight) throws IOException  {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new PathFileSerializer().writePaths(baos, getSaveVersionCode(), this.serPaths);
        byte[] buf = baos.toByteArray();
        return buf;
    }

    /**
     * Deletes any existing file before writing with PathFileSerializer; a failed delete is only
     * logged. Returns false if the file cannot be opened or the write fails. Because the old file
     * is removed first, a failed write leaves no earlier copy on disk.
     */
    public boolean savePaths(String filePath) {
        long start = 0;
        if (debug) {
            start = System.currentTimeMillis();
        }

        File f = new File(filePath);
        if (f.exists()) {
            boolean isSuc = f.delete();
            if (!isSuc) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("PathInfo", "savePaths f.delete error:" + f.getAbsolutePath());
                }
            }
        }

        boolean ret = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "HWDataHelper serializeData ");
            }
            new PathFileSerializer().writePaths(fos, getSaveVersionCode(), this.serPaths);

        } catch (final FileNotFoundException e) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "File not found:" + e);
            }
            ret = false;
        } catch (final IOException ioe) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "Error while writing to file:" + ioe);
            }
            ret = false;
        } finally {
            // Runs on both success and failure. A close error is only logged and does not change
            // the returned value.
            if (debug && LogUtil.canLogI()) {
                LogUtil.i("PathInfo", "paths size: " + this.serPaths.size());
                LogUtil.i("PathInfo", "serialize time: " + (System.currentTimeMillis() - start));
            }

            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("PathInfo", "" + e);
                }
            }
        }
        return ret;
    }


    /**
     * Same delete-then-write flow as savePaths, but uses PaintFileCodec, the format that
     * loadPathsEnt reads.
     */
    public boolean savePathsEnt(String filePath) {
        long start = 0;
        if (debug) {
            start = System.currentTimeMillis();
        }

        File f = new File(filePath);
        if (f.exists()) {
            boolean isSuc = f.delete();
            if (!isSuc) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("PathInfo", "savePaths f.delete error:" + f.getAbsolutePath());
                }
            }
        }

        boolean ret = true;
        FileOutputStream fos = null;
        try {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "savePathsEnt ");
            }

            fos = new FileOutputStream(filePath);
            // The last argument is max page times 1600: 3 pages pass 4800.
            new PaintFileCodec().writePaths(
                    fos, getSaveVersionCode(), this.serPaths, filePath, getMaxPage() * 1600);

        } catch (final FileNotFoundException e) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "File not found:" + e);
            }
            ret = false;
        } catch (final IOException ioe) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "Error while writing to file:" + ioe);
            }
            ret = false;
        } finally {
            if (debug && LogUtil.canLogI()) {
                LogUtil.i("PathInfo", "paths size: " + this.serPaths.size());
                LogUtil.i("PathInfo", "serialize time: " + (System.currentTimeMillis() - start));
            }

            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("PathInfo", "" + e);
                }
            }
        }
        return ret;
    }

    /**
     * Writes through PenDataWriter with the caller's headData map. Deletion before writing, error
     * handling and the return value are the same as in savePaths.
     */
    public boolean savePathsEntText(String filePath, HashMap<String, String> headData) {
        long start = 0;
        if (debug) {
            start = System.currentTimeMillis();
        }

        File f = new File(filePath);
        if (f.exists()) {
            boolean isSuc = f.delete();
            if (!isSuc) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("PathInfo", "savePaths f.delete error:" + f.getAbsolutePath());
                }
            }
        }

        boolean ret = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            new PenDataWriter().write(fos, this.serPaths, filePath, headData);

        } catch (final FileNotFoundException e) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "File not found:" + e);
            }
            ret = false;
        } catch (final IOException ioe) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathInfo", "Error while writing to file:" + ioe);
            }
            ret = false;
        } finally {
            if (debug && LogUtil.canLogI()) {
                LogUtil.i("PathInfo", "paths size: " + this.serPaths.size());
                LogUtil.i("PathInfo", "serialize time: " + (System.currentTimeMillis() - start));
            }

            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                if (LogUtil.canLogE()) {
                    LogUtil.e("PathInfo", "" + e);
                }
            }
        }
        return ret;
    }

    /**
     * The four SVG savers pass this whole object to SVGBuilder and differ only in which builder
     * method they call.
     */
    public void saveSvg(String svgPath) {
        new SVGBuilder().saveSvg(svgPath, this);
    }

    /**
     * The encrypted flag is passed to saveSvgEncoded unchanged.
     */
    public void saveSvgEncrypt(String svgPath, boolean encrypted) {
        new SVGBuilder().saveSvgEncoded(svgPath, this, encrypted);
    }

    public void saveSvgPoint(String svgPath) {
        new SVGBuilder().saveSmoothSvg(svgPath, this);
    }

    public void saveSvgSegment(String svgPath) {
        new SVGBuilder().savePathSvg(svgPath, this);
    }

    public void setMaxPage(int maxPage) {
        this.pathsHeader.setMaxPage(maxPage);
    }

    public void setPathInfoIndex(PathInfoIndex pathInfoIndex) {
        this.pathInfoIndex = pathInfoIndex;
    }

    /**
     * Returns the stored value. Every save method writes this version through getSaveVersionCode.
     */
    public int setSaveVersionCode(int versionCode) {
        pathFileHeader.saveVersion = versionCode;
        return pathFileHeader.saveVersion;
    }

    public void setUserId(int userId) {
        pathFileHeader.setUserId(userId);
    }

    public void setViewHeight(int viewHeight) {
        pathsHeader.setViewHeight(viewHeight);
    }

    public void setViewWidth(int viewWidth) {
        pathsHeader.setViewWidth(viewWidth);
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the path strings with no separator; with no paths the result is an empty string.
        StringBuilder sb = new StringBuilder();
        for (SerPath p : serPaths) {
            sb.append(p.toString());
        }
        return sb.toString();
    }

    public String toSvgString() {
        return new SVGBuilder().toPressureSvg(this);
    }

    /**
     * Converts the path in place with the saving ratio taken from this object's headers and sets
     * status 2. It then marks the path off-screen if it misses a rectangle 1000 wide and 200 times
     * the container size tall: a container size of 5 gives a bottom of 1000.
     */
    public SerPath transformScreenSerPath(SerPath serPath, float savingRatio) {
        PathTransformer.applySavingRatio(serPath, this);
        serPath.mStatus = 2;

        float left = 0;
        float top = 0;
        float right = 1000;
        float bottom = getPathInfoIndex().getContainerSize() * 200;
        RectF matzRect = new RectF(left, top, right, bottom);
        checkOutScreen(matzRect, serPath);

        return serPath;
    }

    /**
     * Same in-place conversion, through applySavingRatioKeepPen, with no off-screen check.
     */
    public SerPath transformScreenSerPathNoAddPenSize(SerPath serPath) {
        PathTransformer.applySavingRatioKeepPen(serPath, this);
        serPath.mStatus = 2;
        return serPath;
    }

    /**
     * Reads only the X scale and the two translations, and applies the X scale to both axes; the
     * skew and Y scale entries are not read. Points are changed in place.
     */
    public static void transformPointsOfPath(SerPath serPath, Matrix matrix, float matrixScale) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float tranX = matrixValues[Matrix.MTRANS_X];
        float tranY = matrixValues[Matrix.MTRANS_Y];
        float sx = matrixValues[Matrix.MSCALE_X];
        // An exact float comparison skips the identity matrix, leaving the points untouched.
        if (sx == 1.0f && tranX == 0f && tranY ==0f) {
            return;
        }
        for (SerPoint p : serPath.mSavePoints) {
            p.x = p.x * sx + tranX;
            p.y = p.y * sx + tranY;
        }
        // Draw points get the translation multiplied by matrixScale: tranX 10 with matrixScale 2
        // moves draw points by 20 and save points by 10.
        for (SerPoint p : serPath.getDrawPoints()) {
            p.x = p.x * sx + tranX * matrixScale;
            p.y = p.y * sx + tranY * matrixScale;
        }
    }

    /**
     * Moves every path whose status is 8, then calls onPathsChanged and clears pendingPaths.
     */
    public void updateMove(float dx, float dy) {
        List<SerPath> sPaths = new ArrayList<>();

        for (SerPath p : serPaths) {
            if (p.mStatus == 8) {
              sPaths.add(p);
            }
        }
        PathTransformer.translatePaths(dx, dy, this, sPaths);

        onPathsChanged();
        clearPendingPaths();

        if (debug) {
            Log.i("PathInfo", "updateMove");
        }
    }

    /**
     * Moves the given path only if its status is 8. Otherwise an empty list is passed, but the
     * change hook still runs and pendingPaths is still cleared.
     */
    public void updateMoveOne(SerPath sPath, float dx, float dy) {
        List<SerPath> sPaths = new ArrayList<>();

        if (sPath.mStatus == 8) {
            sPaths.add(sPath);
        }
        PathTransformer.translatePaths(dx, dy, this, sPaths);

        onPathsChanged();
        clearPendingPaths();
    }

    /**
     * Returns false, doing nothing, for 0 degrees or when no path qualifies. A path qualifies with
     * status 16 unless it has both a positive table type and a positive table id, so table id 0 is
     * still rotated.
     */
    public boolean updateRotate(float centerX, float centerY, double degrees) {
        if (0 == degrees) {
            return false;
        }

        List<SerPath> sPaths = new ArrayList<>();

        for (SerPath p : serPaths) {
            if (p.mStatus == 16) {
                if (p.getPenProp().getTableType() > 0 && p.getPenProp().getTableID() > 0) {
                    continue;
                }
              sPaths.add(p);
            }
        }

        if (sPaths.size() == 0) {
            return false;
        }
        PathTransformer.rotatePaths(centerX, centerY, degrees, this, sPaths);


        onPathsChanged();
        clearPendingPaths();
        if (debug) {
            Log.i("PathInfo", "updateRoate");
        }
        return true;
    }

    /**
     * Scales the paths whose status is 32. The transformer, the hook and the clearing run even
     * when no path matches.
     */
    public void updateScale(float centerX, float centerY, float sx, float sy) {
        List<SerPath> sPaths = new ArrayList<>();

        for (SerPath p : serPaths) {
            if (p.mStatus == 32) {
                sPaths.add(p);
            }
        }

        PathTransformer.scalePaths(centerX, centerY, sx, sy, this, sPaths);

        onPathsChanged();
        clearPendingPaths();
        if (debug) {
            Log.i("PathInfo", "updateScale");
        }
    }

    /**
     * Scales the given path whatever its status.
     */
    public void updateScaleOne(SerPath sPath, float centerX, float centerY, float sx, float sy) {
        PathTransformer.scalePath(centerX, centerY, sx, sy, this, sPath);

        onPathsChanged();
        clearPendingPaths();
    }



    /**
     * Uses the same factor for both axes.
     */
    public static Path transferPath(SerPath sp, float svgZoomRatio) {
        return transferPath(sp, svgZoomRatio, svgZoomRatio);
    }

    /**
     * Only pen shape 1 produces geometry. Other shapes, and paths with fewer than 3 points, return
     * an empty Path.
     */
    public static Path transferPath(SerPath sp, float sx, float sy) {
        Path path = new Path();
        if (1 == sp.getPenShape()) {
            path = new Path();
            int pSize = sp.mSavePoints.size();
            if (pSize < 3) {
                return path;
            }
            SerPoint sPoint = sp.mSavePoints.get(0);

            // 移动点
            path.moveTo(sPoint.x * sx, sPoint.y * sy);
            float x2 = sPoint.x * sx;
            float y2 = sPoint.y * sy;

            // Each curve uses the previous point as its control point and ends halfway to the
            // current point. With (0,0), (10,0), (10,10) and scale 1, the path is moveTo(0,0),
            // then quadTo((0,0),(5,0)), then lineTo(10,10).
            for (int i = 1; i < pSize - 1; i++) {
                SerPoint serPoint = sp.mSavePoints.get(i);
                path.quadTo(x2, y2,
                        (serPoint.x * sx + x2) / 2,
                        (serPoint.y * sy + y2) / 2);
                x2 = serPoint.x * sx;
                y2 = serPoint.y * sy;
            }
            // The last point is reached with a straight line, not a curve.
            SerPoint sPoint2 = sp.mSavePoints.get(pSize - 1);
            path.lineTo(sPoint2.x * sx, sPoint2.y * sy);
        }
        return path;
    }
}
