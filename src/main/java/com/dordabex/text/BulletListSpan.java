/*
 * Round bullet of BulletTool2's lists, set on the zero-width placeholder that starts each item.
 */
package com.dordabex.text;

public class BulletListSpan extends android.text.style.BulletSpan {
    public BulletListSpan() {
        super();
    }
}
