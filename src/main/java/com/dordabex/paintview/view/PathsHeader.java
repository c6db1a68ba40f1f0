/*
 * Reads and writes the fixed 24-byte header at the start of a stroke file: four big-endian ints
 * (path count, status, view width, view height) followed by 8 zero bytes. Both serialize overloads
 * must keep the same layout, and deserialize discards the stored width and height and skips the
 * padding.
 */
package com.dordabex.paintview.view;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PathsHeader implements Cloneable {

	// 0笔迹数量
	public int mPathsCount = 0;
	//4 当前页面笔迹状态
	public int mPathsStatus = 1;
	//8
	public int viewWidth = 0;
	//12
	public int viewHeight = 0;

	//不参与序列化
	public int maxPage = 0;

	/**
	 * Writes the passed count and status rather than mPathsCount and mPathsStatus, so the caller
	 * chooses both values.
	 */
	public void serialize(DataOutputStream out, int value, int status) throws IOException {
		out.writeInt(value);
		out.writeInt(status);
		out.writeInt(this.viewWidth);
		out.writeInt(this.viewHeight);
		// The padding keeps the header at 24 bytes, and deserialize skips exactly these 8.
		out.write(new byte[8], 0, 8);
	}

	public void serialize(RandomAccessFile out, int value, int status) throws IOException {
		out.writeInt(value);
		out.writeInt(status);
		out.writeInt(this.viewWidth);
		out.writeInt(this.viewHeight);
		out.write(new byte[8], 0, 8);
	}

	public static PathsHeader deserialize(DataInputStream in) throws IOException {
		PathsHeader header = new PathsHeader();
		header.mPathsCount = in.readInt();
		header.mPathsStatus = in.readInt();
		header.viewWidth = in.readInt();
		header.viewHeight = in.readInt();
		//读取的宽高不使用
		header.viewWidth = 0;
		header.viewHeight = 0;
		in.skipBytes(8);
		return header;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}
}
