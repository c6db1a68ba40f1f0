/*
 * Round bullet of BulletTool, set on the placeholder that starts a bulleted paragraph.
 */
package com.dordabex.text;

public class BulletSpan extends android.text.style.BulletSpan {
    public BulletSpan() {
        super();
    }
}
