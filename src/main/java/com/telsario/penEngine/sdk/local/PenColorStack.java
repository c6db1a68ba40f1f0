/*
 * Supplies pen colors to the draw factory by mapping a color index through a
 * PenPropConvertInterface. An override set by setPenOverride wins; otherwise an entry of the stack
 * is used; with neither, the index comes back unchanged. Pen sizes pass through unchanged.
 */
package com.telsario.penEngine.sdk.local;

import com.dordabex.paintview.interfaces.PenColorGetterBase;
import com.telsario.penEngine.sdk.draw.PenPropConvertInterface;

import java.util.ArrayList;
import java.util.List;

public class PenColorStack extends PenColorGetterBase {

    public final List<PenPropConvertInterface> penStack = new ArrayList<>();
    public  PenPropConvertInterface penOverride;

    public void push(PenPropConvertInterface ppci) {
        // Entries are inserted at the front, and pop removes the front entry, the most recent
        // push; pop on an empty stack does nothing.
        this.penStack.add(0, ppci);
    }

    public void pop() {
        if (this.penStack.size() <= 0) {
            return;
        }
        this.penStack.remove(0);
    }

    @Override
    public int getPenColor(int clrConst) {
        if (this.penOverride == null) {
            int size = this.penStack.size();
            if (size <= 0) {
                return clrConst;
            }
            // Reads the front entry, the most recent push, which pop removes.
            PenPropConvertInterface conv = this.penStack.get(0);
            return conv.convertColorIndex(clrConst);
        }
        return this.penOverride.convertColorIndex(clrConst);
    }

    public PenPropConvertInterface getPenOverride() {
        return this.penOverride;
    }

    public void setPenOverride(PenPropConvertInterface o) {
        this.penOverride = o;
    }

    @Override
    public boolean isMarkWithDarkenMode(int colorIndex, int brushType) {
        // Reports darken mode for every color index and brush type.
        return true;
    }

    @Override
    public float refractPenSize(float nOrigSize, int penType, boolean isEssence) {
        return nOrigSize;
    }

}
