/*
 * Clears its held buffer by setting it to null, then runs the base recycle.
 */
package com.dordabex.andrCanvas.drawTool;

import com.dordabex.GDII.IInkPenDrawBuffer;

public class InkPenDrawBufferPencilTilt<T> extends IInkPenDrawBuffer<T> {


    @Override
    public void recycle() {
        setBuffer(null);
        super.recycle();
    }
}
