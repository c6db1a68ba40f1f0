/*
 * Stand-in for the vendor's action bar library resources (miuix.appcompat): the one id that
 * ActionBarUtils looks up, a generated view id.
 */
package miuix.appcompat;

import android.view.View;

public final class R {
    public static final class id {
        public static final int action_bar_overlay_layout = View.generateViewId();
    }
}
