/*
 * Shows the image addresses from its launch intent in a ViewPager on a black background, one
 * Glide-loaded ImageView per page. The adapter creates and removes pages as the pager needs them,
 * starting at the intent's position. Tapping any image finishes the activity, and finish applies
 * the animations carried by the intent.
 */
package com.quaralia.ui.widget.previewimage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-screen, swipeable view of the images ImagePreviewer names; a tap closes it.
 */
public class ImagePreviewActivity extends Activity {
    /**
     * Extra keys shared with ImagePreviewer, which writes them. They are package-private so both
     * sides use the same names.
     */
    static final String EXTRA_IMAGES = "images";
    static final String EXTRA_POSITION = "position";
    static final String EXTRA_ENTER_ANIM = "enterAnim";
    static final String EXTRA_EXIT_ANIM = "exitAnim";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so an identity check matches a view to
                // its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewActivity.this);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Glide ties the load to this activity, so the request follows the activity's
                // lifecycle.
                Glide.with(ImagePreviewActivity.this).load(images.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page once it leaves the pager's offscreen range; this undoes the
                // addView in instantiateItem.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager knows the page count. ViewPager clamps an
        // out-of-range index to the first or last page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(). A missing extra reads as 0, which plays no animation for
        // that side.
        overridePendingTransition(getIntent().getIntExtra(EXTRA_ENTER_ANIM, 0), getIntent().getIntExtra(EXTRA_EXIT_ANIM, 0));
    }
}
