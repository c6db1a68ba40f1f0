/*
 * Reads and writes a fixed 24-byte header. It holds a 4-byte type tag, four big-endian ints (size,
 * format version, user id, save version) and 4 zero padding bytes. deserialize stores the version
 * it reads in the static mFormatVersion, and both serialize overloads write that static field, so
 * the version is shared by every header instead of kept per instance.
 */
package com.dordabex.paintview.view;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PathFileHeader implements Cloneable {

    public final static int FORMAT_VERSION_V1 = 2;
    public final static int FORMAT_VERSION_V2 = 3;

    public static int mTheLastFormatVersion = FORMAT_VERSION_V2;
    public static int mFormatVersion = mTheLastFormatVersion;

    public String mType;
    public int mSize;
    public int saveVersion = 0;
    public int userId = 0;
    public int data_count;

    public PathFileHeader() {
        mType = FILE_TYPE;
        mSize = 0;
    }

    public static String FILE_TYPE = "CCPA";

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static PathFileHeader deserialize(DataInputStream stream)
            throws IOException {
        PathFileHeader header = new PathFileHeader();
        byte[] bt = new byte[4];
        stream.read(bt, 0, 4);
        header.mType = new String(bt);
        // A tag other than FILE_TYPE yields null, and the stream is then left just after the four
        // tag bytes.
        if (!header.mType.equals(FILE_TYPE)) {
            return null;
        }
        header.mSize = stream.readInt();
        mFormatVersion = stream.readInt();
        header.userId = stream.readInt();
        header.saveVersion = stream.readInt();
        // Skipping the padding leaves the stream just past the full 24-byte header.
        stream.skipBytes(4);
        return header;
    }

    public int getUserId() {
        return userId;
    }

    public void serialize(DataOutputStream stream) throws IOException {
        // writeBytes emits only the low byte of each char, so the four-char tag takes the four
        // bytes that deserialize reads back.
        stream.writeBytes(mType);
        stream.writeInt(mSize);
        stream.writeInt(mFormatVersion);
        stream.writeInt(userId);
        stream.writeInt(saveVersion);
        stream.write(new byte[4], 0, 4);
    }

    public void serialize(RandomAccessFile stream) throws IOException {
        stream.writeBytes(mType);
        stream.writeInt(mSize);
        stream.writeInt(mFormatVersion);
        stream.writeInt(userId);
        stream.writeInt(saveVersion);
        stream.write(new byte[4], 0, 4);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public String toString() {
        // The numbers are joined with no separators; for example, size 10, version 3 and user 7
        // give CCPA1037.
        return new StringBuilder(FILE_TYPE + mSize + mFormatVersion + userId).toString();
    }
}
