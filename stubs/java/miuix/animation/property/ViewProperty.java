/*
 * Stand-in for the vendor's Folme view properties (see miuix.animation.Folme), set through the
 * platform's View properties.
 */
package miuix.animation.property;

import android.util.Property;
import android.view.View;

public class ViewProperty {
    public static final ViewProperty SCALE_X = new ViewProperty(View.SCALE_X);
    public static final ViewProperty SCALE_Y = new ViewProperty(View.SCALE_Y);
    public static final ViewProperty ALPHA = new ViewProperty(View.ALPHA);

    private final Property<View, Float> property;

    private ViewProperty(Property<View, Float> property) {
        this.property = property;
    }

    public void setValue(View view, float value) {
        property.set(view, value);
    }
}
