/*
 * Hands false, false to the GestureSelectData constructor; all behaviour is inherited.
 */
package com.dordabex.paintview.core;

/**
 * 擦除手势：与方形选择相同的四个角点围成的封闭区域。
 */
public class GestureEraserData extends GestureSelectData {

    public GestureEraserData() {
        super(false, false);
    }
}
