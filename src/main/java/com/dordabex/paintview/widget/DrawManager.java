/*
 * Process-wide static slot for the IDrawFactory; it stays null until setDrawFactory runs, and
 * every caller shares the same instance.
 */
package com.dordabex.paintview.widget;

import com.dordabex.GDII.IDrawFactory;

public class DrawManager {
    public static IDrawFactory drawFactory;

    public static IDrawFactory getDrawFactory() {
        return drawFactory;
    }

    public static void setDrawFactory(IDrawFactory drawFactory) {
        DrawManager.drawFactory = drawFactory;
    }
}
