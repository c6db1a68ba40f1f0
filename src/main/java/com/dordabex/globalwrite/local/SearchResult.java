/*
 * Result of one search pass: the task's id token, the beans found, the package name and whether
 * the full walk finished.
 */
package com.dordabex.globalwrite.local;

import java.util.ArrayList;

public class SearchResult {
    public long token;
    public ArrayList<AccessibilityBean> results;
    public String packageName;
    public boolean complete;
}
