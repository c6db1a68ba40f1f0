/*
 * Abstract result of gesture recognition: an int type code, raw bytes, the gesture outline as a
 * Path and a single PointF. The type codes run from UNKNOWN at 0 to CLOSE_CURVE at 14 with no
 * gaps, so each gesture kind maps to exactly one int.
 */
package com.telsario.penEngine.sdk.algorithm;

import android.graphics.Path;
import android.graphics.PointF;

public abstract class GestureData {
    /* Represents that the gesture is unknown. */
    public final static int UNKNOWN = 0;
    /* Erase area. */
    public final static int ERASER_RECT = 1;
    /* Circle selection. */
    public final static int SELECT_CIRCLE = 2;
    /* Instructions for inserting a new blank line below. */
    public final static int INSERT_SPACE_LINE_DOWN = 3;
    /* Command to insert a new blank line above. */
    public final static int INSERT_SPACE_LINE_UP = 4;
    /* Instructions for inserting new rows under the text. */
    public final static int INSERT_TEXT_LINE_DOWN = 5;
    /* Instructions to insert new rows above the text. */
    public final static int INSERT_TEXT_LINE_UP = 6;
    /* Enter key gesture. */
    public final static int KEY_ENTER = 7;
    /* Tab key gesture. */
    public final static int KEY_TAB = 8;
    /* Rectangle selection. */
    public final static int SELECT_RECT = 9;
    /* Line selection. */
    public final static int SELECT_LINE = 10;
    /* Delete the line. */
    public final static int DELETE_LINE = 11;
    /* Curve selection. */
    public final static int SELECT_CURVE = 12;
    /* other. */
    public final static int OTHER = 13;
    /* Closed curve. */
    public final static int CLOSE_CURVE = 14;

    /**
     * Returns one of the int constants above. Compare the result against those names rather than
     * bare numbers, since two kinds differing only in direction, such as INSERT_SPACE_LINE_DOWN
     * and INSERT_SPACE_LINE_UP, sit next to each other.
     */
    public abstract int getType();

    public abstract byte[] getData();

    public abstract Path getGesturePath();

    public abstract PointF getPositivePoint();

    public static GestureData parseGestureData(byte[] data) {
        return null;
    }
}
