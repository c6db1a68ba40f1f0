/*
 * A single pen sample with position, pressure, tilt, orientation and timestamp, stored as a fixed
 * 28-byte record: four floats, a long, then a float. serialize and deserialize must use the same
 * field order. statusFlag and the owning serPath are not written, so a point that is read back has
 * statusFlag 0 and no path.
 */
package com.dordabex.paintview.view;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class SerPoint implements Serializable, Cloneable {
	public float x;
	public float y;
	public float pressure;
	public float tilt;
	public float orientation;
	public long time;
	public int statusFlag;
	/**
	 * A back reference to the owning path; it is transient, never written by serialize, and left
	 * null by deserialize.
	 */
	public transient SerPath serPath;

	public SerPoint() {
		this.tilt = 0.0f;
		this.orientation = 0.0f;
		this.time = 0;
		this.statusFlag = 0;

		x = 0.0f;
		y = 0.0f;
		pressure = 0.0f;
	}

	/**
	 * The constructors that take fewer values leave the remaining fields at Java's default of 0.
	 */
	public SerPoint(float x, float y) {
		this.x = x;
		this.y = y;
		pressure = 0.0f;
	}

	public SerPoint(float x, float y, float pressure) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

	public SerPoint(float x, float y, float pressure, float tilt) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.tilt = tilt;
	}

	public SerPoint(float x, float y, float pressure, float tilt, long time) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.tilt = tilt;
		this.time = time;
	}

	public SerPoint(float x, float y, float pressure, float tilt, long time, float orientation) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.tilt = tilt;
		this.time = time;
		this.orientation = orientation;
	}

	/**
	 * Copies only the measured values; statusFlag starts at 0 and serPath stays null.
	 */
	public SerPoint(SerPoint serPoint) {
		this.x = serPoint.x;
		this.y = serPoint.y;
		this.pressure = serPoint.pressure;
		this.tilt = serPoint.tilt;
		this.time = serPoint.time;
		this.orientation = serPoint.orientation;
	}

	public void serialize(DataOutputStream out) throws IOException {
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(pressure);
		out.writeFloat(tilt);
		out.writeLong(time);//8
		// Orientation is written last, after time, and deserialize reads it back in that position.
		out.writeFloat(orientation); // 4
	}

	public static SerPoint deserialize(DataInputStream in) throws IOException {
		float x = in.readFloat();
		float y = in.readFloat();
		float p = in.readFloat();
		float t = in.readFloat();
		long l = in.readLong();//8
		float o = in.readFloat();// 4
		return new SerPoint(x, y, p, t, l, o);
	}


	/**
	 * Object.clone makes a shallow copy, so the copy shares the same serPath.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public float getOrientation() {
		return orientation;
	}

	public float getPressure() {
		return pressure;
	}

	public int getStatusFlag() {
		return statusFlag;
	}

	public float getTilt() {
		return tilt;
	}

	public long getTime() {
		return time;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setOrientation(float orientation) {
		this.orientation = orientation;
	}

	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "SerPoint{" +
				"x=" + x +
				", y=" + y +
				", pressure=" + pressure +
				", tilt=" + tilt +
				", orientation=" + orientation +
				", time=" + time +
				'}';
	}
}
