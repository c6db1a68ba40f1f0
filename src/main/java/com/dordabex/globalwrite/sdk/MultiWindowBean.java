/*
 * Mutable pair of a package name and its window rectangle; the constructor and setter keep the
 * given Rect itself, so later changes to that Rect show through this object.
 */
package com.dordabex.globalwrite.sdk;

import android.graphics.Rect;

public class MultiWindowBean {

    public String packageName;
    public Rect rect;

    public MultiWindowBean() {

    }

    public MultiWindowBean(String pkg, Rect rect) {
        this.packageName = pkg;
        this.rect = rect;
    }

    public String getPackageName() {
        return packageName;
    }

    public Rect getRect() {
        return rect;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
