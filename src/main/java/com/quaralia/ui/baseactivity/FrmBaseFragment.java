package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.FrmPageControl;
import com.quaralia.ui.baseactivity.control.PageListener;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: a page of its own, with a nav bar that is hidden when the arguments
 * have "pageStyle" -1. Its view exists from onViewCreated on; set the content with setLayout there
 * or in onActivityCreated.
 */
public class FrmBaseFragment extends Fragment implements PageListener {
    public ActivityControl pageControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageControl = new FrmPageControl(getActivity(), this, this, container);
        if (getArguments() != null && getArguments().getInt("pageStyle", 1) == -1) {
            pageControl.setShowNbBar(false);
        }
        return pageControl.getRootView();
    }

    /**
     * Puts layout into the page under the nav bar.
     */
    public void setLayout(int layoutRes) {
        ViewGroup content = (ViewGroup) pageControl.getRootView().findViewById(R.id.baseContent);
        LayoutInflater.from(getContext()).inflate(layoutRes, content, true);
        ButterKnife.bind(this, pageControl.getRootView());
    }

    public View findViewById(int id) {
        return pageControl.getRootView().findViewById(id);
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public void toast(String msg) {
        pageControl.toast(msg);
    }

    /**
     * The nav bar's back icon: closes the activity.
     */
    @Override
    public void onNbBack() {
        getActivity().finish();
    }

    @Override
    public void onNbLeft(View view) {
    }

    @Override
    public void onNbRight(View view, int index) {
    }

    @Override
    public void onNbTitle(View view) {
    }

    @Override
    public void onNbSearch(String keyword) {
    }

    @Override
    public void onNbSearchClear() {
    }
}
