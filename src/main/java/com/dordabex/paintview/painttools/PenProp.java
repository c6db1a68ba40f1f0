/*
 * Holds one pen's drawing settings as public mutable fields with accessors: type and the internal
 * type derived from it, size range, color, alpha, shapes, style and rotation. Changing the type,
 * or calling setEnableTilt, recomputes internalType and then reapplies the size, because the
 * minimum size depends on the internal type. getColor returns a display color, remapped by the
 * draw factory's pen color interface when one is set and then shifted in HSV for the dark modes.
 * getColorForSerialize returns the raw stored value. equals and hashCode use the same subset of
 * fields.
 */
package com.dordabex.paintview.painttools;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.config.InkViewCfg;
import com.dordabex.paintview.widget.DrawManager;
import com.dordabex.paintview.widget.PaintViewController;

public class PenProp implements Cloneable{
    /**
     * Static, so it is shared by every instance: when false, type 3 maps to internal type 7
     * instead of 3. An existing instance only sees a change after setType or setEnableTilt
     * recomputes its internalType.
     */
    public static boolean enableTilt = true;

    public int type = 1;
    public int internalType = 1;
    public int shape = 1;
    public int color = -16777216;
    public float maxSize = 10.0f;
    /**
     * Field initializers run in order, so maxSize is already 10 here and minSize starts at 10 *
     * 0.05 = 0.5.
     */
    public float minSize = maxSize * 0.05f;

    public int alpha = 255;
    public boolean dark = false;
    public  boolean darkTable = false;
    public short shape2 = 0;
    public int tableID = -1;
    public float rotateAngle = 0f;

    public int textFormat = 0;
    @NonNull
    public IInkPaint.Style style = InkViewCfg.DEFAULT.PEN_STYLE_DEFAULT;     //画笔风格

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // internalType must be updated before setSize, since setSize reads it to choose the
        // min/max ratio.
        internalType = getInternalPenType(type);
        setSize(maxSize);
    }

    public int getInternalPenType() {     //返回局部笔形类型
        return internalType;
    }

    // Maps a pen type to the internal pen type used for drawing
    public int getInternalPenType(int type) {
        int internalPenType;
        // Types 2, 5 and 10 map to themselves. Type 7 maps to 6 and type 9 maps to 8. Type 4 maps
        // to 4, or to 9 while PaintViewController.recycling is set. Type 3 maps to 3, or to 7 when
        // tilt is disabled. Every other value, including 1, maps to 1.
        switch (type) {
            case 2:
                internalPenType = 2;
                break;
            case 5:
                internalPenType = 5;
                break;
            case 4:
                internalPenType = 4;
                if(PaintViewController.recycling) {
                    internalPenType = 9;
                }
                break;
            case 7:
                internalPenType = 6;
                break;
            case 9:
                internalPenType = 8;
                break;
            case 3:
                internalPenType = 3;
                if(!enableTilt){
                    internalPenType = 7;
                }
                break;
            case 10:
                internalPenType = 10;
                break;
            default:
                internalPenType = 1;
                break;
        }
        return internalPenType;
    }

    public float getMinSize() {
        return minSize;
    }

    @NonNull
    public IInkPaint.Style getStyle() {
        return style;
    }

    public void setStyle(@NonNull IInkPaint.Style style) {
        this.style = style;
    }

    public short getTableType() {
        // Returns the tableType field declared below, which defaults to 0.
        return tableType;
    }

    public void setTableType(short tableType) {
        this.tableType = tableType;
    }

    public short tableType;

    public float getMaxSize() {
        return maxSize;
    }

    /**
     * Same value as getMaxSize: the pen's size is its maximum size.
     */
    public float getSize(){
        return maxSize;
    }

    public int getShape() {
        return shape;
    }

    public int getColor() {
        // Starts from the stored color; when the draw factory has a pen color interface, that
        // remapped color is what the dark adjustments below work on.
        int c = color;
        if (DrawManager.getDrawFactory().getPenColorInterface() != null)
            c = DrawManager.getDrawFactory().getPenColorInterface().getPenColor(c);
        // Strongly saturated colors lose saturation (0.9 becomes 0.3). Otherwise bright colors
        // gain 0.25 saturation. Otherwise dark colors are lifted to value 0.5 (saturation 0.2,
        // value 0.3 gives value 0.5). The rebuilt color is opaque, since HSVToColor is called
        // without an alpha.
        if (dark) {
            float[] data = new float[3];
            Color.colorToHSV(c, data);
            if (data[1] > 0.5) {
                data[1] = data[1] / 3;
            } else if (data[2] > 0.5) {
                data[1] = data[1] + 0.25f;
            } else {
                data[2] = 0.5f;
            }

            c = Color.HSVToColor(data);
        }

        // Runs after the dark step, so with both flags set it adjusts the already-adjusted color.
        // It uses slightly stronger constants: divide by 3.5, add 0.3, or set the value to 0.55.
        if (darkTable) {
            float[] data = new float[3];
            Color.colorToHSV(c, data);
            if (data[1] > 0.5) {
                data[1] = data[1] / 3.5f;
            } else if (data[2] > 0.5) {
                data[1] = data[1] + 0.3f;
            } else {
                data[2] = 0.55f;
            }

            c = Color.HSVToColor(data);
        }

        return c;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    // Lets the pen color interface adjust the size; unchanged when none is set
    public static float refractPenSize(float maxSize, int refractType, boolean isText) {
        if(null != DrawManager.getDrawFactory().getPenColorInterface()) {
            maxSize = DrawManager.getDrawFactory().getPenColorInterface().refractPenSize(maxSize, refractType, isText);
        }
        return maxSize;
    }

    public int getColorIndex(){
        return color;
    }

    /**
     * Unlike getColor, applies neither the color interface nor the dark adjustments.
     */
    public int getColorForSerialize(){
        return color;
    }

    public short getShape2() {
        return shape2;
    }

    public int getTableID() {
        return tableID;
    }

    public void setTableID(int tableID) {
        this.tableID = tableID;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Internal type 3 keeps the minimum at half the maximum (10 gives 5); all other types use 5%
     * (10 gives 0.5).
     */
    public void setSize(float mMaxSize) {
        maxSize = mMaxSize;
        if (internalType == 3) {
            minSize = maxSize * 0.5f;
        } else {
            minSize = maxSize * 0.05f;
        }
    }

    public int getAlpha() {
        int a = (int) (alpha * 1.0f);
        return a;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShape(int mPenShape) {
        shape = mPenShape;
    }

    public void setShape2(short mPenShape) {
        shape2 = mPenShape;
    }

    /**
     * setMinSize and setMaxSize write one bound without touching the other; a later setSize or
     * setType recomputes minSize from maxSize.
     */
    public void setMinSize(float mMinSize) {
        minSize = mMinSize;
    }

    public void setMaxSize(float mMaxSize) {
        maxSize = mMaxSize;
    }

    public void setDark(boolean darkColor) {
        dark = darkColor;
    }

    public void setDarkTable(boolean mdarkTable) {
        darkTable = mdarkTable;
    }

    /**
     * Rereads the current enableTilt and recycling flags through getInternalPenType, then
     * reapplies the size so that minSize follows the new internal type.
     */
    public void setEnableTilt(){
        internalType = getInternalPenType(type);
        setSize(maxSize);
    }

    public int getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(int textFormat) {
        this.textFormat = textFormat;
    }

    @Override
    @NonNull
    public String toString() {
        return "PenProp{" +
                "type=" + type +
                "internalType=" + internalType +
                ", shape=" + shape +
                ", color=" + color +
                ", alpha=" + alpha +
                ", size=" + maxSize +
                ", style=" + style +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact class, so subclass instances are never equal. It ignores
        // internalType, dark, darkTable, shape2, tableID, tableType and textFormat. Float.compare
        // treats NaN as equal to NaN, and 0.0 as different from -0.0.
        if (this == o) return true;
        if (o == null || PenProp.class != o.getClass()) return false;

        PenProp prop = (PenProp) o;

        if (type != prop.type) return false;
        if (shape != prop.shape) return false;
        if (alpha != prop.alpha) return false;
        if (color != prop.color) return false;
        if (Float.compare(prop.maxSize, maxSize) != 0) return false;
        if (Float.compare(prop.minSize, minSize) != 0) return false;
        if (Float.compare(prop.rotateAngle, rotateAngle) != 0) return false;
        return style == prop.style;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + shape;
        result = 31 * result + alpha;
        result = 31 * result + color;
        // Both +0.0f and -0.0f compare equal to +0.0f, so both hash to 0; this stays consistent
        // with equals, since unequal objects may share a hash.
        result = 31 * result + (maxSize != +0.0f ? Float.floatToIntBits(maxSize) : 0);
        result = 31 * result + (minSize != +0.0f ? Float.floatToIntBits(minSize) : 0);
        result = 31 * result + (rotateAngle != +0.0f ? Float.floatToIntBits(rotateAngle) : 0);
        result = 31 * result + style.hashCode();
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as-is, so the clone shares the same style reference.
        return super.clone();
    }
}
