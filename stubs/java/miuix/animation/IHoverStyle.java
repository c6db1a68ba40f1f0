/*
 * Stand-in for the vendor's Folme hover style (see Folme): the effect is kept, nothing is drawn.
 */
package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

public interface IHoverStyle {
    enum HoverEffect {
        NORMAL, FLOATED, FLOATED_WRAPPED
    }

    IHoverStyle setEffect(HoverEffect effect);

    void handleHoverOf(View view, AnimConfig... configs);

    void hoverExit(AnimConfig... configs);
}
