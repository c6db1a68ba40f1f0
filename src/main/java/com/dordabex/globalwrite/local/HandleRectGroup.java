/*
 * Pairs handle rectangles with a kind code; HandleRectTask uses 1 for insertion handles and 2 for
 * selection handles.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;

import java.util.List;

public class HandleRectGroup {
    public List<Rect> rects;
    public int type;

    public HandleRectGroup(List<Rect> rects, int type) {
        this.rects = rects;
        this.type = type;
    }
}
