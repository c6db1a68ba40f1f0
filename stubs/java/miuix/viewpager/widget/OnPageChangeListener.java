/*
 * Stand-in for the vendor's pager page-change callback (miuix.viewpager), as SharedElementTransformer
 * implements it.
 */
package miuix.viewpager.widget;

public interface OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
