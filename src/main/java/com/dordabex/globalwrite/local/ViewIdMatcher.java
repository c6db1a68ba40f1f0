/*
 * Matches accessibility nodes whose view ID resource name equals the given string.
 * TextUtils.equals counts two nulls as a match.
 */
package com.dordabex.globalwrite.local;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

public class ViewIdMatcher extends NodeMatcher{
    public final String viewId;
    public ViewIdMatcher(String viewId) {
        this.viewId = viewId;
    }
    @Override
    public boolean matches(AccessibilityNodeInfo node) {
        return TextUtils.equals(viewId, node.getViewIdResourceName());
    }
}
