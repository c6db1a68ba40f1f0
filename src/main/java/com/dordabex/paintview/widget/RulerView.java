/*
 * The standard ruler (smart draw tool id 1): a straightedge over the canvas that one finger slides,
 * two fingers rotate, and whose edges pen samples snap to. It shares all of its drawing, touch and
 * snapping behaviour with XiaoMiRulerView (tool id 2).
 */
package com.dordabex.paintview.widget;

public class RulerView extends XiaoMiRulerView {

    public RulerView(IDrawEngine engine) {
        super(engine);
    }
}
