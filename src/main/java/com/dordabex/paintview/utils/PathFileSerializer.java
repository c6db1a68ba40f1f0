/*
 * Converts lists of SerPath strokes to and from a binary record. The record holds an eight-byte
 * flag, a file version, the path count and the float-unit count, then per-path start indices,
 * color indices and pen types, then a save version, then each path's pen size followed by x, y,
 * pressure triples. writePaths builds the record in memory and writes it out in one call.
 * readPaths parses it back into a PathInfo, undoing the writer's pen-size conversion and pressure
 * scaling.
 */
package com.dordabex.paintview.utils;

import com.dordabex.paintview.painttools.PenProp;
import com.dordabex.paintview.view.PathFileHeader;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathsHeader;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

///////////////<数据结构>////////////////////////////
//8字节的String 即字符串“HWGRAFFI” 文件头规定的判断标志
//1个int存放文件格式版本信息 判断文件版本
//	1个int存放路径数组的长度 即路径个数N
//	1个int存放浮点数组的长度 每个路径占 (点数*3 + 1) 个单位，其中1个单位存放PenSize
//	然后 根据每个路径一个的开始 即一共如果有N个路径 则需要(4*N)个字节来存放笔迹开始的索引数据（即在一个数组中，这个路径从哪里开始，因为SerPath是组成一个大数组中的一段）
//	根据每个路径的颜色信息，一共N个路径，所以总大小是(4*N)
//	根据每个路径的笔类型信息,一共N个路径，总大小是(4*N)
//	1个int存放saveVersion
//	根据每个路径的PenSize和点信息(x, y, 压力)，直接在内容部分读取

public class PathFileSerializer{

    public static int defaultVersion = 5;

    /**
     * Static and mutable, so a change affects every instance; writePaths stores this value, while
     * readPaths uses the version read from the file instead.
     */
    public static int fileVersion = defaultVersion;

    public void writePaths(OutputStream outStream, int saveVersion, List<SerPath> paths) throws IOException {
        ByteArrayOutputStream boos;
        DataOutputStream dos;
        SerPath p;

        // Everything goes to a memory buffer first, so if a call below throws, outStream receives
        // nothing.
        boos = new ByteArrayOutputStream();
        dos = new DataOutputStream(boos);

        //write head
        dos.write(GloabalConfig.HW_LOGO_FLAG.getBytes());
        //write version
        dos.writeInt(fileVersion);
        //write paths size
        List<SerPath> realPaths = new ArrayList<SerPath>();

        // Only visible paths not marked off screen are saved, and every count and index below
        // comes from this filtered list, so they agree.
        for (SerPath path : paths) {
            if (!path.isOutScreen && path.isVisible()) {
                realPaths.add(path);
            }
        }

        int pathCount = realPaths.size();
        dos.writeInt(pathCount);

        ////write points size
        int pointsLen = 0;

        // Each path takes one unit for its pen size plus three per point; for example, paths with
        // 2 and 3 points give 7 + 10 = 17 units.
        for (SerPath path : realPaths) {
            pointsLen += path.mSavePoints.size() * 3;
            pointsLen += 1;
        }

        dos.writeInt(pointsLen);

        //write each path start index
        int pathSerial = 0;

        // Start indices begin at 1 and each adds the previous path's unit count, so the 2 and 3
        // point example gives 1 and 8; readers of version 3 or later count the save version as
        // unit 0.
        for (int i = 0; i < realPaths.size(); i++) {
            if (i == 0) {
                dos.writeInt(1);
                pathSerial = 1;
            } else {
                pathSerial += realPaths.get(i - 1).mSavePoints.size() * 3 + 1;
                dos.writeInt(pathSerial);
            }
        }

        for (SerPath path : realPaths) {
            dos.writeInt(path.getPenColorIndex());
        }

        for (SerPath path : realPaths) {
            dos.writeInt(path.getPenType());
        }

        dos.writeInt(saveVersion);
        //write points
        for (int i = 0; i < realPaths.size(); i++) {
            p = realPaths.get(i);
            float refactSize = PenProp.refractPenSize(p.getPenSize(), p.getPenType(), false);
            dos.writeFloat(refactSize);

            for (SerPoint pt : p.mSavePoints) {
                dos.writeFloat(pt.x);
                dos.writeFloat(pt.y);
                // Pressure is stored scaled by the pen property's size; readPaths divides it by
                // the restored pen size and clamps it to 0..1.
                float pressure = pt.pressure * p.getPenProp().getSize();
                dos.writeFloat(pressure);
            }
        }

        //writes to main stream
        outStream.write(boos.toByteArray());
    }

    /**
     * Closes dis before returning, so the caller cannot read further from it; running out of data
     * throws an IOException.
     */
    public PathInfo readPaths(DataInputStream dis) throws IOException{
        ArrayList<SerPath> paths = new ArrayList<SerPath>();
        List<Integer> pathsStartIdx = new ArrayList<Integer>();
        List<Integer> colors = new ArrayList<Integer>();
        List<Integer> penTypes = new ArrayList<Integer>();

        PathFileHeader header = new PathFileHeader();
        PathsHeader pathsHeader = new PathsHeader();
        byte[] s = new byte[8];
        //step 0,read header
        dis.readFully(s, 0, 8);
        //step 0.1 read file version
        int fileVersion = dis.readInt();
        //step 1,read paths count
        pathsHeader.mPathsCount = dis.readInt();
        //step 2,read paths length
        header.data_count = dis.readInt();

        //step3, read each path start idx in array
        //option:
        // read paths colors
        // read paths pen types
        for (int i = 0; i < pathsHeader.mPathsCount; i++) {
            int idx = dis.readInt();
            pathsStartIdx.add(idx);
        }

        for (int i = 0; i < pathsHeader.mPathsCount; i++) {
            int pathColor = dis.readInt();
            colors.add(pathColor);
        }

        for (int i = 0; i < pathsHeader.mPathsCount; i++) {
            int penTypeIdx = dis.readInt();
            penTypes.add(penTypeIdx);
        }

        int dataCount = header.data_count;

        //step0.2加入了SaveVersion就要多读出一位出来，直接加到data_count即可
        int baseCount = 0;

        // From version 3 on, the save version counts as unit 0: dataCount grows by one and
        // baseCount makes a first start index of 1 mean no leading data.
        if (fileVersion >= 3) {
            header.saveVersion = dis.readInt();
            dataCount += 1;
            baseCount = 1;
        }

        // Versions up to 3 discard the stored pen size and derive one from the path's highest raw
        // pressure.
        if (fileVersion <= 3) {
            for (int i = 0; i < pathsStartIdx.size(); i++) {
                SerPath path = new SerPath();

                path.setPenColor(colors.get(i));
                path.setPenType(penTypes.get(i));

                int currentPathLen = 0;
                int currentStartIdx = pathsStartIdx.get(i);

                if (i == 0) {

                    // With baseCount 0, a first start index of 1 skips one float, and dataCount
                    // grows to match.
                    currentPathLen = currentStartIdx - baseCount;

                    if (currentPathLen > 0) {
                        dis.skip(currentPathLen * 4);
                        dataCount += currentPathLen;
                    }
                }

                // The last path runs to dataCount and the others run to the next start index; in
                // the 2 and 3 point example, dataCount is 18, which gives lengths 7 and 10.
                if (i == pathsStartIdx.size() - 1) currentPathLen = dataCount - currentStartIdx;
                else currentPathLen = pathsStartIdx.get(i + 1) - currentStartIdx;

                // One unit is the pen size and the rest are triples, so a length of 7 gives 2
                // points.
                int count = (currentPathLen - 1) / 3;

                // stored pen size is not used by old versions
                dis.readFloat();

                float pressure = 0.0f;

                for (int j = 0; j < count; j++) {
                    float x = dis.readFloat();
                    float y = dis.readFloat();
                    float p = dis.readFloat();

                    if (pressure < p) pressure = p;

                    path.addSavePoint(new SerPoint(x, y, p));
                }

                // The highest pressure, converted by refractPenSize, becomes the pen size; every
                // pressure is then divided by it and clamped to 0..1.
                float newSize = PenProp.refractPenSize(pressure, path.getPenType(), true);
                path.setPenSize(newSize);

                for (int j = 0; j < path.mSavePoints.size(); j++) {
                    float p = path.mSavePoints.get(j).getPressure() / newSize;
                    if (p > 1.0f) p = 1.0f;
                    else if (p < 0.0f) p = 0.0f;
                    path.mSavePoints.get(j).setPressure(p);
                }

                // Empty paths are dropped, but IDs still follow file position; if the second of
                // three paths is empty, the IDs are 1 and 3.
                if (path.mSavePoints.size() > 0) {
                    path.setID(i + 1);
                    paths.add(path);
                }
            }
        } else {
            for (int i = 0; i < pathsStartIdx.size(); i++) {
                SerPath path = new SerPath();
                path.setPenColor(colors.get(i));
                path.setPenType(penTypes.get(i));

                int currentPathLen = 0;
                int currentStartIdx = pathsStartIdx.get(i);

                if (i == 0) {
                    currentPathLen = currentStartIdx - baseCount;
                    if (currentPathLen > 0) {
                        dis.skip(currentPathLen * 4);
                        dataCount += currentPathLen;
                    }
                }

                if (i == pathsStartIdx.size() - 1) currentPathLen = dataCount - currentStartIdx;
                else currentPathLen = pathsStartIdx.get(i + 1) - currentStartIdx;

                float dpcm;

                int count = (currentPathLen - 1) / 3;

                dpcm = dis.readFloat();
                // Passing true reverses the writer's conversion of the stored size.
                float newSize = PenProp.refractPenSize(dpcm, path.getPenType(), true);
                path.setPenSize(newSize);
                for (int j = 0; j < count; j++) {
                    float x = dis.readFloat();
                    float y = dis.readFloat();
                    float p = dis.readFloat() / newSize;
                    if (p > 1.0f) p = 1.0f;
                    if (p < 0.0f) p = 0.0f;
                    path.addSavePoint(new SerPoint(x, y, p));
                }

                if (path.mSavePoints.size() > 0) {
                    path.setID(i + 1);
                    paths.add(path);
                }
            }
        }

        // The header keeps data_count as stored in the file, not the adjusted local count.
        PathInfo hwPathFileUnit = new PathInfo(header, pathsHeader, paths);
        dis.close();

        return hwPathFileUnit;
    }
}
