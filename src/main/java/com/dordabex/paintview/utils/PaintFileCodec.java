/*
 * Reads and writes a binary stroke file made of fixed header blocks, an offset table and one
 * variable-size record per path. writePaths filters the paths and builds the whole file in memory:
 * a 12-byte tag, a 24-byte header, a 16-byte property block and a 12-byte group header (64 bytes
 * in all), then an offset table and the path records. It then writes everything to the caller's
 * stream in one call. readPaths walks the same layout, taking record sizes from the property block
 * and offsets from the table, and hands image, rich-text and audio records to helpers that return
 * the bytes they consumed so the running position stays exact.
 */
package com.dordabex.paintview.utils;

import android.graphics.RectF;
import android.text.TextUtils;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.view.PathFileHeader;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathsHeader;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.text.texttool.AsaTextTool;
import lib.common.text.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaintFileCodec {
    /**
     * Default for FORMAT_VERSION, the version number writePaths stores; readPaths branches on the
     * stored version at 5, 6, 7 and 8.
     */
    public static int DEFAULT_VERSION = 8;

    /**
     * Public and mutable, so whatever value it holds when writePaths runs is what ends up in the
     * file header.
     */
    public static int FORMAT_VERSION = DEFAULT_VERSION;

    /**
     * Parses a whole file into a PathInfo, keeping in totalSize the byte position reached so far
     * so that absolute offsets stored in the file can be compared with it and any gap skipped.
     * Closes the given stream when it finishes; if an IOException escapes, the stream is left open
     * for the caller.
     */
    public PathInfo readPaths(DataInputStream inputStream) throws IOException {
        int bit = 12;
        byte[] formatHeadr = new byte[bit];
        // Any read that returns fewer than 12 bytes aborts the parse.
        int readCount = inputStream.read(formatHeadr);
        if (readCount != 12) {
            throw new IOException(StringUtils.concat("read FORMATE_HEARDER err, read len = ", readCount));
        }
        // trim() strips characters up to U+0020, so zero bytes padding a tag shorter than 12 bytes
        // are removed before the tag comparisons below.
        String headerType = new String(formatHeadr, StandardCharsets.UTF_8).trim();
        int totalSize = 0;
        // Every block starts with an int holding its full size including that int, hence the
        // Integer.BYTES subtracted when reading the rest.
        int heardSize = inputStream.readInt();
        byte[] heardByte = readBlock(inputStream, heardSize - Integer.BYTES, "HEARD_SIZE");
        // With the layout writePaths produces this is 12 + 24 = 36.
        totalSize += (bit + heardSize);
        DataInputStream header = new DataInputStream(new ByteArrayInputStream(heardByte));
        // Only the version is kept; the long and two ints after it (the time, constant and dpi as
        // writePaths stores them) are read and discarded.
        int saveVersion = header.readInt();
        int pointProSize = 0;
        header.readLong();
        header.readInt();
        header.readInt();
        header.close();

        int paintProSize = inputStream.readInt();
        byte[] paintproByte = readBlock(inputStream, paintProSize - Integer.BYTES, "PUBLIC_PRO_SIZE");
        totalSize += paintProSize;
        DataInputStream paintPro = new DataInputStream(new ByteArrayInputStream(paintproByte));
        // Record sizes come from the file rather than constants, so each point, item-property and
        // table record is read as one block of the stored size and any trailing fields not parsed
        // are passed over.
        pointProSize = paintPro.readInt();
        int itemSize = paintPro.readInt();
        int itemTableSize = paintPro.readInt();
        paintPro.close();

        // The first field is the group count, ignored; the second is the absolute offset of the
        // offset table, 64 from writePaths, which equals totalSize here (12 + 24 + 16 + 12).
        int groupSize = inputStream.readInt();
        byte[] groupByte = readBlock(inputStream, groupSize - Integer.BYTES, "GROUP_HEARD_SIZE");
        totalSize += groupSize;
        DataInputStream group = new DataInputStream(new ByteArrayInputStream(groupByte));
        group.readInt();
        int tempHeaderSize = 0;
        tempHeaderSize = group.readInt();
        // A larger offset means extra bytes sit before the table; they are skipped so totalSize
        // again matches the stream position.
        boolean isExistTempHead = tempHeaderSize > totalSize;
        if (isExistTempHead) {
            inputStream.skipBytes(tempHeaderSize - totalSize);
            totalSize = tempHeaderSize;
        }
        // The offset table holds its size, the path count and one absolute offset per path; it is
        // buffered whole so offsets can be taken one at a time inside the loop while the main
        // stream moves through the records.
        int offsetTableSize = inputStream.readInt();
        byte[] offsetTableBytes = readBlock(inputStream, offsetTableSize - Integer.BYTES, "TEM_HEAD_SIZE");
        totalSize += offsetTableSize;
        DataInputStream offsetTable = new DataInputStream(new ByteArrayInputStream(offsetTableBytes));
        int pathCount = offsetTable.readInt();
        ArrayList<SerPath> paths = new ArrayList<>();
        for (int i = 0; i < pathCount; i++) {
            int pathOffset = offsetTable.readInt();
            SerPath serPath = new SerPath();
            // IDs are 1-based positions in the file, not values stored in it.
            serPath.setID(i + 1);
            paths.add(serPath);
            // Same gap rule as for the table: bytes between the current position and a path's
            // stored offset are skipped.
            boolean isExist = pathOffset > totalSize;
            if (isExist) {
                int skip = pathOffset - totalSize;
                inputStream.skipBytes(skip);
                totalSize = pathOffset;
            }
            // Record size as written by writePaths (full record length minus 6); only the shape-1
            // branch and the fallback skip use it.
            int pathSize = inputStream.readInt();
            totalSize += Integer.BYTES;

            short penShape = inputStream.readShort();
            serPath.setPenShape(penShape);
            short penType = inputStream.readShort();
            totalSize += (Short.BYTES * 2);
            serPath.setPenType(penType);
            // For files whose tag is neither of these two strings and whose version is below 7,
            // pen type 9 is read as 15.
            if (!TextUtils.equals(headerType, "HWGRAFFI")
                    && !TextUtils.equals(headerType, "HWPENKITDATA")) {
                if (penType == 9 && saveVersion < 7) {
                    serPath.setPenType((short) 15);
                }
            }

            // Shape 1 records hold item properties, then points up to the record end, then an
            // optional table block.
            if (penShape == 1) {
                // 总笔迹结束位置
                int allPathEndIndex = (pathOffset + pathSize);
                // 读取分组笔迹属性
                byte[] pencildata = readBlock(inputStream, itemSize, "ITEM_PRO_SIZE");
                // Points are read while totalSize stays below allPathEndIndex. Example from
                // writePaths with two points and no table: offset 84, stored size 80 + 4 - 6 = 78,
                // end 162; after the size, shorts and properties totalSize is 112, after point one
                // 140 (below 162, continue), after point two 168, stop.
                totalSize += itemSize;

                // 解析笔迹属性
                DataInputStream pencilcount = new DataInputStream(new ByteArrayInputStream(pencildata));
                // Item property layout: a byte, shape2, colour int, pen size float, then from
                // version 7 a short table flag and from version 8 a rotation float and alpha int,
                // 20 bytes as written.
                byte shape = pencilcount.readByte();
                byte shape2 = pencilcount.readByte();
                int pcolor = pencilcount.readInt();
                serPath.setPenColor(pcolor);
                float wpensize = pencilcount.readFloat();
                // The stored size is converted with the flag true here; writePaths converts with
                // false before storing.
                float pensize = PenProp.refractPenSize(wpensize, serPath.getPenType(), true);
                serPath.setPenSize(pensize);
                serPath.getPenProp().setShape2(shape2);
                int tableFlag;
                // Files below version 7, or with an item block too short for the short, have no
                // flag field and use the first byte instead; writePaths always writes 0 into that
                // byte.
                if (pencilcount.available() >= Short.BYTES && saveVersion >= 7) {
                    tableFlag = pencilcount.readShort();
                } else {
                    tableFlag = shape;
                }
                if (saveVersion >= 8) {
                    float rotateAngle = pencilcount.readFloat();
                    serPath.getPenProp().setRotateAngle(rotateAngle);
                    int alpha = pencilcount.readInt();
                    serPath.getPenProp().setAlpha(alpha);
                }
                // 循环读取每个点.
                while (totalSize < allPathEndIndex) {
                    // Each point is one pointProSize block, 28 bytes from writePaths: four floats,
                    // a long and a float.
                    int pointsize = pointProSize;
                    byte[] pointsByte = readBlock(inputStream, pointsize, "EACH POINT");
                    totalSize += pointsize;

                    DataInputStream pointsData = new DataInputStream(new ByteArrayInputStream(pointsByte));
                    float x = pointsData.readFloat();
                    float y = pointsData.readFloat();
                    float pressure = pointsData.readFloat();
                    // The fourth float is the one writePaths fills from getTilt().
                    float time = pointsData.readFloat();
                    // For version 5 and earlier, a stored value of exactly 1.0 is replaced by 0.
                    if (saveVersion <= 5 && time == 1.0) {
                        time = 0;
                    }
                    long longTime = pointsData.readLong();
                    // Default used when the file predates version 7 and stores no orientation.
                    float orientation = (float) (Math.PI / 2);
                    if (saveVersion >= 7) {
                        orientation = pointsData.readFloat();
                    }
                    SerPoint point = new SerPoint(x, y, pressure, time, longTime, orientation);
                    serPath.addSavePoint(point);
                }
                // 读取表格id
                if (tableFlag == 1) {
                    // Table block of itemTableSize bytes (6 as written): an int id and a two-byte
                    // type, matching writeInt and writeChar in writePaths.
                    totalSize += itemTableSize;
                    byte[] tableByte = readBlock(inputStream, itemTableSize, "ITEM_TABLE_SIZE");
                    DataInputStream tableData = new DataInputStream(new ByteArrayInputStream(tableByte));
                    serPath.getPenProp().setTableID(tableData.readInt());
                    serPath.getPenProp().setTableType(tableData.readShort());
                }
            } else if (penShape == 7) {
                // 图片: 左上角坐标, 宽高, 路径, 旋转角度
                totalSize += readImagePath(saveVersion, serPath, inputStream);
            } else if (penShape == 11) {
                // Each helper returns the bytes it consumed so totalSize stays aligned with the
                // next stored offset.
                totalSize += readRichTextPath(serPath, inputStream);
            } else if (penShape == 17) {
                totalSize += readAudioPath(serPath, inputStream);
            } else {
                // Unknown shapes are passed over by the rest of the record (stored size minus the
                // 2 bytes beyond the 6 already counted); skip may move fewer bytes, and only the
                // count actually skipped is added.
                long skip = inputStream.skip(pathSize - 2);
                totalSize += skip;
            }
        }
        // The returned headers carry only the path count and saved version; the other fields read
        // above are not kept.
        PathsHeader pathsHeader = new PathsHeader();
        pathsHeader.mPathsCount = paths.size();
        PathFileHeader fileHeader = new PathFileHeader();
        fileHeader.saveVersion = saveVersion;
        PathInfo pathInfo = new PathInfo(fileHeader, pathsHeader, paths);
        inputStream.close();
        return pathInfo;
    }

    /**
     * Serialises the kept paths and writes them to output, which it does not close. Image and
     * audio files outside the save directory are copied there first and the path objects are
     * changed to point at the copies, so the call modifies its input.
     */
    public void writePaths(OutputStream output, int tableId, List<SerPath> allpaths, String userDir, int mDpi) throws IOException {
        List<SerPath> paths = new ArrayList<>();
        for (SerPath path : allpaths) {
            // Kept: paths that are on screen and visible, or off-screen paths with a table id
            // above 0 and table type at most 4; all others are left out of the file.
            boolean outScreen = (!path.isOutScreen && path.isVisible())
                    || (path.isOutScreen && path.getPenProp().getTableID() > 0 && path.getPenProp().getTableType() <= 4);
            if (outScreen) {
                paths.add(path);
            }
        }

        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);

        {
            // The tag is zero-padded to 12 bytes; this tag is exactly 12 bytes long and fills the
            // field.
            byte[] header = new byte[12];
            byte[] headerSrc = "HWPENKITDATA".getBytes();
            int length = Math.min(headerSrc.length, header.length);
            System.arraycopy(headerSrc, 0, header, 0, length);
            dataOutStream.write(header);
            // Header block size counts its own int, the version, the long time, the constant 1000
            // and the dpi: 4 + 4 + 8 + 4 + 4 = 24.
            int partHeaderSize = 24;
            dataOutStream.writeInt(partHeaderSize);
            dataOutStream.writeInt(FORMAT_VERSION);
            dataOutStream.writeLong(System.currentTimeMillis());
            dataOutStream.writeInt(1000);
            dataOutStream.writeInt(mDpi);
            // 16 bytes: this size int and the three record sizes after it.
            int publicProSize = 16;
            dataOutStream.writeInt(publicProSize); // 公共属性块大小
            int pointProSize = 28;
            dataOutStream.writeInt(pointProSize); // 每个点数据的大小
            int itemProSize = 20;
            dataOutStream.writeInt(itemProSize); // 笔迹基本属性大小
            int itemTableSize = 6;
            dataOutStream.writeInt(itemTableSize); // 每个表格数据的大小
            // 12 bytes: this size int, the group count and the table offset.
            int groupHeaderSize = 12;
            dataOutStream.writeInt(groupHeaderSize); // 分组头大小
            int groupCount = 1;
            dataOutStream.writeInt(groupCount);
            // 12 + 24 + 16 + 12 = 64, so the offset table sits right after the fixed blocks and
            // readPaths finds no gap to skip.
            int tempHeaderSize = 64;
            dataOutStream.writeInt(tempHeaderSize); // 暂存头的位置

            // 暂存头和笔迹数据分别写入临时存放, 完后再拷贝到dataout
            ByteArrayOutputStream headOutputStream = new ByteArrayOutputStream();
            // Offsets depend on the table size, known only once the path count is, so table and
            // records are collected in separate buffers and joined afterwards.
            DataOutputStream headDataOut = new DataOutputStream(headOutputStream);
            ByteArrayOutputStream pathOutputStream = new ByteArrayOutputStream();
            DataOutputStream pathDataOut = new DataOutputStream(pathOutputStream);
            {
                // 暂存的头大小
                int pathCount = paths.size();
                // Size int, count int and one int offset per path; with 3 paths this is 20 bytes,
                // so the first record starts at 64 + 20 = 84.
                int offsetTableSize = pathCount * Integer.BYTES + Integer.BYTES * 2;
                int totalSize = tempHeaderSize + offsetTableSize;
                headDataOut.writeInt(offsetTableSize);
                // 笔迹个数
                headDataOut.writeInt(pathCount);
                // Sum of all earlier record lengths, each including its size int, added to
                // totalSize to give each absolute offset.
                long pathAllSize = 0;
                for (SerPath path : paths) {
                    // 向头文件写入, 每条笔迹的位置
                    headDataOut.writeInt((int) (totalSize + pathAllSize));
                    // 笔迹的基本数据,4个字节.
                    ByteArrayOutputStream pathByteOut = new ByteArrayOutputStream();
                    // Record body without its size int: two shorts, then fields that depend on the
                    // shape.
                    DataOutputStream pathdata = new DataOutputStream(pathByteOut);
                    pathdata.writeShort(path.getPenShape());
                    pathdata.writeShort(path.getPenType());
                    // 笔形为画笔类型的时候，才需要写入下面的基本属性
                    if (path.getPenShape() == 1) {
                        // 每一笔写入具体的数值
                        PenProp pp = path.getPenProp();
                        // Item properties, 20 bytes: this zero byte, shape2, colour, size, table
                        // flag short, rotation float and alpha int, matching itemProSize and the
                        // version 8 layout readPaths expects.
                        pathdata.writeByte(0);
                        pathdata.writeByte(pp.getShape2());
                        // 笔迹的颜色
                        pathdata.writeInt(path.getPenColorIndex());
                        // 笔迹粗细
                        float wpensize = PenProp.refractPenSize(path.getPenSize(), path.getPenType(), false);
                        pathdata.writeFloat(wpensize);
                        // 笔迹带表格，先写入标志,后面具体数据.
                        int haveTable = pp.getTableID() != -1 ? 1 : 0;
                        // A table id of -1 means no table; any other value, including 0, writes
                        // the flag and a trailing table block.
                        pathdata.writeShort(haveTable);

                        float rotateAngle = path.getPenProp().getRotateAngle();
                        pathdata.writeFloat(rotateAngle);

                        int alpha = path.getPenProp().getAlpha();
                        pathdata.writeInt(alpha);

                        // Each point takes 28 bytes, as declared in pointProSize: x, y, pressure,
                        // tilt, long time, orientation.
                        for (SerPoint mSavePoint : path.mSavePoints) {
                            pathdata.writeFloat(mSavePoint.getX());
                            pathdata.writeFloat(mSavePoint.getY());
                            pathdata.writeFloat(mSavePoint.getPressure());
                            pathdata.writeFloat(mSavePoint.getTilt());
                            pathdata.writeLong(mSavePoint.getTime());
                            pathdata.writeFloat(mSavePoint.getOrientation());
                        }
                        // 然后写入表格的数据，包括id信息
                        if (pp.getTableID() != -1) {
                            // writeChar stores two bytes, so together with the int the block is 6
                            // bytes, matching itemTableSize.
                            pathdata.writeInt(pp.getTableID());
                            pathdata.writeChar(pp.getTableType());
                        }
                    } else if (path.getPenShape() == 7) {
                        // 图片, 先写入左上角坐标和宽高, 然后写入路径和旋转角度
                        RectF rectF = path.getSaveRectWithoutRotate();
                        // Rectangle as left, top, width, height; readImagePath rebuilds two corner
                        // points from it.
                        pathdata.writeFloat(rectF.left);
                        pathdata.writeFloat(rectF.top);
                        pathdata.writeFloat(rectF.width());
                        pathdata.writeFloat(rectF.height());
                        // Copies go to the parent of userDir as resolved through File; the slash
                        // is appended before that lookup.
                        if (!userDir.endsWith("/")) {
                            userDir = StringUtils.appendSuffix(userDir, "/");
                        }
                        File userPath = new File(userDir);
                        String userFilesDir = userPath.getParentFile().getAbsolutePath();
                        File file = new File(path.bitmap);

                        String imagesDir = file.getParentFile().getAbsolutePath();
                        String imageFileName = file.getName();
                        int point = imageFileName.lastIndexOf(".");
                        if (point != -1) {
                            imageFileName = imageFileName.substring(0, point);
                        }
                        // 图片是否和保存在一起
                        if (!userFilesDir.equals(imagesDir) || !UuidUtils.isUUIDString(imageFileName)) {
                            // A copy is made when the image is not already in that directory or
                            // its name without extension is not a UUID string; the copy gets a
                            // random UUID name with the original extension.
                            point = path.bitmap.lastIndexOf(".");
                            String suffix = "";
                            if (point != -1) {
                                suffix = path.bitmap.substring(point);
                            }
                            String fileName = UUID.randomUUID().toString() + suffix;
                            FileOutputStream fileOutputStream = null;
                            FileInputStream fin = null;// 输入流
                            try {
                                String filePath = new File(userFilesDir, fileName).getAbsolutePath();
                                fin = new FileInputStream(path.bitmap);
                                fileOutputStream = new FileOutputStream(filePath);
                                int readLen = 0;
                                // 设置每次读写最大的字节为4k
                                byte[] buffer = new byte[4 * 1024];
                                // The copy loop runs while available() reports bytes, moving up to
                                // 4 KiB per pass.
                                while (fin.available() > 0) {
                                    readLen = fin.read(buffer);
                                    fileOutputStream.write(buffer, 0, readLen);
                                }
                                // The path is switched to the copy only once the copy finishes; on
                                // an IOException it is logged and the original path is stored.
                                path.bitmap = filePath;
                            } catch (IOException e) {
                                if (LogUtil.canLogE()) {
                                    LogUtil.e("HWDataHelper", e.getMessage());
                                }
                            } finally {
                                try {
                                    if (fin != null) {
                                        fin.close();
                                    }
                                } catch (IOException e) {
                                    if (LogUtil.canLogE()) {
                                        LogUtil.e("EntDataHelper", e.getMessage());
                                    }
                                }
                                try {
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                } catch (IOException e) {
                                    if (LogUtil.canLogE()) {
                                        LogUtil.e("EntDataHelper", e.getMessage());
                                    }
                                }
                            }
                        }
                        // Strings are stored as length + 4 and then the UTF-8 bytes, so the length
                        // counts its own int; the readers subtract 4.
                        byte[] bitmapByte = path.bitmap.getBytes(StandardCharsets.UTF_8);
                        pathdata.writeInt(bitmapByte.length + Integer.BYTES);
                        pathdata.write(bitmapByte);
                        float rotateAngle = path.getPenProp().getRotateAngle();
                        pathdata.writeFloat(rotateAngle);
                    } else if (path.getPenShape() == 11) {
                        // Rich-text body has 32 fixed bytes (colour, rectangle, rotation, format,
                        // size) followed by the length-prefixed HTML from AsaTextTool.toHtml;
                        // readRichTextPath parses it in this order.
                        pathdata.writeInt(path.getPenColorIndex());
                        RectF rectF = path.getSaveRectWithoutRotate();
                        pathdata.writeFloat(rectF.left);
                        pathdata.writeFloat(rectF.top);
                        pathdata.writeFloat(rectF.width());
                        pathdata.writeFloat(rectF.height());
                        float rotateAngle = path.getPenProp().getRotateAngle();
                        pathdata.writeFloat(rotateAngle);
                        int textFormat = path.getPenProp().getTextFormat();
                        pathdata.writeInt(textFormat);
                        float wpensize = PenProp.refractPenSize(path.getPenSize(), path.getPenType(), false);
                        pathdata.writeFloat(wpensize);
                        byte[] textData = AsaTextTool.toHtml(path.spanned).getBytes(StandardCharsets.UTF_8);
                        pathdata.writeInt(textData.length + Integer.BYTES);
                        pathdata.write(textData);
                    } else if (path.getPenShape() == 17) {
                        RectF rectF = path.getSaveRectWithoutRotate();
                        pathdata.writeFloat(rectF.left);
                        pathdata.writeFloat(rectF.top);
                        pathdata.writeFloat(rectF.width());
                        pathdata.writeFloat(rectF.height());

                        if (!userDir.endsWith("/")) {
                            userDir = StringUtils.appendSuffix(userDir, "/");
                        }
                        // Audio body is the rectangle, a duration int, then the length-prefixed
                        // path; those 20 fixed bytes are what readAudioPath counts.
                        pathdata.writeInt(path.audioDur);
                        File userPath = new File(userDir);
                        String userFilesDir = userPath.getParentFile().getAbsolutePath();

                        File file = new File(path.audio);
                        // Unlike images, audio is copied only when its directory differs; a path
                        // with no parent directory is stored as it is.
                        if (file.getParentFile() != null
                                && !userFilesDir.equals(file.getParentFile().getAbsolutePath())) {
                            int point = path.audio.lastIndexOf(".");
                            String suffix = "";
                            if (point != -1) {
                                suffix = path.audio.substring(point);
                            }
                            String fileName = UUID.randomUUID().toString() + suffix;
                            FileOutputStream fileOutputStream = null;
                            FileInputStream fin = null;// 输入流
                            try {
                                String filePath = new File(userFilesDir, fileName).getAbsolutePath();
                                fin = new FileInputStream(path.audio);
                                fileOutputStream = new FileOutputStream(filePath);
                                int readLen = 0;
                                byte[] buffer = new byte[4 * 1024];
                                while (fin.available() > 0) {
                                    readLen = fin.read(buffer);
                                    fileOutputStream.write(buffer, 0, readLen);
                                }

                                // As for images, the stored path changes only after a finished
                                // copy.
                                path.audio = filePath;
                            } catch (IOException e) {
                                if (LogUtil.canLogE()) {
                                    LogUtil.e("HWDataHelper", e.getMessage());
                                }
                            } finally {
                                try {
                                    if (fin != null) {
                                        fin.close();
                                    }
                                } catch (IOException e) {
                                    if (LogUtil.canLogE()) {
                                        LogUtil.e("EntDataHelper", e.getMessage());
                                    }
                                }
                                try {
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                } catch (IOException e) {
                                    if (LogUtil.canLogE()) {
                                        LogUtil.e("EntDataHelper", e.getMessage());
                                    }
                                }
                            }
                        }
                        byte[] audioPath = path.audio.getBytes(StandardCharsets.UTF_8);
                        pathdata.writeInt(audioPath.length + Integer.BYTES);
                        pathdata.write(audioPath);
                    }
                    // pathByteLen adds the size int, and this full length advances pathAllSize so
                    // the next offset points right after this record.
                    byte[] pathByte = pathByteOut.toByteArray();
                    int pathByteLen = pathByte.length;
                    pathByteLen += Integer.BYTES;
                    pathdata.close();
                    // The stored size is the full length minus 6; readPaths uses offset plus this
                    // value as the end for points, which with 28-byte points yields exactly the
                    // points written (see the trace there).
                    int tpathSize = pathByteLen - 6;
                    pathDataOut.writeInt(tpathSize);
                    pathDataOut.write(pathByte);
                    pathAllSize += pathByteLen;
                }
            }
            //补抄数据到dataout
            dataOutStream.write(headOutputStream.toByteArray());
            headDataOut.close();
            byte[] tdata = pathOutputStream.toByteArray();
            dataOutStream.write(tdata);

            pathDataOut.close();

        }
        // The whole file is built in memory before the single write, so nothing reaches output if
        // an exception is thrown earlier.
        byte[] arr = byteOutStream.toByteArray();
        output.write(arr);
        byteOutStream.close();
        dataOutStream.close();
    }

    /**
     * Reads an image body and returns its size in bytes: 16 for the rectangle, plus the stored
     * string length (which counts its own int), plus 4 for the rotation from version 6. Example: a
     * 30-byte path in a version 8 file gives 16 + 34 + 4 = 54.
     */
    public final int readImagePath(int saveVersion, SerPath serPath, DataInputStream inputStream) throws IOException {
        float x = inputStream.readFloat();
        float y = inputStream.readFloat();
        float w = inputStream.readFloat();
        float h = inputStream.readFloat();
        // The rectangle becomes two saved points, top-left and bottom-right.
        serPath.addSavePoint(new SerPoint(x, y));
        serPath.addSavePoint(new SerPoint(x + w, y + h));
        int blockSize = 16;
        int pathLen = inputStream.readInt();
        byte[] bitmap = readBlock(inputStream, pathLen - 4, "PathStr");
        serPath.bitmap = new String(bitmap, StandardCharsets.UTF_8);
        if (saveVersion >= 6) {
            float rotateAngle = inputStream.readFloat();
            serPath.getPenProp().setRotateAngle(rotateAngle);
            blockSize += 4;
        }
        return (blockSize + pathLen);
    }

    // 音频数据块: x坐标, y坐标, 宽, 高, 语音长度, 路径字符大小, 路径
    public final int readAudioPath(SerPath serPath, DataInputStream inputStream) throws IOException {
        float x = inputStream.readFloat();
        float y = inputStream.readFloat();
        float w = inputStream.readFloat();
        float h = inputStream.readFloat();
        int audioDur = inputStream.readInt();
        serPath.addSavePoint(new SerPoint(x, y));
        serPath.addSavePoint(new SerPoint(x + w, y + h));
        serPath.audioDur = audioDur;

        int pathLen = inputStream.readInt();
        byte[] audioByte = readBlock(inputStream, pathLen - 4, "PathStr");
        serPath.audio = new String(audioByte, StandardCharsets.UTF_8);

        return (20 + pathLen);
    }

    /**
     * Returns 32 + stored length, the fixed bytes being colour, four rectangle floats, rotation,
     * format and pen size, 4 bytes each.
     */
    public final int readRichTextPath(SerPath serPath, DataInputStream inputStream) throws IOException {
        int color = inputStream.readInt();
        serPath.setPenColor(color);
        float x = inputStream.readFloat();
        float y = inputStream.readFloat();
        float w = inputStream.readFloat();
        float h = inputStream.readFloat();
        serPath.addSavePoint(new SerPoint(x, y));
        serPath.addSavePoint(new SerPoint(x + w, y + h));
        float rotateAngle = inputStream.readFloat();
        serPath.getPenProp().setRotateAngle(rotateAngle);

        int textFormat = inputStream.readInt();
        serPath.getPenProp().setTextFormat(textFormat);
        float wpensize = inputStream.readFloat();
        // Same conversion with true as for pen strokes in readPaths.
        float pensize = PenProp.refractPenSize(wpensize, serPath.getPenType(), true);
        serPath.setPenSize(pensize);
        int blockSize = 32;
        int pathLen = inputStream.readInt();
        byte[] textByte = readBlock(inputStream, pathLen - 4, "PathStr");
        serPath.spanned = AsaTextTool.fromHtml(new String(textByte, StandardCharsets.UTF_8));
        return (blockSize + pathLen);
    }

    /**
     * Reads exactly len bytes or throws, naming the block in the message; a negative len, as from
     * a size field below 4, is refused before any read.
     */
    private static byte[] readBlock(DataInputStream in, int len, String name) throws IOException {
        if (len < 0) {
            throw new IOException(StringUtils.concat("invalid " + name + " size = ", len));
        }
        // The buffer is capped at 8 KiB, so len 20000 is read as 8192, 8192 and 3616 bytes. A len
        // of 0 reads nothing and returns an empty array.
        int chunk = Math.min(len, 8 * 1024);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int total = 0;
        while (total < len) {
            int n = in.read(buffer, 0, Math.min(buffer.length, len - total));
            // End of stream before len bytes ends the loop; the check below turns the shortfall
            // into an IOException.
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            total += n;
        }
        if (total != len) {
            throw new IOException(StringUtils.concat("read " + name + " err, read len = ", total));
        }
        return out.toByteArray();
    }
}
