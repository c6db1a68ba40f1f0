/*
 * Receives the PaintTool that was selected, through onToolSelected.
 */
package com.dordabex.paintview.interfaces;

public interface ToolListener {
    void onToolSelected(PaintTool selected);
}
