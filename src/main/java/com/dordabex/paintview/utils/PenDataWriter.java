/*
 * Serializes the visible SerPath elements into one binary block and writes it to the given stream.
 * The block holds a 12-byte tag, a header, a descriptor block, a group block, an index of element
 * offsets, and one length-prefixed record per element. Everything is built in memory with
 * big-endian DataOutputStream writes and copied to outputStream only at the very end. Optional
 * strings from the extra map are appended raw into several sections, and their byte lengths are
 * added to the matching size fields. For image and audio elements, the referenced file may first
 * be copied beside the asset directory, and the SerPath is then updated to point at the copy.
 */
package com.dordabex.paintview.utils;

import android.graphics.RectF;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.text.texttool.AsaTextTool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PenDataWriter {

    /**
     * version is static and mutable, so a change applies to every later write in the process; it
     * is written into the header right after the header size.
     */
    public static int DEFAULT_VERSION = 8;
    public static int version = DEFAULT_VERSION;

    /**
     * 28 bytes is the size of one serialized point: four floats, a long and a float. The spot
     * string length is added to it before it is written as the spot size field.
     */
    public int spotBaseSize = 24 + 4;
    /**
     * The element string length is added to this before it is written as the element size field;
     * that string is inserted after the pen fields of each shape 1 record.
     */
    public int elementBaseSize = 16 + 4;
    /**
     * Subtracted from each record's length before that length is written, while the running offset
     * still advances by the record's full length.
     */
    public int pathLengthOffset = 6;

    /**
     * extra must be non-null, since its keys are read directly. assetPath is only used for shape 7
     * and shape 17 elements. Image or audio copies made during this call remain on disk even if a
     * later step throws.
     */
    public void write(OutputStream outputStream, List<SerPath> pathList, String assetPath, HashMap<String, String> extra) throws IOException {

        List<SerPath> paths = new ArrayList<>();
        for (SerPath serPath:pathList) {
            // Skipped elements get no index slot, so the count and offsets written below describe
            // only the kept ones.
            if (serPath.isOutScreen || !serPath.isVisible()) {
                continue;
            }
            paths.add(serPath);
        }

        String header = extra.get("header");
        String InformationBlock = extra.get("publict");

        String group = extra.get("group");
        String pSch = extra.get("elementStructure");
        String pDis = extra.get("element");
        String pP = extra.get("spot");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The tag is always 12 bytes: the string is copied in, any shortfall stays zero-padded,
        // and a longer string would be cut off.
        byte[] tag = new byte[12];
        byte[] mByte = "HWPENKITDATA".getBytes();
        int len = mByte.length < tag.length ? mByte.length : tag.length;
        System.arraycopy(mByte, 0, tag, 0, len);
        dos.write(tag);

        // 24 covers this size int, the version int, the timestamp long and the two ints that
        // follow. Header bytes are added to it, so a 3-byte header gives 27.
        int headerBaseSize = 24;
        if(header != null && !header.isEmpty()) {
            headerBaseSize += (header.getBytes().length);
        }

        dos.writeInt(headerBaseSize);
        dos.writeInt(version);
        dos.writeLong(System.currentTimeMillis());
        dos.writeInt(1000);
        dos.writeInt(666);

        //写header数据块
        if(header != null && !header.isEmpty()) {
            dos.write(header.getBytes());
        }

        //写描述数据块
        int infoBlockLength = 16;
        if(InformationBlock != null && !InformationBlock.isEmpty()) {
            infoBlockLength += (InformationBlock.getBytes().length);
        }
        dos.writeInt(infoBlockLength);

        int spotSize = spotBaseSize;
        if(pP != null && !pP.isEmpty()) {
            spotSize += (pP.getBytes().length);
        }
        dos.writeInt(spotSize);

        int elementSize = elementBaseSize;
        if(pDis != null && !pDis.isEmpty()) {
            elementSize += (pDis.getBytes().length);
        }
        dos.writeInt(elementSize);

        dos.writeInt(pathLengthOffset);

        if(InformationBlock != null && !InformationBlock.isEmpty()) {
            dos.write(InformationBlock.getBytes());
        }

        // 12 covers the length, activity id and data offset ints.
        int groupDataLength = 12;
        if(group != null && !group.isEmpty()) {
            groupDataLength += (group.getBytes().length);
        }

        dos.writeInt(groupDataLength);

        int activityID = 1;
        dos.writeInt(activityID);
        // dataOffset is the byte position where the index block starts; with no optional strings
        // it is 12 + 24 + 16 + 12 = 64.
        int dataOffset = 12 + headerBaseSize + infoBlockLength + groupDataLength;
        dos.writeInt(dataOffset);
        if(group != null && !group.isEmpty()) {
            dos.write(group.getBytes());
        }

        //创建
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        DataOutputStream dos1 = new DataOutputStream(baos1);
        //写元素索引数据
        int pSchSize = 8;
        pSchSize += (paths.size() * 4);

        // the element structure bytes count toward the path offsets but not toward the written size
        byte[] dis = null;
        int disLength = 0;
        if(pSch != null && !pSch.isEmpty()) {
            dis = pSch.getBytes();
            disLength = dis.length;
        }

        dos1.writeInt(pSchSize);
        dos1.writeInt(paths.size());
        // Records are built in a separate buffer because each record's offset has to go into the
        // index, which comes before the records in the output.
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        DataOutputStream dos2 = new DataOutputStream(baos2);
        for(SerPath path : paths) {
            // Each offset is measured from the start of the whole block: index start plus index
            // size plus element structure bytes plus all earlier records. This works because
            // dataOffset grows by each record's length at the end of the loop.
            int pathOffset = dataOffset + pSchSize + disLength;
            dos1.writeInt(pathOffset);

            ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
            DataOutputStream dos3 = new DataOutputStream(baos3);

            // Every record starts with the shape and type shorts; shapes other than 1, 7, 11 and
            // 17 write nothing more.
            dos3.writeShort(path.getPenShape());
            dos3.writeShort(path.getPenType());
            if(path.getPenShape() == 1) {
                PenProp penProp = path.getPenProp();
                dos3.writeByte(0);
                int bottom = penProp.getShape2();
                dos3.writeByte(bottom);//笔毛型;
                int color = path.getPenColorIndex();
                dos3.writeInt(color); //笔身颜色;
                float penSize = PenProp.refractPenSize(path.getPenSize(),path.getPenType(),false);
                dos3.writeFloat(penSize);
                // A table ID of -1 means no shape table. Otherwise a flag of 1 is written here,
                // and the ID and table type are appended after the points.
                boolean isShapePen = (penProp.getTableID() != -1);
                dos3.writeShort(isShapePen ? (1) : (0));//笔毛覆盖;
                penSize = path.getPenProp().getRotateAngle();
                dos3.writeFloat(penSize); // 顺时针旋转角度;
                int alpha = path.getPenProp().getAlpha();
                dos3.writeInt(alpha);
                if(pDis != null && !pDis.isEmpty()) {
                    byte[] bytes = pDis.getBytes();
                    dos3.write(bytes);
                }
                // Each point takes 28 bytes, and the optional spot string is repeated after every
                // point.
                for(SerPoint point : path.mSavePoints) {
                    dos3.writeFloat(point.getX());
                    dos3.writeFloat(point.getY());
                    dos3.writeFloat(point.getPressure());
                    dos3.writeFloat(point.getTilt());
                    dos3.writeLong(point.getTime());
                    dos3.writeFloat(point.getOrientation());
                    if(pP != null && !pP.isEmpty()) {
                        byte[] bytes = pP.getBytes();
                        dos3.write(bytes);
                    }
                }
                if(isShapePen) {
                    int tableId = penProp.getTableID();
                    dos3.writeInt(tableId);
                    short type = penProp.getTableType();
                    dos3.writeChar(type);
                }
            } else if(path.getPenShape() == 7) {
                RectF rectF = path.getSavePointsRect();
                dos3.writeFloat(rectF.left);
                dos3.writeFloat(rectF.top);
                dos3.writeFloat(rectF.width());
                dos3.writeFloat(rectF.height());

                // The trailing slash only changes the local copy of assetPath; the copy target
                // inDir is the parent of the File built from it.
                if(!assetPath.endsWith("/"))
                    assetPath = assetPath + "/";
                File assetFile = new File(assetPath);
                String inDir = assetFile.getParentFile().getAbsolutePath();
                File file = new File(path.bitmap);
                String dir = file.getParentFile() != null ? file.getParentFile().getAbsolutePath() : null;
                String baseName = new File(path.bitmap).getName();
                int i = baseName.lastIndexOf(".");
                if (i != -1) {
                    baseName = baseName.substring(0, i);
                }
                // A copy is made when the image lies outside inDir or its base name is not a UUID
                // string. The copy gets a random UUID name with the original extension, so pic.png
                // becomes a UUID followed by .png.
                if (!inDir.equals(dir) || !UuidUtils.isUUIDString(baseName)) {
                    String suffix = "";
                    int i1 = path.bitmap.lastIndexOf(".");
                    if (i1 != -1) {
                        suffix =path.bitmap.substring(i1);
                    }
                    String newName = UUID.randomUUID().toString() + suffix;
                    String newFile = new File(inDir, newName).getAbsolutePath();
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(path.bitmap);
                        out = new FileOutputStream(newFile);
                        byte[] buffer = new byte[4096];
                        int n;
                        while (in.available() > 0) {
                            n = in.read(buffer);
                            out.write(buffer, 0, n);
                        }
                        // Only reached after the whole copy finishes; on an IOException the
                        // original path is kept and written instead.
                        path.bitmap = newFile;
                    } catch (IOException e) {
                        if (LogUtil.canLogE()) {
                            LogUtil.e("HWDataHelper", e.getMessage());
                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                if (LogUtil.canLogE()) {
                                    LogUtil.e("HWDataHelperTest", e.getMessage());
                                }
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                if (LogUtil.canLogE()) {
                                    LogUtil.e("HWDataHelperTest", e.getMessage());
                                }
                            }
                        }
                    }
                }
                // The stored path is encoded with the platform default charset, unlike the UTF-8
                // text and audio fields, and its length field counts its own 4 bytes.
                byte[] images = path.bitmap.getBytes();
                dos3.writeInt(4 + images.length);

                dos3.write(images);
            } else if(path.getPenShape() == 11) {
                dos3.writeInt(path.getPenColorIndex());
                RectF rect = path.getSaveRectWithoutRotate();
                dos3.writeFloat(rect.left);
                dos3.writeFloat(rect.top);
                dos3.writeFloat(rect.width());
                dos3.writeFloat(rect.height());
                dos3.writeFloat(path.getPenProp().getRotateAngle());

                dos3.writeInt(path.getPenProp().getTextFormat());
                float penSize = PenProp.refractPenSize(path.getPenSize(),path.getPenType(),false);
                dos3.writeFloat(penSize);
                // Styled text is stored as HTML from AsaTextTool, encoded as UTF-8, with a length
                // that includes the 4-byte prefix.
                String span = AsaTextTool.toHtml(path.spanned);
                byte[] htmlBytes = span.getBytes(StandardCharsets.UTF_8);
                dos3.writeInt(4 + htmlBytes.length);
                dos3.write(htmlBytes);
            } else if(path.getPenShape() == 17) {
                RectF rect = path.getSaveRectWithoutRotate();
                dos3.writeFloat(rect.left);
                dos3.writeFloat(rect.top);
                dos3.writeFloat(rect.width());
                dos3.writeFloat(rect.height());
                if(!assetPath.endsWith("/"))
                    assetPath = assetPath + "/";
                dos3.writeInt(path.audioDur);
                File file = new File(assetPath);
                String dir = file.getParentFile().getAbsolutePath();
                File audio = new File(path.audio);
                // Unlike images, audio is copied only when its parent directory differs from dir,
                // with no UUID name check. A bare file name with no parent is written as is.
                if ((audio.getParentFile() != null) && (!dir.equals(audio.getParentFile().getAbsolutePath()))) {
                    String suffix = "";
                    int i1 = path.audio.lastIndexOf(".");
                    if (i1 != -1) {
                        suffix = path.audio.substring(i1);
                    }
                    String newName = UUID.randomUUID().toString() + suffix;
                    String newFile = new File(dir, newName).getAbsolutePath();
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(path.audio);
                        out = new FileOutputStream(newFile);
                        byte[] buffer = new byte[4096];
                        int n;
                        while (in.available() > 0) {
                            n = in.read(buffer);
                            out.write(buffer, 0, n);
                        }
                        path.audio = newFile;
                    } catch (IOException e) {
                        if (LogUtil.canLogE()) {
                            LogUtil.e("HWDataHelper", e.getMessage());
                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                if (LogUtil.canLogE()) {
                                    LogUtil.e("HWDataHelperTest", e.getMessage());
                                }
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                if (LogUtil.canLogE()) {
                                    LogUtil.e("HWDataHelperTest", e.getMessage());
                                }
                            }
                        }
                    }
                }
                byte[] audioByte =  path.audio.getBytes(StandardCharsets.UTF_8);
                dos3.writeInt(4 + audioByte.length);
                dos3.write(audioByte);
            }

            byte[] bytes = baos3.toByteArray();
            // length includes the 4-byte prefix, so a 40-byte record gives 44; the prefix stores
            // 44 - 6 = 38, while the next offset moves by 44.
            int length = bytes.length + 4 ;
            dos3.close();

            dos2.writeInt(length - pathLengthOffset);
            dos2.write(bytes);
            dataOffset = dataOffset + length;
        }
        // The element structure bytes follow the offset table, which is why disLength is included
        // in every computed offset.
        if(dis != null) {
            dos1.write(dis);
        }
        //把前面数据主要是索引,路径数据写进去
        dos.write(baos1.toByteArray());
        dos1.close();

        dos.write(baos2.toByteArray());
        dos2.close();

        // Nothing reaches outputStream until this line, so an exception earlier leaves it
        // untouched; outputStream itself is never closed here.
        outputStream.write(baos.toByteArray());
        baos.close();

        dos.close();
    }
}
