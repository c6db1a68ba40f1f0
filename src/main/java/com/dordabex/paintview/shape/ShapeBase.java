/*
 * Base paint tool that keeps the ToolListener given at construction in the public target field;
 * the assert checks it only when assertions are enabled.
 */
package com.dordabex.paintview.shape;

import com.dordabex.paintview.interfaces.PaintTool;
import com.dordabex.paintview.interfaces.ToolListener;

public class ShapeBase implements PaintTool{
    public ToolListener target = null;
    public ShapeBase(ToolListener l) {
        assert null != l;
        target = l;
    }

}
