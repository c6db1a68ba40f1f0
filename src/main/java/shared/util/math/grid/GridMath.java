/*
 * Grid cell positions for the pencil texture renderers.
 */
package shared.util.math.grid;

import com.dordabex.paintview.pen.render.brush.PencilBrush;

public class GridMath {

    /** Coordinate of cell index on a grid of the given step, centred at center, from origin. */
    public static float gridCoordinate(float center, int index, float step, float origin) {
        return PencilBrush.computeOffset(center, index, step, origin);
    }
}
