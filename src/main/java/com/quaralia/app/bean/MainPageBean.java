package com.quaralia.app.bean;

import android.support.v4.app.Fragment;

/**
 * One page of the main screen: its tab's title and icons, and the fragment shown for it.
 */
public class MainPageBean {
    public String title;
    public int selectedImageId;
    public int unselectedImageId;
    public Fragment fragment;
}
