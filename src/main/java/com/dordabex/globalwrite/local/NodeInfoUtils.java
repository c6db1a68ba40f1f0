/*
 * Accessibility node checks of the input-field search: which nodes take text, and a field's
 * bounds for placing the menu.
 */
package com.dordabex.globalwrite.local;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.accessibility.AccessibilityNodeInfo;

public class NodeInfoUtils {

    public static boolean isEditableNode(AccessibilityNodeInfo node) {
        return node != null && node.isEditable();
    }

    public static boolean hasEditableEditText(AccessibilityNodeInfo node) {
        return isEditableNode(node) && node.getClassName() != null
                && node.getClassName().toString().endsWith("EditText");
    }

    /**
     * The node's screen bounds, or an empty rect for a null node.
     */
    public static RectF getInputBounds(AccessibilityNodeInfo node) {
        if (node == null) {
            return new RectF();
        }
        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        return new RectF(bounds);
    }
}
