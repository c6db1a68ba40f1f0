/*
 * Keeps per-package page rules and uses them to decide support and to find screen bounds for
 * accessibility nodes. A lookup goes from package name to class name to a NamedGroup. Within that
 * group, the first selector group whose filter matches the node supplies window finders, which are
 * tried in order. The map is concurrent so several threads can read and write it.
 */
package com.dordabex.globalwrite.local;

import android.content.ComponentName;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppRuleRegistry {
    public static final Map<String, PackageRule> rules = new ConcurrentHashMap<>();

    /**
     * Supported means the package has a rule that lists the component's class name; selector
     * filters are not checked.
     */
    public static boolean isSupported(@Nullable ComponentName cn){
        if(cn == null || cn.getPackageName() == null){
            return false;
        }
        PackageRule rule = rules.get(cn.getPackageName());
        if(rule == null){
            return false;
        }
        NamedGroup namedGroup = rule.pages.get(cn.getClassName());
        if(namedGroup == null) {
            return false;
        }
        return true;
    }
    @Nullable
    public static Rect findBounds(@Nullable ComponentName cn, @NonNull AccessibilityNodeInfo node) {
        if(cn == null || cn.getPackageName() == null){
            return null;
        }
        CharSequence cs = node.getViewIdResourceName();
        if(cs == null){
            return null;
        }
        PackageRule rule = rules.get(cn.getPackageName());
        if(rule == null){
            return null;
        }
        NamedGroup namedGroup = rule.pages.get(cn.getClassName());
        if(namedGroup == null) {
            return null;
        }
        SelectorGroup sg = null;
        for (SelectorGroup selectorGroup : namedGroup.groups) {
            NodeMatcher filter = selectorGroup.filter;
            if(filter.matches(node)){
                sg = selectorGroup;
                break;
            }
        }
        if(sg != null){
            AccessibilityNodeInfo root = node.getWindow().getRoot();
            for (WindowFinder windowFinder : sg.rules) {
                Rect bounds = new Rect();
                node.getBoundsInScreen(bounds);
                if (windowFinder.applyBounds(root, node, bounds) && bounds.width() > 0 && bounds.height() > 0) {
                    return bounds;
                }
            }
        }
        return null;
    }
}
