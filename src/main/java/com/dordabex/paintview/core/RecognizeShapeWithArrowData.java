/*
 * Appends an arrowhead to a Path for shapes drawn with arrows; the setters keep the default head
 * length and base width unless given positive values.
 */
package com.dordabex.paintview.core;

import android.graphics.Path;

public abstract class RecognizeShapeWithArrowData extends RecognizeShapeData {
    public int arrowHeight = 50; // 箭头上边距离线的长度
    public int arrowBottom = 15; // 箭头底边的长度

    /**
     * Finds the point (ax, ay) lying arrowHeight back from (x2, y2) along the line, offsets it
     * sideways by arrowBottom on both sides, and traces barb, tip, other barb, tip. E.g. (0,0) to
     * (100,0) with 50 and 15 gives ax=50 and barbs (50,-15) and (50,15). isMoveTo starts a new
     * contour instead of joining the current one. The parameters shadow the fields of the same
     * names.
     */
    public Path drawArrow(Path drawPath, float x1, float y1, float x2, float y2, int arrowHeight, int arrowBottom, boolean isMoveTo) {
        float lineLen;
        try {
            float x = x2 - x1;
            float y = y2 - y1;
            lineLen = (float) Math.sqrt((x * x) + (y * y));
            if (lineLen == 0) {
                return drawPath;
            }
            float arrowHeightRatio = arrowHeight / lineLen;
            float ax = x2 - (x * arrowHeightRatio);
            float ay = y2 - (arrowHeightRatio * y);
            if (isMoveTo) {
                float arrowBottomRatio = arrowBottom / lineLen;
                drawPath.moveTo((y * arrowBottomRatio) + ax, ay - (arrowBottomRatio * x));
            } else {
                float arrowBottomRatio2 = arrowBottom / lineLen;
                drawPath.lineTo((y * arrowBottomRatio2) + ax, ay - (arrowBottomRatio2 * x));
            }
            drawPath.lineTo(x2, y2);
            float arrowBottomRatio3 = arrowBottom / lineLen;
            drawPath.lineTo(ax - (y * arrowBottomRatio3), (x * arrowBottomRatio3) + ay);
            drawPath.lineTo(x2, y2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawPath;
    }

    public void setArrowBottom(int arrowBottom) {
        if (arrowBottom > 0) {
            this.arrowBottom = arrowBottom;
        }
    }

    public void setArrowHeight(int arrowHeight) {
        if (arrowHeight > 0) {
            this.arrowHeight = arrowHeight;
        }
    }
}
