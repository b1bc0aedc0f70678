/*
 * A PagerAdapter that makes a small fixed array of views behave like an endless pager. getCount
 * reports Integer.MAX_VALUE, and each position maps to views[position % views.length], so with
 * three views positions 498, 499 and 500 reuse views 0, 1 and 2.
 */
package com.caltemex.editutil;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class CalendarViewAdapter<V extends View> extends PagerAdapter {  

    public static final String TAG = "CalendarViewAdapter";  
    
    private V[] views;  
    
    public CalendarViewAdapter(V[] views) {  
        this.views = views;  
    }  
      
    @Override  
    public int getCount() {  
        return Integer.MAX_VALUE;  
    }  

    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // Items are the views themselves, so a match means the same object.
        return view == (View) object;  
    }  
  
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        ((ViewPager) container).removeView(container);  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
        // Once every view is attached, the view about to be reused is detached first and then
        // added again at index 0, because a View can have only one parent.
        if (((ViewPager) container).getChildCount() == views.length) {  
            ((ViewPager) container).removeView(views[position % views.length]);  
        }  
        ((ViewPager) container).addView(views[position % views.length], 0);  
        return views[position % views.length];  
    }  
      
    public V[] getViews() {  
        return this.views;  
    }  
  
}
