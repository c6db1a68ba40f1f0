/*
 * Moves and scales pairs of views between adjacent pager pages during a swipe, so that a view on
 * one page appears to travel into its partner on the next. Each pair holds an id looked up on the
 * current page and an id looked up on the next page. onPageScrolled fetches both pages from the
 * adapter and calls transformSharedElements once per page, with offsets that run in opposite
 * directions. On the last page it resets the views instead.
 */
package miuix.viewpager.widget;

import android.util.Pair;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class SharedElementTransformer implements OnPageChangeListener {

    /**
     * Pair compares by content, so adding the same ids twice keeps one entry, and removeElement
     * matches a newly built pair.
     */
    public Set<Pair<Integer, Integer>> elements = new HashSet<>();
    public PagerAdapter adapter;

    public SharedElementTransformer(PagerAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
        if (adapter == null)
            return;
        // When there is no next page, any translation or scale left from an earlier swipe is
        // cleared, and both ids are searched in the current page only.
        if (pageIndex + 1 >= adapter.getCount()) {
            {
                View page0 = adapter.getView(pageIndex);

                if (page0 == null)
                    return;

                for (Pair<Integer, Integer> pair : elements) {
                    View view0 = page0.findViewById(pair.first);
                    View view1 = page0.findViewById(pair.second);

                    if (view0 != null) {
                        view0.setTranslationX(0f);
                        view0.setTranslationY(0f);
                        view0.setScaleX(1f);
                        view0.setScaleY(1f);
                    }
                    if (view1 != null) {
                        view1.setTranslationX(0f);
                        view1.setTranslationY(0f);
                        view1.setScaleX(1f);
                        view1.setScaleY(1f);
                    }
                }
                return;
            }
        }

        for (Pair<Integer, Integer> element : elements) {
            Integer view0Id = element.first;
            Integer view1Id = element.second;

            View page0 = adapter.getView(pageIndex);
            View page1 = adapter.getView(pageIndex + 1);
            View view0 = null;
            View view1 = null;
            if (page0 != null && page1 != null) {
                view0 = page0.findViewById(view0Id);
                view1 = page1.findViewById(view1Id);
            }

            if (view0 == null || view1 == null)
                continue;

            // The current page gets -offset and the next page gets 1 - offset, so an offset of
            // 0.25 gives -0.25 and 0.75.
            transformSharedElements(view0, view1, page0, page1, page0, -offset);
            transformSharedElements(view0, view1, page0, page1, page1,  1 - offset);
        }
    }

    public void  addElement(int page0Id, int page1Id) {
        elements.add(new Pair<>(page0Id, page1Id));
    }

    public void clearElements() {
        elements.clear();
    }

    public void removeElement(int page0Id, int page1Id) {
        elements.remove(new Pair<>(page0Id, page1Id));
    }

    public final void transformSharedElements(View view0, View view1,
                                         View view0Root, View view1Root, View root, float offset) {
        // Distances run from view0 to view1 within their parents, plus the horizontal gap between
        // the two page roots.
        float targetX = view1.getLeft() - view0.getLeft();
        float targetY = view1.getTop() - view0.getTop();
        float offsetX = view1Root.getLeft()  - view0Root.getLeft();
        float srcWidth = view0.getWidth();
        float srcHeight = view0.getHeight();
        float destWidth = view1.getWidth();
        float destHeight = view1.getHeight();
        float widthChanged = destWidth - srcWidth;
        float heightChanged = destHeight - srcHeight;
        int view0TagId = view0.getId();
        int view1TagId = view1.getId();

        // only transform while the offset lies strictly inside (-1, 1)
        if (!(-1 < offset && offset < 1))
            return;

        // The translation is the distance between the two views' centres, scaled by offset.
        float y = -(offset * (targetY + heightChanged / 2));
        float x = -(offset * (targetX + offsetX + widthChanged / 2));

        // Each view moves only when it is the view found by its id under root, which is how the
        // two calls from onPageScrolled divide the work between the pages.
        if (root.findViewById(view0TagId) == view0) {
            view0.setTranslationX(x);
            view0.setTranslationY(y);
            // With widths 100 and 200 at scroll offset 0.5, view0 scales by 1.5 and view1 by 0.75,
            // so both are 150 pixels wide. A zero size keeps a scale of 1.
            view0.setScaleX(srcWidth == 0 ? 1f : (srcWidth + (widthChanged * -offset)) / srcWidth);
            view0.setScaleY(srcHeight == 0 ? 1f : (srcHeight + (heightChanged * -offset)) / srcHeight);
        }

        if (root.findViewById(view1TagId) == view1) {
            view1.setTranslationX(x);
            view1.setTranslationY(y);
            view1.setScaleX(destWidth == 0 ? 1f : (destWidth + (widthChanged * -offset)) / destWidth);
            view1.setScaleY(destHeight == 0 ? 1f : (destHeight + (heightChanged * -offset)) / destHeight);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
