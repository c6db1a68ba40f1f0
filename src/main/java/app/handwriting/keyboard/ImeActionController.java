/*
 * Drives the IME action key, which is shown either as a text button or as an icon. The constructor
 * looks up both views through the supplied finder, gives them touch and hover feedback, registers
 * six action ids and shows id 0. After that, showAction picks one of the two views for an id and
 * hides the other, so only one is visible at a time.
 */
package app.handwriting.keyboard;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.miui.handwriting.R;

import java.util.HashMap;
import java.util.function.Function;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

public class ImeActionController {
    public Button searchButton;
    public ImageView enterButton;
    /**
     * Maps an action id to its config; ids 0 to 5 are filled in the constructor and nothing here
     * changes them later.
     */
    public final HashMap<Integer, ActionConfig> actionMap = new HashMap<>();
    public final Function<Integer, ? extends View> viewFinder;

    public ImeActionController(Function<Integer, ? extends View> findViewById) {
        viewFinder = findViewById;
        // The casts require the finder to return a Button for search and an ImageView for enter;
        // any other type fails here with ClassCastException.
        searchButton = (Button) viewFinder.apply(R.id.search);
        enterButton = (ImageView) viewFinder.apply(R.id.enter);

        IHoverStyle.HoverEffect hoverEffect = IHoverStyle.HoverEffect.NORMAL;

        Folme.useAt(searchButton).touch().handleTouchOf(searchButton);
        Folme.useAt(searchButton).hover().setEffect(hoverEffect).handleHoverOf(searchButton);

        Folme.useAt(enterButton).touch().handleTouchOf(enterButton);
        Folme.useAt(enterButton).hover().setEffect(hoverEffect).handleHoverOf(enterButton);

        actionMap.put(0, new ActionConfig(false, R.drawable.ic_enter));
        actionMap.put(1, new ActionConfig(true, R.string.keyboard_search));
        actionMap.put(2, new ActionConfig(true, R.string.keyboard_go));
        actionMap.put(3, new ActionConfig(true, R.string.keyboard_send));
        actionMap.put(4, new ActionConfig(true, R.string.keyboard_next));
        actionMap.put(5, new ActionConfig(true, R.string.keyboard_done));

        // The controller starts in the icon state, so exactly one of the two views is visible from
        // construction on.
        showAction(0);
    }

    public void showAction(int actionId) {
        ActionConfig config = actionMap.get(actionId);
        // An unknown id, such as 9, returns early and leaves the previous action showing.
        if (config == null) {
            return;
        }

        // For example, id 3 shows the search button labelled with keyboard_send and hides the
        // enter icon.
        if (config.showsText) {
            searchButton.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.GONE);
            searchButton.setText(config.resourceId);
        } else {
            enterButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            enterButton.setImageResource(config.resourceId);
        }
    }

    public static class ActionConfig {
        public final boolean showsText;
        /**
         * This is a string resource when showsText is true and a drawable otherwise; the two kinds
         * cannot be swapped.
         */
        public final int resourceId;

        public ActionConfig(boolean showsText, int resourceId) {
            this.showsText = showsText;
            this.resourceId = resourceId;
        }
    }
}
