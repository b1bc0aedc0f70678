/*
 * Feeds a ViewPager with one ImageView per URI in pages, made in instantiateItem and removed in
 * destroyItem. Images load through the Universal Image Loader singleton, which must be initialised
 * before the first page is built. A tap reports the page's index to the listener set last.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The intro pages: one full-screen picture each, given by its image URI ("assets://…", "http://…").
 */
public class IntroAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    private final Context context;
    private final String[] pages;
    private OnItemClickListener listener;

    public IntroAdapter(Context context, String[] pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loading runs asynchronously; the view is added to the pager before its picture arrives.
        ImageLoader.getInstance().displayImage(pages[position], image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position captured at creation, which holds because the pages array
                    // never changes.
                    listener.onItemClick(v, position);
                }
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem.
        container.removeView((View) object);
    }
}
