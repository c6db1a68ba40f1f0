/*
 * Stand-in for the vendor's movable action bar layout (miuix.appcompat): keeps the scroll listener
 * it is given.
 */
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import miuix.appcompat.app.ActionBar;

public class ActionBarMovableLayout extends ActionBarOverlayLayout {
    public ActionBar.OnScrollListener onScrollListener;

    public ActionBarMovableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ActionBar.OnScrollListener listener) {
        onScrollListener = listener;
    }
}
