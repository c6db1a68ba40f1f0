/*
 * Stand-in for the vendor card view library's resources: the BackgroundOutline styleable, which
 * holds the platform's android:alpha attribute.
 */
package com.support.cardview.res;

public final class R {
    public static final class styleable {
        public static final int[] BackgroundOutline = {android.R.attr.alpha};
        public static final int BackgroundOutline_android_alpha = 0;
    }
}
