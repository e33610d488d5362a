/*
 * Stand-in for the support library's ViewPager: a ViewGroup that shows the adapter's current page;
 * selecting another page tells the listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private Object shownPage;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        removeShownPage();
        if (adapter != null) {
            adapter.pager = null;
        }
        adapter = newAdapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.pager = this;
        }
        showCurrentItem();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != currentItem) {
            currentItem = item;
            showCurrentItem();
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    void showCurrentItem() {
        removeShownPage();
        if (adapter != null && adapter.getCount() > 0) {
            currentItem = Math.min(currentItem, adapter.getCount() - 1);
            shownPage = adapter.instantiateItem(this, currentItem);
        }
    }

    private void removeShownPage() {
        if (adapter != null && shownPage != null) {
            adapter.destroyItem(this, currentItem, shownPage);
        }
        shownPage = null;
    }
}
