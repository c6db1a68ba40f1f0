/*
 * A shape tool named BitmapRect that passes its listener to ShapeBase and only logs when the
 * bitmap is null.
 */
package com.dordabex.paintview.shape;

import androidx.annotation.NonNull;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.paintview.interfaces.ToolListener;
import com.dordabex.paintview.utils.LogUtil;

public class BitmapRectShape extends ShapeBase{
    public BitmapRectShape(ToolListener listener, IInkBitmap bitmap) {
        super(listener);
        // A null bitmap is logged if error logging is on, and is otherwise ignored.
        if (null == bitmap){
            if (LogUtil.canLogE()){
                LogUtil.e("BitmapRect","bitmap.size:0");
            }
            return;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "BitmapRect";
    }

}
