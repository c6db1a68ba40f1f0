/*
 * Mutable value holding one sampled pen contact: position, pressure, time, pen orientation and
 * tilt, and a history flag. Every field is public and also has a plain getter and setter, so
 * callers may use either. The five constructors differ only in which of pressure, time and history
 * they take, and whatever is not passed starts at zero or false.
 */
package com.telsario.penEngine.sdk.algorithm;

/*
 * related to track points
 */
public final class TouchPoint {
    public float x;                //The x coordinate of the touch point
    public float y;                //The y coordinate of the touch point
    public float pressure;         //The value of the pressure
    public long time;              //Contact time

    /**
     * No constructor sets orientation or tilt, so both stay 0f until setOrientation or setTilt is
     * called.
     */
    public float orientation;      //Orientation of the pen
    public float tilt;             //Tilt of the pen relative to the screen plane

    /**
     * Every constructor sets this to false except the five-argument one, which stores the value
     * passed in.
     */
    public boolean history;        //Whether this is a history point

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
        pressure = 0;
        time = 0;
        history = false;
    }

    public TouchPoint(float x, float y, float pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        time = 0;
        history = false;
    }

    public TouchPoint(float x, float y, float pressure, long time) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.time = time;
        history = false;
    }

    public TouchPoint(float x, float y, float pressure, long time, boolean history) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.time = time;
        this.history = history;
    }

    /**
     * Beware the overloads. new TouchPoint(1f, 2f, 5), with an int third argument, picks this long
     * version over the float-pressure one, because Java ranks long as more specific than float.
     * That call gives time 5 and pressure 0; write 5f to set pressure instead.
     */
    public TouchPoint(float x, float y, long time) {
        this.x = x;
        this.y = y;
        pressure = 0;
        this.time = time;
        history = false;
    }

    public float getOrientation() {
        return orientation;
    }

    public float getPressure() {
        return pressure;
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

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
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
}
