/*
 * Wraps a ViewPager in an inflated layout with a row of dot images, one dot per page, kept in step
 * by addPage, removePage and clearPages. The inner adapter owns the list of page views and hands
 * those same View objects to the pager. When a page is selected, the page-change listener calls
 * selectPoint, which moves the highlight to that page's dot and, if the page's view carries an
 * Integer tag, resizes the pager to that height.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PagerWithPoints {

    private Context context;
    private View rootView;
    private ViewPager pager;
    private PageAdapter adapter;
    private LinearLayout pointsLayout;
    /**
     * Index of the dot currently drawn as selected; selectPoint uses it to reset that dot before
     * highlighting the new one.
     */
    private int currentPage = 0;
    /**
     * Dot spacing: applied on the left and right of each dot, and doubled below it.
     */
    private final int padding = SetupDatabase.dpToPx(3);

    public PagerWithPoints(Context context, ViewGroup container) {
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.item_viewpager, container, false);  // контейнер для страниц с точками

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        adapter = new PageAdapter();
        pager.setAdapter(adapter);
        pointsLayout = (LinearLayout) rootView.findViewById(R.id.pointsLayout);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    private void selectPoint(int pageNo) {
        // getChildAt returns null for an index with no dot, such as after clearPages, so both
        // lookups are null-checked.
        ImageView imageView = (ImageView) pointsLayout.getChildAt(currentPage);                 // убрать фокус с предыдущей точки
        if (imageView!=null)
            imageView.setImageResource(R.drawable.pager_point);

        currentPage = pageNo;

        imageView = (ImageView) pointsLayout.getChildAt(pageNo);
        if (imageView!=null)
            imageView.setImageResource(R.drawable.pager_point_sel);

        // A page view can carry its wanted pager height as an Integer tag; with no such tag the
        // height is left as it is. Throws if pageNo has no page.
        Object tag = adapter.getPage(pageNo).getTag();
        if (tag instanceof Integer)
            setPagerHeight((Integer)tag);
    }

    private void setPagerHeight(int height) {
        // Changes the existing params and sets them back so the pager is laid out again.
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = height;
        pager.setLayoutParams(params);
    }

    // public

    public View getView() {
        return rootView;
    }

    public void selectPage(int pageNo) {
        if (pageNo==pager.getCurrentItem())
            selectPoint(pageNo);            // если на той же странице, то фокус сам не ставится
        else
            pager.setCurrentItem(pageNo);
    }

    public void addPage(View pageView) {
        adapter.addPage(pageView);
        // Tells the pager that the page count changed, before the matching dot is added.
        adapter.notifyDataSetChanged();

        ImageView imageView = new ImageView(context);
        imageView.setPadding(padding, 0, padding, padding*2);
        imageView.setImageResource(R.drawable.pager_point);
        pointsLayout.addView(imageView);
    }

    public View getPage(int pageNo) {
        return adapter.getPage(pageNo);
    }

    public void clearPages() {
        adapter.clearPages();
        // Setting the adapter again makes the pager drop its current page views and rebuild from
        // the emptied list.
        pager.setAdapter(adapter);
        pointsLayout.removeAllViews();
        setPagerHeight(0);
    }

    public void removePage(View v) { // todo: вот тут бы проверить, не удаляется ли текущая страница!!!
        adapter.removePage(v);
        pager.setAdapter(adapter);
        // All dots look alike, so dropping the last one keeps the dot count equal to the page
        // count.
        pointsLayout.removeViewAt(pointsLayout.getChildCount() - 1);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    public int getPageCount() {
        return adapter.getCount();
    }

    public class PageAdapter extends PagerAdapter {

        private ArrayList<View> pages = new ArrayList<>();

        public PageAdapter() {}

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No page is inflated here: the stored view itself is attached and returned as the key
            // that isViewFromObject compares with equals.
            View v = pages.get(position);

            container.addView(v,  0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        public View getPage(int pageNo) {
            return pages.get(pageNo);
        }

        public void addPage(View pageView) {
            pages.add(pageView);
        }

        public void clearPages() {
            pages.clear();
        }

        public void removePage(View v) {
            pages.remove(v);
        }
    }



}
