/*
 * Declares one stored stroke item with a type, points, a bitmap reference and text.
 */
package com.telsario.penEngine.sdk.ent;

import android.text.Spanned;

import java.util.List;

public interface EntInkStoke {
    int getType();

    List<EntInkPoint> getPoints();

    String getBitmap();

    Spanned getText();
}
