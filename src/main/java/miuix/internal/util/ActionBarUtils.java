/*
 * Helpers that locate the action bar overlay layout, either by searching a view's ancestors or by
 * id within an activity, and attach a scroll listener to it.
 */
package miuix.internal.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import miuix.appcompat.R;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.internal.app.widget.ActionBarMovableLayout;
import miuix.appcompat.internal.app.widget.ActionBarOverlayLayout;

public class ActionBarUtils {

    // Walks up the view's ancestors until an ActionBarOverlayLayout is found.
    public static ViewGroup getActionBarOverlayLayout(View view) {
        // Stays null, and is returned as such, when the view is null or no ancestor matches.
        ViewGroup actionBarOverlayLayout = null;

        while (view != null) {
            if (view instanceof ActionBarOverlayLayout) {
                actionBarOverlayLayout = (ActionBarOverlayLayout) view;
                break;
            }

            // The root view's parent is not a View, so the walk ends there.
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }
        }

        return actionBarOverlayLayout;
    }

    public static void setOnScrollListener(Activity activity, ActionBar.OnScrollListener listener) {
        // Precondition: the activity's content must hold an ActionBarMovableLayout with this id;
        // otherwise the cast or the call below fails.
        ActionBarMovableLayout actionBarMovableLayout = (ActionBarMovableLayout) activity.findViewById(R.id.action_bar_overlay_layout);
        actionBarMovableLayout.setOnScrollListener(listener);
    }
}
