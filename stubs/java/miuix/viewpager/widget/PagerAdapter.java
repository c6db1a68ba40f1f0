/*
 * Stand-in for the vendor's pager adapter (miuix.viewpager): the page count and a page's view.
 */
package miuix.viewpager.widget;

import android.view.View;

public abstract class PagerAdapter {
    public abstract int getCount();

    public abstract View getView(int position);
}
