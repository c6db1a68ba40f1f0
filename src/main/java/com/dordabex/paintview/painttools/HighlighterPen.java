/*
 * Path pen at pen alpha 255 with texture drawing turned off, and the base drawCurve skips its
 * preview for this type. Its spacing ratio is 0.2 above size 30 and 0.33 otherwise.
 */
package com.dordabex.paintview.painttools;

public class HighlighterPen extends PathPen {
    public static float defaultMinSize = 2.0F;
    public float wideRatio = 0.33F;
    public float narrowRatio = 0.2F;
    public int sizeThreshold = 30;

    public HighlighterPen(PenProp penProp, float scale, boolean isImport) {
        super(penProp,scale,isImport);

        setMinPenSize(defaultMinSize);
        onModeChanged(255);
        drawTextureEnabled = false;

        if(this.penProp.getSize() > sizeThreshold) {//笔宽超过阈值时使用较小的间距比例
            setWidthRatio(narrowRatio);
        }else{
            setWidthRatio(wideRatio);
        }
    }

    public static HighlighterPen create(PenProp penProp,float scale,boolean isImport) {
        return new HighlighterPen(penProp,scale,isImport);
    }
}
