/*
 * Forwards the edit operations shared by every selection type (copy, delete, move, rotate, scale
 * and the start and stop of an action) to the engine's selection object. Subclasses add
 * type-specific operations on the same selectUtil.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.dordabex.paintview.path.SelectObjectUtil;
import com.telsario.penEngine.sdk.edit.EditObjectUtil;

public class EditObjectBase
    implements EditObjectUtil {

    /**
     * Shared with the subclasses; release() nulls it, after which any further call on this object
     * throws a NullPointerException.
     */
    public SelectObjectUtil selectUtil;

    public EditObjectBase(SelectObjectUtil selectObjectUtil) {
        selectUtil = selectObjectUtil;
    }

    @Override
    public void cancelAction() {
        selectUtil.cancelAction();
    }

    @Override
    public byte[] copy() {
        return selectUtil.copy();
    }

    @Override
    public void delete() {
        selectUtil.delete();
    }

    @Override
    public int getObjectType() {
        return  selectUtil.getObjectType();
    }

    @Override
    public RectF getRect() {
        return selectUtil.getRect();
    }

    @Override
    public RectF getRectWithoutRotate() {
        // The interface's method name differs from the engine's here, and likewise getRotate maps
        // to getRotateAngle and resetData maps to reset.
        return selectUtil.getRectWithoutRotation();
    }

    @Override
    public float getRotate() {
        return selectUtil.getRotateAngle();
    }

    @Override
    public Bitmap getSelectBitmap() {
        return selectUtil.getSelectBitmap();
    }

    @Override
    public RectF getSerPathRect() {
        return selectUtil.getSerPathRectF();
    }

    @Override
    public void offset(float x, float y) {
        selectUtil.offset(x, y);
    }

    @Override
    public void release() {
        // The engine's selection is released before the reference is cleared, so this object
        // cannot be reused afterward.
        selectUtil.release();
        selectUtil = null;
    }

    @Override
    public void resetData() {
        selectUtil.reset();
    }

    @Override
    public void rotate(float angle) {
        selectUtil.rotate(angle);
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        selectUtil.scale(scaleX, scaleY);
    }

    @Override
    public void startAction(int x) {
        // The action code is passed through unchanged; stopAction or cancelAction ends the action.
        selectUtil.startAction(x);
    }

    @Override
    public void stopAction() {
        selectUtil.stopAction();
    }
}
