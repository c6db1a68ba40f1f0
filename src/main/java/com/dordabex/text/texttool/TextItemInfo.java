/*
 * What a text tool reports to its OnSelStateChangedListener: the style kind, whether it is on at
 * the selection, and for the colour and size tools the current colour and size.
 */
package com.dordabex.text.texttool;

public class TextItemInfo {
    public TextSpannedType type;
    public boolean active;
    public int colorId;
    public int size;

    public TextItemInfo(TextSpannedType type, boolean active) {
        this.type = type;
        this.active = active;
    }

    public void setColodId(int colorId) {
        this.colorId = colorId;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
