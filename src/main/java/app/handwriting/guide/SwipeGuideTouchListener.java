/*
 * Ties the swipe detector to a FullGuide, whose window width and page methods the base class uses
 * to turn swipes into page changes.
 */
package app.handwriting.guide;

import android.content.Context;

import com.miui.handwriting.ui.guide.FullGuide;

public class SwipeGuideTouchListener extends SwipeTouchListener {
    public final FullGuide guide;

    public SwipeGuideTouchListener(FullGuide guide, Context context) {
        super(context);
        this.guide = guide;
    }
}
