/*
 * Supplies the main screen's tab fragments to a ViewPager from a list of MainPageBean, and maps a
 * fragment back to its tab index by identity.
 */
package com.quaralia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.app.bean.MainPageBean;

import java.util.List;

/**
 * The main screen's pages, one fragment each, in tab order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<MainPageBean> pages;

    public MainPagerAdapter(FragmentManager fm, List<MainPageBean> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands out the same instance every time; FragmentPagerAdapter asks for it only when its
        // fragment manager holds no fragment for that position yet.
        return pages.get(position).fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * The position of fragment's page, or -1.
     */
    public int indexOf(Fragment fragment) {
        for (int i = 0; i < pages.size(); i++) {
            // Compared by reference, so only the instances held in pages match, not equal copies.
            if (pages.get(i).fragment == fragment) {
                return i;
            }
        }
        return -1;
    }
}
