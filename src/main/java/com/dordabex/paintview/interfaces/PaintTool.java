/*
 * Empty type used for the tool passed to ToolListener.onToolSelected.
 */
package com.dordabex.paintview.interfaces;

public interface PaintTool {
}
