/*
 * Adapts a list of PagerItem objects to a PagerAdapter, using each item's view as its page.
 */
package com.quaralia.ui.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of items, each showing its own view.
 */
public class ViewPagerAdapter extends PagerAdapter {

    public interface PagerItem {
        View getView();
    }

    /**
     * Held by reference, and getCount reads its current size each time.
     */
    private final List<? extends PagerItem> items;

    public ViewPagerAdapter(List<? extends PagerItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getView runs every time a page is instantiated. It may return the same view again after
        // destroyItem removed it, but that view must not still have a parent.
        View view = items.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
