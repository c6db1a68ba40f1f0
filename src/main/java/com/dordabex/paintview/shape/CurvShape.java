/*
 * A shape tool that adds nothing to ShapeBase except the name curv from toString.
 */
package com.dordabex.paintview.shape;

import androidx.annotation.NonNull;

import com.dordabex.paintview.interfaces.ToolListener;

public class CurvShape extends ShapeBase{

    public CurvShape(ToolListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public String toString() {
        return "curv";
    }
}
